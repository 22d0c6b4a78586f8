// Stand-in for Luban (top.zibin.luban, not served here): decides from the source path whether a file is compressed.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}

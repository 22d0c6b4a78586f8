// Stand-in for Luban (top.zibin.luban, not served here): names the output file from the source path.
package top.zibin.luban;

public interface OnRenameListener {

    String rename(String filePath);
}

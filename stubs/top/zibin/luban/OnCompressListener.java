// Stand-in for Luban (top.zibin.luban, not served here): the compression callbacks.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called on the main thread before the work starts. */
    void onStart();

    /** Called on the main thread with each output file. */
    void onSuccess(File file);

    /** Called on the main thread when a file can't be read or written. */
    void onError(Throwable e);
}

/*
 * Closes any number of streams in one call, skipping nulls and logging IOExceptions.
 */
package com.drasatro.duck.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IO {

    /**
     * 依次关闭，忽略 null 与关闭时的异常
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // Closing happens in argument order, and an IOException from one stream does not stop the
        // later ones; other exceptions still propagate.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

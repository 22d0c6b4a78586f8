// Stand-in for Toaster (com.hjq.toast, not served here): short and long toasts on android.widget.Toast, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {

    private static Application sApplication;
    private static Handler sMainHandler;

    private Toaster() {
    }

    /** Must run once (from Application.onCreate) before the first toast. */
    public static void init(Application application) {
        sApplication = application;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        Runnable showing = () -> Toast.makeText(sApplication, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showing.run();
        } else {
            sMainHandler.post(showing);
        }
    }
}

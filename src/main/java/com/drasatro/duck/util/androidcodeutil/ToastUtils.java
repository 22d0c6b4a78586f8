/*
 * Shows a toast built from a caller-supplied view, always on the main thread through a Handler.
 * Each show cancels the toast held in sToast and then creates a new one on the Application
 * context, so this class keeps at most one toast alive. sGravity is read when the posted runnable
 * runs.
 */
package com.drasatro.duck.util.androidcodeutil;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 自定义 View 的 Toast；sGravity 为 -1 时用系统默认位置
 */
public final class ToastUtils {

    /**
     * Public and mutable: it must be set before the posted show runs for its gravity to apply, and
     * the x and y offsets are always 0.
     */
    public static int sGravity = -1;

    private static Toast sToast;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showCustomShort(final View view) {
        show(view, Toast.LENGTH_SHORT);
    }

    private static void show(final View view, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first means a quick second call replaces the first toast, and only
                // the latest one stays referenced.
                cancel();
                // A reused view must leave its previous toast's window first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                sToast = new Toast(Utils.getApp());
                sToast.setView(view);
                sToast.setDuration(duration);
                if (sGravity != -1) {
                    sToast.setGravity(sGravity, 0, 0);
                }
                sToast.show();
            }
        });
    }

    private static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}

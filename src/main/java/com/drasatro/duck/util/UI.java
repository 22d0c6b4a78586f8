/*
 * Provides screen metrics, dp to pixel conversion, system bar heights and main-thread dispatch.
 * Width and height come from the display's real metrics, which include the system bars; if no
 * WindowManager is returned, the resource metrics are used instead. Bar heights are looked up by
 * name among the platform's dimen resources.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕、尺寸与主线程
 */
public class UI {

    /**
     * One Handler bound to the main Looper, shared by every runMainThread call made off the main
     * thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度（像素，含状态栏与导航栏）
     */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Context context) {
        return getDimensionPixelSize(context.getResources(), "status_bar_height");
    }

    /**
     * 导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        return getDimensionPixelSize(context.getResources(), "navigation_bar_height");
    }

    static int getDimensionPixelSize(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform has no such dimen, so the height is reported as 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 在主线程执行：已在主线程则立即执行
     */
    public static void runMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}

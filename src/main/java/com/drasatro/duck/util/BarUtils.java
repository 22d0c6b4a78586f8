/*
 * Reads system bar sizes and nav bar visibility, and changes status and navigation bar looks by
 * editing the window flags and the decor view's system UI visibility bits. The two light-mode
 * setters share setFlag, which changes one bit and keeps the others.
 */
package com.drasatro.duck.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与导航栏
 */
public class BarUtils {

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight() {
        // Resources.getSystem gives the platform's own dimension, not any value from the app's
        // resources.
        return UI.getDimensionPixelSize(Resources.getSystem(), "status_bar_height");
    }

    /**
     * 导航栏高度（像素）
     */
    public static int getNavBarHeight() {
        return UI.getDimensionPixelSize(Resources.getSystem(), "navigation_bar_height");
    }

    /**
     * 导航栏是否显示：装饰视图里有可见的导航栏背景视图
     */
    public static boolean isNavBarVisible(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // The first decor child with the navigation bar background id decides visibility on its
        // own.
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View child = decorView.getChildAt(i);
            if (child.getId() != View.NO_ID && child.getId() == android.R.id.navigationBarBackground) {
                return child.getVisibility() == View.VISIBLE;
            }
        }
        // Without a background view, compare the visible frame with the real screen height.
        Rect rect = new Rect();
        // Fallback: a positive gap between UI.getScreenHeight and the visible frame's bottom
        // counts as a bar, unless the HIDE_NAVIGATION flag is set.
        decorView.getWindowVisibleDisplayFrame(rect);
        return UI.getScreenHeight(activity) - rect.bottom > 0
                && (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system bar backgrounds are enabled, because the
        // window only applies the status bar color set below when both hold.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // layout insets steady when bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * isLightMode 为 true 时状态栏文字与图标为深色
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        setFlag(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isLightMode);
    }

    /**
     * isLightMode 为 true 时导航栏按钮为深色
     */
    public static void setNavBarLightMode(Activity activity, boolean isLightMode) {
        // The light navigation bar flag exists only from API 26, so older devices are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFlag(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isLightMode);
        }
    }

    private static void setFlag(View decorView, int flag, boolean on) {
        int vis = decorView.getSystemUiVisibility();
        // OR sets the one flag and AND with its complement clears it, leaving all other visibility
        // bits as they were.
        decorView.setSystemUiVisibility(on ? vis | flag : vis & ~flag);
    }
}

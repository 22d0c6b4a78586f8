/*
 * Returns the full display height in pixels through UI, using the process Application as the
 * Context.
 */
package com.drasatro.duck.util;

import com.drasatro.duck.util.androidcodeutil.Utils;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 屏幕高度（像素，含状态栏与导航栏）
     */
    public static int getScreenHeight() {
        return UI.getScreenHeight(Utils.getApp());
    }

}

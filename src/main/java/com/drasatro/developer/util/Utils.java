/*
 * Converts dip to pixels and reads the screen width in pixels; dipToPx adds 0.5 before truncating,
 * so 10 dip at density 2.75 gives 28.
 */
package com.drasatro.developer.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 开发者模块的尺寸工具
 */
public class Utils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}

/*
 * Turns a hex color string into a color int, returning white for empty input or for text that
 * fails to parse.
 */
package com.drasatro.duck.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 获取资源相关的工具类.
 */
public final class Res {

    /**
     * 16进制color转int color,转换不过来的返回白色
     *
     * @param color :16进制color
     * @return : int类型color
     */
    public static int formatColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.parseColor("#FFFFFF");
        }
        try {
            // Every "#" is stripped and a single one is put back, so "##91d781" becomes "#91D781".
            // Text that Color.parseColor rejects ends in the catch and yields white.
            color = color.replaceAll("#", "").toUpperCase();
            return Color.parseColor("#" + color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.parseColor("#FFFFFF");
    }
}

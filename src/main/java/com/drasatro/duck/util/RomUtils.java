/*
 * Reports whether the manufacturer is huawei or the brand is huawei or honor, ignoring case.
 */
package com.drasatro.duck.util;

import android.os.Build;

/**
 * 系统厂商判断
 */
public class RomUtils {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}

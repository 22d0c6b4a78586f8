/*
 * Gathers device and package facts: fixed platform ids, the app version name, package info, the
 * device model and the OS release. The two package lookups catch any exception, print it, and fall
 * back to "" or null.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 协议平台相关
 */
public final class Platform {
    public static final int IOS = 1;
    public static final int ANDROID = 2;
    public static final int PC = 3;

    /**
     * 获取Apk版本名称
     *
     * @param ctx 上下文
     * @return Apk的版本名称，获取失败返回空字符串
     */
    public static String getAppVersionName(Context ctx) {
        // verName starts as "", so an exception from the lookup also yields "". A null or empty
        // versionName is turned into "" as well.
        String verName = "";
        try {
            verName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (verName != null && verName.length() > 0) {
                return verName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取PackageInfo
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        try {
            // The flag value 16384 is passed to getPackageInfo unchanged. On failure null is
            // returned, so callers must check for null.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    /**
     * 获取 Android 版本
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

}

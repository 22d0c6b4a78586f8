/*
 * Wraps five native functions from a library loaded once when the class initializes, exposing each
 * as a static call taking the Application. Each wrapper first checks the shared load flag and
 * returns an empty string if loading failed or the call throws. getSha1 and getMD5 instead return
 * a random hex string when the library is missing. getSign builds on getVer's result.
 */
package com.haibin.verify;

import android.app.Application;

import java.util.UUID;

public final class Verify {

    /**
     * Written only by the static block and read by every wrapper, so no native method is called
     * when the library failed to load.
     */
    private static boolean SUCCESS;

    static {
        try {
            System.loadLibrary("ffmpeg-lib");
            SUCCESS = true;
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            // Recording the failure instead of rethrowing lets the class still load and the
            // wrappers fall back.
            SUCCESS = false;
        }
    }

    public static String getVer(Application context) {
        if (!SUCCESS) {
            return "";
        }
        try {
            return Verify.verStr(context);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static String getToken(Application context) {

        if (!SUCCESS) {
            return "";
        }
        try {
            return Verify.getTokenStr(context);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Signs the first and last 16 characters of the version string.
     *
     * @return sign
     */
    public static String getSign(Application context) {
        if (!SUCCESS) {
            return "";
        }
        try {
            String ver = Verify.getVer(context);
            // getVer needs at least 16 characters here; a shorter or empty result makes substring
            // throw, which the catch turns into an empty string. For 40 characters the parts are
            // 0–15 and 24–39.
            String sub1 = ver.substring(0, 16);
            String sub2 = ver.substring(ver.length() - 16);
            String sign = Verify.sign(new String[]{sub1, sub2});
            return sign;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * 签名的sha1值；本地库未加载时返回随机值。
     *
     * @return sha1
     */
    public static String getSha1(Application context) {
        if (!SUCCESS) {
            // The UUID's 36 characters minus four hyphens leave 32 hex digits, new on each call.
            String s = UUID.randomUUID().toString().replaceAll("-", "");
            return s;
        }
        try {
            return Verify.verSha1(context);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * 计算md5；本地库未加载时返回随机值。
     *
     * @return md5
     */
    public static String getMD5(Application context) {
        if (!SUCCESS) {
            String s = UUID.randomUUID().toString().replaceAll("-", "");
            return s;
        }
        try {
            return Verify.verMD5(context);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    private static native String verStr(Application context);

    private static native String getTokenStr(Application context);

    private static native String sign(String[] parts);

    private static native String verSha1(Application context);

    private static native String verMD5(Application context);
}

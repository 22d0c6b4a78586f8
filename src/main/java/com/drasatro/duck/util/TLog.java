/*
 * Wraps android.util.Log; only error-level calls, including logcat, are also forwarded to
 * DeveloperManager, while info and debug reach logcat alone.
 */
package com.drasatro.duck.util;

import android.util.Log;

import com.drasatro.developer.DEV_TAG;
import com.drasatro.developer.DeveloperManager;

/**
 * 日志：写入 logcat，同时交给开发者面板按 tag 分栏显示（Sync、IFC、Network、logcat ...，见 DEV_TAG），
 * 面板未打开或开发者模式关闭时由 DeveloperManager.log 自行丢弃
 */
public class TLog {

    public static void e(String tag, String msg) {
        // String.valueOf lets a null message reach logcat as the text "null"; the raw msg goes to
        // the developer panel.
        Log.e(tag, String.valueOf(msg));
        DeveloperManager.getInstance().log(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logcat(String msg) {
        e(DEV_TAG.LOGCAT, msg);
    }
}

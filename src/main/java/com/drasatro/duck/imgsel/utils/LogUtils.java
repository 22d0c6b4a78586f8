package com.drasatro.duck.imgsel.utils;

import android.util.Log;

/**
 * Log output of the image picker, under one tag.
 */
public class LogUtils {

    private static final String TAG = "ImageSelector";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Supplies the process Application lazily. The first getApp call reads it through reflection on
 * ActivityThread.currentApplication and caches it in a static field for later calls.
 */
package com.drasatro.duck.util.androidcodeutil;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.InvocationTargetException;

/**
 * 取得当前进程的 Application（不需要先 init）
 */
public final class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    private Utils() {
    }

    public static Application getApp() {
        if (sApp == null) {
            sApp = getApplicationByReflect();
        }
        return sApp;
    }

    @SuppressLint("PrivateApi")
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            // A null result, as before the application exists, becomes a NullPointerException;
            // reflective failures are rethrown wrapped in IllegalStateException.
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Shorthands over SPUtils using the application context: put stores any value, getString falls
 * back to an empty string, and getBoolean falls back to the caller's default.
 */
package com.drasatro.duck.util;

import com.drasatro.duck.App;

public class KVUtils {
    public static void put(String key, Object value) {
        SPUtils.put(App.getContext(), key, value);
    }

    public static void put(String key, String value) {
        SPUtils.put(App.getContext(), key, value);
    }

    public static String getString(String key) {
        return (String) SPUtils.get(App.getContext(), key, "");
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return (boolean) SPUtils.get(App.getContext(), key, defaultValue);
    }
}

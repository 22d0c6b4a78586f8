// Stand-in for UMeng analytics (com.umeng.analytics): nothing is sent anywhere; events, pages and activity visits are written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> sStarts = new HashMap<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " = " + label);
    }

    public static void onPageStart(String page) {
        start("page " + page);
    }

    public static void onPageEnd(String page) {
        end("page " + page);
    }

    public static void onResume(Context context) {
        start("activity " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        end("activity " + context.getClass().getName());
    }

    private static synchronized void start(String key) {
        sStarts.put(key, SystemClock.elapsedRealtime());
    }

    /** Logs how long the page or activity was shown; an end without a start is logged without a time. */
    private static synchronized void end(String key) {
        Long start = sStarts.remove(key);
        if (start == null) {
            Log.i(TAG, key + " ended");
        } else {
            Log.i(TAG, key + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}

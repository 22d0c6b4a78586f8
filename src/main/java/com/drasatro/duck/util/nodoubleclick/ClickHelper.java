/*
 * Debounces clicks using static state shared by all views: only the last accepted view and its
 * time are kept, so a click on a different view always passes and resets the window.
 */
package com.drasatro.duck.util.nodoubleclick;

import android.view.View;

/**
 * 防重复点击：同一个 view 在间隔内的再次点击被忽略，只有第一次生效
 */
public class ClickHelper {

    /**
     * 两次点击的最短间隔（毫秒）
     */
    private static final long INTERVAL = 500;

    private static View sLastView;
    private static long sLastTime;

    public static void onlyFirstSameView(View view, Callback callback) {
        long now = System.currentTimeMillis();
        // For two taps on one view 300 ms apart, the second is dropped and does not restart the
        // window, because the time is stored only for accepted clicks.
        if (view == sLastView && now - sLastTime < INTERVAL) {
            return;
        }
        sLastView = view;
        sLastTime = now;
        callback.onClick(view);
    }

    public interface Callback {
        void onClick(View v);
    }
}

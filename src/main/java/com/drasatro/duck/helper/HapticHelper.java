/*
 * Sends a long-press haptic pulse on a view and, through both ignore flags, bypasses the
 * system-wide and per-view haptic settings. call first reads the "pressed_haptic" preference,
 * which counts as enabled when unset, while call2 vibrates unconditionally.
 */
package com.drasatro.duck.helper;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.drasatro.duck.App;
import com.drasatro.duck.util.SPUtils;

public class HapticHelper {

    public static void call(View view) {
        if ((Boolean) SPUtils.get(App.getContext(), "pressed_haptic", true)) {
            // The two flags are separate bits, so adding them gives the same value as OR-ing them.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING + HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    public static void call2(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING + HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
}

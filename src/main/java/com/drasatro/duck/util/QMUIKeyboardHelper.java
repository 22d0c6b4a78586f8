/*
 * Shows the soft keyboard for an EditText and reports whether it is visible, delegating both to
 * KeyboardUtils.
 */
package com.drasatro.duck.util;

import android.app.Activity;
import android.widget.EditText;

/**
 * 软键盘的显示与判断
 */
public class QMUIKeyboardHelper {

    /**
     * 请求焦点并弹出软键盘；delay 为 true 时等 view 挂上窗口后再弹
     */
    public static void showKeyboard(final EditText editText, boolean delay) {
        // Focusability is forced on first so that requestFocus can succeed even on a field that
        // was set as not focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        if (delay) {
            // Focus is still requested at once; only the keyboard request waits, posted 200 ms
            // later on the view's queue.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(editText);
                }
            }, 200);
        } else {
            KeyboardUtils.showSoftInput(editText);
        }
    }

    /**
     * activity 为 null 时为 false
     */
    public static boolean isKeyboardVisible(Activity activity) {
        return activity != null && KeyboardUtils.isSoftInputVisible(activity);
    }
}

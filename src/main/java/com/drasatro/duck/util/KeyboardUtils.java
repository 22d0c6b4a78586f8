/*
 * Shows and hides the soft keyboard and detects it from layout geometry: the keyboard height is
 * how much of the root view lies below the window's visible frame, and gaps under
 * KEYBOARD_MIN_HEIGHT count as closed. isSoftInputVisible and the change listener share that
 * measure.
 */
package com.drasatro.duck.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.drasatro.duck.util.androidcodeutil.Utils;

/**
 * 软键盘的显示、隐藏与状态
 */
public class KeyboardUtils {

    /**
     * 软键盘高于此值（像素）才算弹出，低于它的是导航栏等的差值
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 切换到显示软键盘（不指定输入框）
     */
    public static void showSoftInput() {
        // Uses the application context from Utils.getApp; toggleSoftInput switches the current
        // state, so it can also hide a keyboard that is showing.
        InputMethodManager imm = getImm(Utils.getApp());
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = getImm(view.getContext());
        if (imm == null) {
            return;
        }
        // Focusability is set before requestFocus, because requestFocus fails on a view that
        // cannot take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏 activity 当前焦点所在的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used, which still belongs to
            // this window.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = getImm(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isSoftInputVisible(Activity activity) {
        return getContentViewInvisibleHeight(activity) >= KEYBOARD_MIN_HEIGHT;
    }

    /**
     * 软键盘高度变化时回调，height 为 0 表示已收起
     */
    public static void registerSoftInputChangedListener(final Activity activity,
                                                        final OnSoftInputChangedListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        final int initial = getContentViewInvisibleHeight(activity);
        // A one-element array holds the last height so the anonymous listener can update it;
        // starting from the current normalized height keeps the first layout from firing when
        // nothing changed.
        final int[] last = {initial < KEYBOARD_MIN_HEIGHT ? 0 : initial};
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getContentViewInvisibleHeight(activity);
                // Small gaps such as a navigation bar are treated as 0, for example 48 px becomes
                // 0 while 830 px is reported; the listener only fires when the normalized height
                // changes.
                if (height < KEYBOARD_MIN_HEIGHT) {
                    height = 0;
                }
                if (last[0] != height) {
                    last[0] = height;
                    listener.onSoftInputChanged(height);
                }
            }
        });
    }

    /**
     * 屏幕上被遮住（软键盘等）的内容高度
     */
    private static int getContentViewInvisibleHeight(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return 0;
        }
        Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        // For example, root height 2340 and visible bottom 1510 give 830; a negative difference is
        // clamped to 0.
        int delta = contentView.getRootView().getHeight() - outRect.bottom;
        return Math.max(delta, 0);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}

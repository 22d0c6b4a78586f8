/*
 * Keeps a chosen bottom view above the soft keyboard by checking on every global layout of the
 * activity's content view. Each pass measures how much of the window is hidden. When a watched
 * EditText has focus, it scrolls or translates the move view by the overlap. When the keyboard is
 * gone, a translated view is reset. Nothing happens until both moveBy and moveWith have been
 * called.
 */
package com.drasatro.duck.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import java.util.Arrays;
import java.util.List;

/**
 * 软键盘弹出时挪动页面，让正在输入的一栏（moveWith 的 bottomView）露在软键盘之上：
 * moveBy 的 view 是 ScrollView/NestedScrollView 时向上滚动，否则整体上移；软键盘收起后复位
 * <pre>
 * SoftInputHelper.attach(this).moveBy(cl_container).moveWith(ll_remark, et_remark)
 * </pre>
 */
public class SoftInputHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 遮挡高于此值（像素）才算软键盘弹出
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final Activity mActivity;
    private final View mContentView;
    private View mMoveView;
    private View mBottomView;
    private List<View> mFocusViews;

    private SoftInputHelper(Activity activity) {
        mActivity = activity;
        mContentView = activity.findViewById(android.R.id.content);
        // The listener is registered at construction, so layouts are observed from attach onward.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static SoftInputHelper attach(Activity activity) {
        return new SoftInputHelper(activity);
    }

    /**
     * 软键盘弹出时要挪动的 view
     */
    public SoftInputHelper moveBy(View moveView) {
        mMoveView = moveView;
        return this;
    }

    /**
     * focusViews 之一获得焦点时，保证 bottomView 的底边在软键盘之上
     */
    public SoftInputHelper moveWith(View bottomView, EditText... focusViews) {
        mBottomView = bottomView;
        mFocusViews = Arrays.<View>asList(focusViews);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        if (mMoveView == null || mBottomView == null) {
            return;
        }
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        // Root height minus the visible frame's bottom gives the hidden height: a 2000 px root
        // with a visible bottom of 1200 gives 800, while a gap under 200, such as a navigation
        // bar, counts as no keyboard.
        int keyboardHeight = mContentView.getRootView().getHeight() - visible.bottom;
        if (keyboardHeight < KEYBOARD_MIN_HEIGHT) {
            // Only translation is reset when the keyboard hides; a scroll view keeps its scroll
            // position.
            if (!isScrollView() && mMoveView.getTranslationY() != 0) {
                mMoveView.setTranslationY(0);
            }
            return;
        }
        View focus = mActivity.getCurrentFocus();
        if (focus == null || !mFocusViews.contains(focus)) {
            return;
        }
        int[] location = new int[2];
        mBottomView.getLocationInWindow(location);
        // A bottom view at window y 1100 with height 150 and a visible bottom of 1200 gives an
        // offset of 50, so the content moves up 50 px.
        int offset = location[1] + mBottomView.getHeight() - visible.bottom;
        if (offset <= 0) {
            return;
        }
        if (isScrollView()) {
            mMoveView.scrollBy(0, offset);
        } else {
            // Translation accumulates, so a later layout pass with remaining overlap moves the
            // view further up.
            mMoveView.setTranslationY(mMoveView.getTranslationY() - offset);
        }
    }

    private boolean isScrollView() {
        return mMoveView instanceof ScrollView || mMoveView instanceof NestedScrollView;
    }
}

/*
 * A full-window ConstraintLayout that paints itself black at the opacity held in dimAmount. The
 * colour is re-applied on construction and on every set, so the painted background always matches
 * the stored value.
 */
package com.drasatro.duck.dialog;

import android.content.Context;
import android.graphics.Color;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 弹窗遮罩：铺满宿主窗口，承载弹窗内容 (TDialog.rootView) 与底部导航栏占位 (navigationSpace)。
 * dimAmount 为遮罩黑色的不透明度，默认 0.4。
 */
public class TBackground extends ConstraintLayout {

    private float dimAmount = 0.4f;

    public TBackground(Context context) {
        super(context);
        applyDim();
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        // Out-of-range input is clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        this.dimAmount = Math.max(0f, Math.min(1f, dimAmount));
        applyDim();
    }

    private void applyDim() {
        // The fraction becomes an alpha byte: 0.4 gives round(102.0) = 102, and 0.6 gives 153.
        setBackgroundColor(Color.argb(Math.round(dimAmount * 255), 0, 0, 0));
    }
}

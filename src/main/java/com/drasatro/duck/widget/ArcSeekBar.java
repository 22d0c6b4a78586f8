/*
 * Draws a budget arc: a 270-degree background track, then either the whole track in the overspend
 * color or a partial progress arc with an optional round thumb at its end. Each setter stores
 * state and calls invalidate. onDraw derives the geometry from the current size and padding on
 * every pass, so nothing is computed in advance.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 预算卡片上的弧形进度：从左下开始顺时针 270° 的底弧，其上按 percent (0~1) 画进度弧，
 * 进度末端画圆形滑块（setThumbVisible 控制）。超支时整条弧为超支色；
 * 无周期预算已结束 (noneCycleEnded) 时进度弧为灰色。
 */
public class ArcSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean isFromUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    /**
     * Canvas angles run clockwise from the positive x-axis, so 135 degrees is lower-left and a
     * 270-degree sweep ends at 45 degrees, lower-right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;

    private float percent;
    private boolean thumbVisible = true;
    private boolean overSpend;
    private boolean noneCycleEnded;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp converted to pixels; it sets both the arc thickness and the inset that keeps the
        // round caps inside the view.
        strokeWidth = 8 * getResources().getDisplayMetrics().density;
        // Only the two arc paints become round-capped strokes; the thumb paint stays a fill.
        for (Paint paint : new Paint[]{backgroundPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
        }
        backgroundPaint.setColor(Color.parseColor("#F0F0F0"));
        thumbPaint.setColor(Color.WHITE);
    }

    /** 进度比例，限定在 0~1 */
    public void setPercent(float percent) {
        // Out-of-range values are clamped: -0.2 becomes 0 and 1.5 becomes 1, so the sweep never
        // exceeds the track.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setThumbVisible(boolean thumbVisible) {
        this.thumbVisible = thumbVisible;
        invalidate();
    }

    public boolean isOverSpend() {
        return overSpend;
    }

    public void setOverSpend(boolean overSpend) {
        this.overSpend = overSpend;
        invalidate();
    }

    public boolean isNoneCycleEnded() {
        return noneCycleEnded;
    }

    public void setNoneCycleEnded(boolean noneCycleEnded) {
        this.noneCycleEnded = noneCycleEnded;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc uses the smaller padded dimension so it stays circular, centered horizontally
        // and aligned to the top padding: 300x200 content gives a 200 px square shifted 50 px
        // right of the left padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float inset = strokeWidth;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + inset;
        float top = getPaddingTop() + inset;
        // The square shrinks by one stroke width per side, which leaves room for the half-width
        // strokes and round caps.
        arcRect.set(left, top, left + size - inset * 2, top + size - inset * 2);

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        // Overspend ignores percent and the thumb, and returns after painting the full arc.
        if (overSpend) {
            progressPaint.setColor(Color.parseColor("#F25A5A"));
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, progressPaint);
            return;
        }
        progressPaint.setColor(noneCycleEnded ? Color.parseColor("#CCCCCC") : Color.parseColor("#FFB300"));
        // The sweep scales linearly: percent 0.5 gives 135 degrees, ending at 270, straight up.
        float sweep = SWEEP_ANGLE * percent;
        // At zero percent no progress arc is drawn, but a visible thumb still appears at the start
        // angle.
        if (sweep > 0) {
            canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        }
        if (thumbVisible) {
            double angle = Math.toRadians(START_ANGLE + sweep);
            // The thumb center lies on the arc's ellipse at the end angle; an end angle of 270
            // puts it at the top center.
            float cx = arcRect.centerX() + (float) (arcRect.width() / 2 * Math.cos(angle));
            float cy = arcRect.centerY() + (float) (arcRect.height() / 2 * Math.sin(angle));
            // An outer circle in the progress color at 0.8 stroke width, topped by a thumbPaint
            // circle at 0.4, forms a ring.
            canvas.drawCircle(cx, cy, strokeWidth * 0.8f, progressPaint);
            canvas.drawCircle(cx, cy, strokeWidth * 0.4f, thumbPaint);
        }
    }
}

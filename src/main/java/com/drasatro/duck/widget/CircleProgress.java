/*
 * Draws a circular progress ring with a background circle and a progress arc that sweeps clockwise
 * from twelve o'clock. Alternatively, it draws a single full circle in the overspend colour.
 * setProgress clamps a value to the min–max range and turns it into a fraction. setPresent builds
 * the arc from that fraction and picks colours from two threshold maps. Paths are rebuilt from the
 * stored fraction and stroke widths whenever the size or a stroke width changes. The fraction is
 * saved in a Bundle and reapplied on restore.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.drasatro.duck.util.UIKt;

import java.util.HashMap;
import java.util.Map;

public class CircleProgress extends View{
    /**
     * Bundle key under which the progress fraction is saved.
     */
    private static final String KEY_PROGRESS_PRESENT = "PRESENT";

    private Paint mBackgroundPaint, mProgressPaint, mOverspendPaint;

    private int mWidth, mHeight;

    private int mMaxValue, mMinValue;

    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_MIN_VALUE = 0;

    /**
     * Keys are fraction thresholds, and values are colours. Matching keys must exist in both maps,
     * because setPresent looks up the background map's keys in the progress map too.
     */
    private Map<Float, Integer> mProgressColors, mBackgroundColors;

    /**
     * Progress as a fraction of the full circle. 1.0 corresponds to a 360-degree sweep.
     */
    private float mProgressPresent = 0.3f;

    private Path mProgressPath, mBackgroundPath, mOverspendPath;

    /**
     * Stroke widths in dp, converted to pixels with dpToPx wherever a Paint or path uses them.
     */
    private float backgroundWith = 4f;
    private float progressWith = 6f;
    private boolean isOverspend = false;

    public interface OnProgressChangeListener{
        void onStartTrackingTouch(ArcSeekBar seekBar);
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean isFromUser);
        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    private ArcSeekBar.OnProgressChangeListener mOnProgressChangeListener;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With save enabled, onSaveInstanceState and onRestoreInstanceState take part in state
        // saving for this view.
        setSaveEnabled(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initData();
        initPaint();
    }

    private void initData() {
        mMaxValue = DEFAULT_MAX_VALUE;
        mMinValue = DEFAULT_MIN_VALUE;
        mProgressPath = new Path();
        mBackgroundPath = new Path();
        mOverspendPath = new Path();
        mProgressColors = new HashMap<>();
        mBackgroundColors = new HashMap<>();
        mProgressColors.put(1f, Color.parseColor("#FFD54F"));
        mProgressColors.put(0.33f, Color.parseColor("#FF8266"));
        mBackgroundColors.put(1f, Color.parseColor("#FFF3CC"));
        mBackgroundColors.put(0.33f, Color.parseColor("#FFE6E0"));
    }

    private void initPaint() {
        initBackgroundPaint();
        initProgressPaint();
        initOverspendPaint();

        Map<Float, Integer> colors;
        for (Float key: mBackgroundColors.keySet()) {
            if (key >= mProgressPresent) {
                colors = mBackgroundColors;
                mBackgroundPaint.setColor(colors.get(key));
                colors = mProgressColors;
                mProgressPaint.setColor(colors.get(key));
            }
        }

    }

    private void initBackgroundPaint() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.parseColor("#FFF3CC"));
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(UIKt.dpToPx(backgroundWith));
        mBackgroundPaint.setAntiAlias(true);
    }

    private void initProgressPaint() {
        mProgressPaint = new Paint();
        mProgressPaint.setColor(Color.parseColor("#FFD54F"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(UIKt.dpToPx(progressWith));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initOverspendPaint() {
        mOverspendPaint = new Paint();
        mOverspendPaint.setColor(Color.parseColor("#FF8266"));
        mOverspendPaint.setStyle(Paint.Style.STROKE);
        mOverspendPaint.setStrokeWidth(UIKt.dpToPx(progressWith));
        mOverspendPaint.setAntiAlias(true);
        mOverspendPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        resetPath();
    }

    private void resetPath() {
        mBackgroundPath.reset();
        mProgressPath.reset();
        mOverspendPath.reset();
        int cx = mWidth / 2;
        int cy = mHeight / 2;
        float with = mProgressPaint.getStrokeWidth();
        // The stroke is centred on the path, so subtracting the full progress stroke keeps the
        // ring inside the view's width. The radius uses the width only.
        float radius = (mWidth - with) / 2f;
        mBackgroundPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Insets the arc by half the progress stroke, so a dp stroke of 6 gives a 3 dp inset on
        // every side of the oval.
        int progressWidth = UIKt.dpToPx(progressWith / 2f);
        RectF oval = new RectF(progressWidth, progressWidth, mWidth - progressWidth, mHeight - progressWidth);
        // -90 degrees starts at the top. With the default 0.3, the sweep is 108 degrees.
        mProgressPath.addArc(oval, -90f, mProgressPresent * 360f);

        mOverspendPath.addCircle(cx, cy, radius, Path.Direction.CW);
    }

    /**
     * With the defaults of 0 and 100, a value of 150 clamps to 100 and gives a fraction of 1.0, a
     * full circle. A value of 30 gives 0.3, a 108-degree arc.
     */
    public void setProgress(int progress) {
        if (progress > mMaxValue) {
            progress = mMaxValue;
        }
        if (progress < mMinValue) {
            progress = mMinValue;
        }
        mProgressPresent = ((progress - mMinValue) * 1f) / (mMaxValue - mMinValue);
        setPresent(mProgressPresent);
    }

    /**
     * The fraction is not clamped here. This arc is inset by half the progress stroke, which
     * matches resetPath.
     */
    public void setPresent(float present) {
        mProgressPresent = present;
        mProgressPath.reset();
        int margin = UIKt.dpToPx(progressWith / 2f);
        RectF oval = new RectF(margin, margin, mWidth - margin, mHeight - margin);
        mProgressPath.addArc(oval, -90f, mProgressPresent * 360f);

        Map<Float, Integer> colors;
        // Picks the smallest key at or above the fraction. At 0.2 both 0.33 and 1 qualify, and
        // 0.33 wins. At 0.5 only 1 qualifies. Above 1, no key qualifies and the colours stay as
        // they were.
        Float nearest = null;
        for (Float key: mBackgroundColors.keySet()) {
            if (key >= present && (nearest == null || key < nearest)) {
                nearest = key;
                colors = mBackgroundColors;
                mBackgroundPaint.setColor(colors.get(key));
                colors = mProgressColors;
                mProgressPaint.setColor(colors.get(key));
            }
        }
        // postInvalidate queues a redraw and can be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * The maps replace the defaults and are read on the next setPresent. Colours set earlier stay
     * until then.
     */
    public void setProgressColors(Map<Float,  Integer> progressColors) {
        this.mProgressColors = progressColors;
    }

    public void setBackgroundColors(Map<Float, Integer> backgroundColors) {
        this.mBackgroundColors = backgroundColors;
    }

    /**
     * Switches onDraw between the overspend circle and the normal background-plus-arc drawing.
     */
    public void setOverspend(boolean isOverspend) {
        this.isOverspend = isOverspend;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In overspend mode, only the full circle is drawn, and the progress arc is hidden.
        if (isOverspend) {
            canvas.drawPath(mOverspendPath, mOverspendPaint);
        } else {
            canvas.drawPath(mBackgroundPath, mBackgroundPaint);
            canvas.drawPath(mProgressPath, mProgressPaint);
        }
    }

    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, getContext().getResources().getDisplayMetrics());
    }



    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key, and the fraction sits beside it in the
        // same Bundle.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putFloat(KEY_PROGRESS_PRESENT, mProgressPresent);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // If the view has no size yet, the arc built here is empty. onSizeChanged then
            // rebuilds it through resetPath from the restored fraction.
            setPresent(bundle.getFloat(KEY_PROGRESS_PRESENT));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The background stroke width does not enter the radius, so the ring's position stays fixed
     * and only its thickness changes.
     */
    public void setBackgroundWith(float backgroundWith) {
        this.backgroundWith = backgroundWith;
        mBackgroundPaint.setStrokeWidth(UIKt.dpToPx(backgroundWith));
        resetPath();
    }

    /**
     * This width sets both the radius and the arc inset, so the paths are rebuilt along with the
     * two paints.
     */
    public void setProgressWith(float progressWith) {
        this.progressWith = progressWith;
        mProgressPaint.setStrokeWidth(UIKt.dpToPx(progressWith));
        mOverspendPaint.setStrokeWidth(UIKt.dpToPx(progressWith));
        resetPath();
    }

    public void setOnProgressChangeListener(ArcSeekBar.OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

}

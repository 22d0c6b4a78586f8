// Stand-in for MPAndroidChart's PieChart: draws the slices in their colours (the selected one pushed out), the hole,
// the values (inside or outside the slices) and the centre text; a tap selects the slice under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    /** Hole radius, in percent of the pie radius. */
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private int mTransparentCircleAlpha = 100;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private boolean mUsePercentValues = false;
    private float mRotationAngle = 270f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private final DecimalFormat mFormat = new DecimalFormat("#.##");

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    private List<PieEntry> entries() {
        PieDataSet set = mData.getDataSet();
        return set == null ? java.util.Collections.emptyList() : set.getValues();
    }

    @Override
    protected boolean isEmpty() {
        return mData.getEntryCount() == 0;
    }

    private boolean valuesOutside(PieDataSet set) {
        return set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
    }

    private void prepare() {
        PieDataSet set = mData.getDataSet();
        float left = getPaddingLeft() + dp(mExtraLeft);
        float top = getPaddingTop() + dp(mExtraTop);
        float right = getWidth() - getPaddingRight() - dp(mExtraRight);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraBottom);
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** Start angle and sweep of each slice, in degrees. */
    private float[][] angles() {
        List<PieEntry> list = entries();
        float sum = mData.getYValueSum();
        float[][] result = new float[list.size()][2];
        float angle = mRotationAngle;
        for (int i = 0; i < list.size(); i++) {
            float sweep = sum == 0f ? 0f : Math.abs(list.get(i).getValue()) / sum * 360f * mPhaseY;
            result[i][0] = angle;
            result[i][1] = sweep;
            angle += sweep;
        }
        return result;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        PieDataSet set = mData.getDataSet();
        List<PieEntry> list = entries();
        float[][] angles = angles();
        float radius = mCircle.width() / 2f;
        float cx = mCircle.centerX();
        float cy = mCircle.centerY();
        float spaceDegrees = radius == 0f ? 0f : (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < list.size(); i++) {
            float sweep = angles[i][1];
            if (sweep <= 0f) {
                continue;
            }
            float space = list.size() > 1 ? Math.min(spaceDegrees, sweep / 2f) : 0f;
            RectF oval = new RectF(mCircle);
            if (mHighlight != null && (int) mHighlight.getX() == i) {
                float shift = dp(set.getSelectionShift());
                oval.inset(-shift, -shift);
            }
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angles[i][0] + space / 2f, sweep - space, true, mPaint);
        }
        if (mDrawHole && mHoleRadius > 0f) {
            if (mTransparentCircleRadius > mHoleRadius) {
                mPaint.setColor(mHoleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
            if (mDrawCenterText && mCenterText.length() > 0) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mCenterText.toString(), cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (set.isDrawValuesEnabled()) {
            drawValues(canvas, set, list, angles, radius, cx, cy);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, List<PieEntry> list, float[][] angles, float radius,
                            float cx, float cy) {
        float sum = mData.getYValueSum();
        mPaint.setTextSize(dp(set.getValueTextSize()));
        mPaint.setStrokeWidth(dp(1f));
        boolean outside = valuesOutside(set);
        for (int i = 0; i < list.size(); i++) {
            float sweep = angles[i][1];
            if (sweep <= 0f) {
                continue;
            }
            PieEntry e = list.get(i);
            float value = mUsePercentValues && sum != 0f ? Math.abs(e.getValue()) / sum * 100f : e.getValue();
            String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(value)
                    : mFormat.format(value) + (mUsePercentValues ? " %" : "");
            double mid = Math.toRadians(angles[i][0] + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            if (outside) {
                float x1 = cx + radius * cos, y1 = cy + radius * sin;
                float x2 = cx + radius * 1.15f * cos, y2 = cy + radius * 1.15f * sin;
                float x3 = x2 + (cos >= 0 ? dp(10f) : -dp(10f));
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.isUsingSliceColorAsValueLineColor() ? set.getColor(i) : Color.BLACK);
                canvas.drawLine(x1, y1, x2, y2, mPaint);
                canvas.drawLine(x2, y2, x3, y2, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text, x3 + (cos >= 0 ? dp(2f) : -dp(2f)), y2 + mPaint.getTextSize() / 3f, mPaint);
            } else {
                float r = mDrawHole ? radius * (1f + mHoleRadius / 100f) / 2f : radius * 0.6f;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, cx + r * cos, cy + r * sin + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }

    /** The highlight's x is the slice index. */
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null || mData.getDataSet() == null) {
            return null;
        }
        int index = (int) h.getX();
        List<PieEntry> list = entries();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || isEmpty()) {
            return null;
        }
        prepare();
        float cx = mCircle.centerX();
        float cy = mCircle.centerY();
        float distance = (float) Math.hypot(x - cx, y - cy);
        float radius = mCircle.width() / 2f;
        if (distance > radius || (mDrawHole && distance < radius * mHoleRadius / 100f)) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        float[][] angles = angles();
        for (int i = 0; i < angles.length; i++) {
            float rel = ((angle - angles[i][0]) % 360f + 360f) % 360f;
            if (angles[i][1] > 0f && rel < angles[i][1]) {
                return new Highlight(i, entries().get(i).getValue(), 0);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        prepare();
        float[][] angles = angles();
        int i = (int) h.getX();
        double mid = Math.toRadians(angles[i][0] + angles[i][1] / 2f);
        float r = mCircle.width() / 2f;
        return new float[]{mCircle.centerX() + r * (float) Math.cos(mid), mCircle.centerY() + r * (float) Math.sin(mid)};
    }
}

// Stand-in for MPAndroidChart's LineChart: draws each data set as a polyline with its points, optional fill,
// the left axis grid/zero line/labels, the x labels, the highlighted value and its marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mScaleEnabled = true;
    private boolean mDragEnabled = true;
    private final RectF mContent = new RectF();
    private float mXMin, mXMax;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    @Override
    protected boolean isEmpty() {
        return mData.getEntryCount() == 0;
    }

    /** Works out the value ranges and the plotting area from the current data and axes. */
    private void prepare() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
            yMin = 0f;
            yMax = 1f;
        }
        mXMin = xMin;
        mXMax = xMax == xMin ? xMin + 1f : xMax;
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);

        float labelWidth = 0f;
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            labelWidth = mPaint.measureText(mAxisLeft.getFormattedLabel(mAxisLeft.getAxisMaximum())) + dp(mAxisLeft.getXOffset());
        }
        float rightWidth = 0f;
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            rightWidth = mPaint.measureText(mAxisRight.getFormattedLabel(mAxisRight.getAxisMaximum())) + dp(mAxisRight.getXOffset());
        }
        float xLabelHeight = 0f;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            xLabelHeight = dp(mXAxis.getTextSize()) + dp(mXAxis.getYOffset()) * 2;
        }
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mContent.set(getPaddingLeft() + dp(mExtraLeft) + labelWidth,
                getPaddingTop() + dp(mExtraTop) + (xTop ? xLabelHeight : 0f),
                getWidth() - getPaddingRight() - dp(mExtraRight) - rightWidth,
                getHeight() - getPaddingBottom() - dp(mExtraBottom) - (xTop ? 0f : xLabelHeight));
    }

    private float xToPx(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float yToPx(float y) {
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        float shown = min + (y - min) * mPhaseY;
        return mContent.bottom - (shown - min) / (max - min) * mContent.height();
    }

    private float pxToX(float px) {
        return mXMin + (px - mContent.left) / mContent.width() * (mXMax - mXMin);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlight(canvas);
    }

    private void drawYAxis(Canvas canvas) {
        YAxis axis = mAxisLeft;
        if (!axis.isEnabled()) {
            return;
        }
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        int count = axis.getLabelCount();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(dp(axis.getTextSize()));
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            float y = mContent.bottom - mContent.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(axis.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axis.getFormattedLabel(value), mContent.left - dp(axis.getXOffset()),
                        y + mPaint.getTextSize() / 3f, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
            }
        }
        if (axis.isDrawZeroLineEnabled() && min <= 0f && max >= 0f) {
            float y = mContent.bottom - (0f - min) / (max - min) * mContent.height();
            mPaint.setColor(axis.getZeroLineColor());
            mPaint.setStrokeWidth(dp(axis.getZeroLineWidth()));
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        XAxis axis = mXAxis;
        if (!axis.isEnabled()) {
            return;
        }
        boolean top = axis.getPosition() == XAxis.XAxisPosition.TOP;
        float lineY = top ? mContent.top : mContent.bottom;
        mPaint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
        int span = (int) Math.ceil(mXMax - mXMin) + 1;
        int step = Math.max(1, (int) Math.ceil(span / (float) axis.getLabelCount()));
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < span; i += step) {
            float value = (float) Math.floor(mXMin) + i;
            if (value > mXMax) {
                break;
            }
            float x = xToPx(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(axis.getGridColor());
                mPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(axis.getTextColor());
                float y = top ? mContent.top - dp(axis.getYOffset())
                        : mContent.bottom + dp(axis.getYOffset()) + mPaint.getTextSize();
                canvas.drawText(axis.getFormattedLabel(value), x, y, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet iSet) {
        List<Entry> values = iSet.getValues();
        if (values.isEmpty()) {
            return;
        }
        LineDataSet set = iSet instanceof LineDataSet ? (LineDataSet) iSet : null;
        int shown = Math.max(1, (int) Math.ceil(values.size() * mPhaseX));
        Path line = new Path();
        for (int i = 0; i < shown; i++) {
            Entry e = values.get(i);
            float x = xToPx(e.getX());
            float y = yToPx(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set != null && set.getMode() == LineDataSet.Mode.STEPPED) {
                line.lineTo(x, yToPx(values.get(i - 1).getY()));
                line.lineTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set != null && set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xToPx(values.get(shown - 1).getX()), mContent.bottom);
            fill.lineTo(xToPx(values.get(0).getX()), mContent.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set != null ? set.getColor() : 0xFF8CEAFF);
        mPaint.setStrokeWidth(dp(set != null ? set.getLineWidth() : 1f));
        canvas.drawPath(line, mPaint);

        if (set != null && set.isDrawCirclesEnabled()) {
            for (int i = 0; i < shown; i++) {
                Entry e = values.get(i);
                drawCircle(canvas, xToPx(e.getX()), yToPx(e.getY()), set.getCircleColor(), set);
            }
        }
        if (set != null && set.isDrawValuesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < shown; i++) {
                Entry e = values.get(i);
                String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getY())
                        : String.valueOf(e.getY());
                canvas.drawText(text, xToPx(e.getX()), yToPx(e.getY()) - dp(set.getCircleRadius()) - dp(2f), mPaint);
            }
        }
    }

    private void drawCircle(Canvas canvas, float x, float y, int color, LineDataSet set) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
        if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), mPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) {
            return;
        }
        ILineDataSet iSet = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = getEntryForHighlight(mHighlight);
        if (e == null) {
            return;
        }
        float x = xToPx(e.getX());
        float y = yToPx(e.getY());
        LineDataSet set = iSet instanceof LineDataSet ? (LineDataSet) iSet : null;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set != null ? set.getHighLightColor() : 0xFFFFBB73);
        mPaint.setStrokeWidth(dp(set != null ? set.getHighlightLineWidth() : 0.5f));
        if (set == null || set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (set != null && set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        if (set != null) {
            drawCircle(canvas, x, y, set.getHighLightCircleColor(), set);
        }
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null) {
            return null;
        }
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null || set.getEntryCount() == 0) {
            return null;
        }
        return set.getEntryForXValue(h.getX(), h.getY());
    }

    /** The entry of a highlight-enabled data set nearest to the tap (by x, then by distance on screen). */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || isEmpty()) {
            return null;
        }
        prepare();
        if (x < mContent.left - dp(10f) || x > mContent.right + dp(10f)) {
            return null;
        }
        float xValue = pxToX(x);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isHighlightEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Entry e = set.getEntryForXValue(xValue, 0f);
            float distance = (float) Math.hypot(xToPx(e.getX()) - x, yToPx(e.getY()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        prepare();
        Entry e = getEntryForHighlight(h);
        return new float[]{xToPx(e.getX()), yToPx(e.getY())};
    }
}

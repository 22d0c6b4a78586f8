// Stand-in for MPAndroidChart's MarkerView: a layout drawn over the chart at the selected value; the chart asks it
// whether a tap hit it (isTouch) and then lets it handle the click (markViewClick).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private float relativeTouchPointX;
    private float relativeTouchPointY;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Called with the selected entry before the marker is drawn: subclasses fill their views, then it is laid out again. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Offset of the marker from the point it marks: centred above it. */
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    /** The top-left corner, in chart coordinates, where the marker for the point (posX, posY) is drawn. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        return new MPPointF(posX + offset.x, posY + offset.y);
    }

    /** Draws the marker for the point (posX, posY) of the chart's canvas. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF at = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(at.x, at.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /** Whether a tap on the chart (chart coordinates) lands on the marker; the chart then calls markViewClick. */
    public boolean isTouch(MotionEvent event) {
        return false;
    }

    /** A tap landed on the marker, at the point saved with setRelativeTouchPointX/Y. */
    public void markViewClick() {
    }

    public float getRelativeTouchPointX() {
        return relativeTouchPointX;
    }

    public void setRelativeTouchPointX(float x) {
        relativeTouchPointX = x;
    }

    public float getRelativeTouchPointY() {
        return relativeTouchPointY;
    }

    public void setRelativeTouchPointY(float y) {
        relativeTouchPointY = y;
    }
}

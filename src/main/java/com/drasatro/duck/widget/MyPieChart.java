/*
 * A PieChart that asks its direct parent to stop intercepting once a touch has moved more than 100
 * px horizontally from where it went down; all events still go to PieChart's own handling.
 */
package com.drasatro.duck.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.PieChart;

public class MyPieChart extends PieChart {
  private final static String TAG = MyPieChart.class.getSimpleName();
  PointF downPoint = new PointF();

  public MyPieChart(Context context) {
    super(context);
  }

  public MyPieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyPieChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    switch (event.getAction()){
      case MotionEvent.ACTION_DOWN:
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // The absolute x distance is used, so moves to either side count, and vertical movement
        // never triggers it.
        if (Math.abs(event.getX() - downPoint.x) > 100) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        break;
      case MotionEvent.ACTION_UP:
        break;

    }
    return super.onTouchEvent(event);
  }
}

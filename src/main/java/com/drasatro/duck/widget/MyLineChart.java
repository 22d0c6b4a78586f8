/*
 * A LineChart that keeps enclosing ViewPagers and scrolling parents from taking over its gestures.
 * Each intercept check walks every ancestor and asks each ViewPager, of either kind, to stop
 * intercepting. During a touch, a horizontal move of more than 70 px from the down point also asks
 * the parent and the great-grandparent to stop intercepting. All events still reach LineChart's
 * own handling.
 */
package com.drasatro.duck.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.drasatro.duck.widget.viewpager.ViewPager;
import com.github.mikephil.charting.charts.LineChart;

public class MyLineChart extends LineChart {

    private final static String TAG = MyLineChart.class.getSimpleName();

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewParent p = getParent();
        // The loop climbs to the root, so a ViewPager several levels up is found too.
        while (p != null) {
            if (p instanceof ViewPager || p instanceof androidx.viewpager.widget.ViewPager) {
                p.requestDisallowInterceptTouchEvent(true);
            }
            p = p.getParent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    PointF downPoint = new PointF();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for the horizontal threshold in later moves.
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts: a drag from x 100 to 171 passes the 70 px
                // threshold, while one to 170 does not.
                if (Math.abs(event.getX() - downPoint.x) > 70) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The chained getParent calls have no null checks, so the chart must sit at
                    // least three levels deep.
                    getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return super.onTouchEvent(event);
    }
}

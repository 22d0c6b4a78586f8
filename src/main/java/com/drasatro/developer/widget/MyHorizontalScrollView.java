/*
 * A horizontal scroller that claims a drag once it has moved more than FLIP_DISTANCE pixels on
 * either axis and the horizontal part is at least as large as the vertical part. For example, dx
 * 60 and dy 20 are claimed, while dx 40 and dy 30 are left to the base class.
 */
package com.drasatro.developer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Intercepts touch moves that are mainly horizontal and longer than FLIP_DISTANCE.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "MyHorizontalScrollView";

    private float lastX;
    private float lastY;
    protected static final float FLIP_DISTANCE = 50;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The base class sees every event first, so its own drag tracking stays current.
        boolean intercept = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = Math.abs(ev.getX() - lastX);
                float y = Math.abs(ev.getY() - lastY);
                if ((x > FLIP_DISTANCE || y > FLIP_DISTANCE) && x >= y) {
                    // Stops ancestors from taking over a gesture that this view has claimed.
                    requestDisallowInterceptTouchEvent(true);
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;
        }
        return intercept;
    }
}

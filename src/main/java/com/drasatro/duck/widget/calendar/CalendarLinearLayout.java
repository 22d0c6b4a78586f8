/*
 * Lets a CalendarLayout ask whether the list inside this LinearLayout is scrolled to its top.
 */
package com.drasatro.duck.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarLayout;

public class CalendarLinearLayout extends LinearLayout implements CalendarLayout.CalendarScrollView {

    private RecyclerView mRecyclerView;

    public CalendarLinearLayout(Context context) {
        super(context);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isScrollToTop() {
        // The RecyclerView is looked up once as the second child and then cached; when there is no
        // such child, the answer stays false.
        if (mRecyclerView == null && getChildCount() > 1 && getChildAt(1) instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) getChildAt(1);
        }
        return mRecyclerView != null && mRecyclerView.computeVerticalScrollOffset() == 0;

    }
}

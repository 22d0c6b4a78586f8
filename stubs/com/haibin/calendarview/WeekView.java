// Stand-in for CalendarView's WeekView: one week as a row of seven cells; it sizes the cells and calls the
// subclass's drawing hooks (onPreviewHook, then onDrawText for each day).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    void setup(CalendarViewDelegate delegate, CalendarView calendarView, List<Calendar> week) {
        mDelegate = delegate;
        mCalendarView = calendarView;
        mItems = week;
        invalidate();
    }

    /** Draws one day in the cell whose left edge is x. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null) {
            return;
        }
        computeItemSize();
        if (mItemWidth <= 0) {
            return;
        }
        onPreviewHook();
        for (int i = 0; i < mItems.size() && i < 7; i++) {
            Calendar calendar = mItems.get(i);
            int x = getPaddingLeft() + i * mItemWidth;
            onDrawText(canvas, calendar, x, calendar.getScheme() != null, isSelected(calendar));
        }
    }
}

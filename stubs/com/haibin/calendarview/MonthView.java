// Stand-in for CalendarView's MonthView: one month period as a grid of seven columns; it sizes the cells and calls
// the subclass's drawing hooks (onPreviewHook, then onDrawText for each day).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {
    int mPosition;
    protected int mLineCount = 6;

    public MonthView(Context context) {
        super(context);
    }

    void setup(CalendarViewDelegate delegate, CalendarView calendarView, int position) {
        mDelegate = delegate;
        mCalendarView = calendarView;
        mPosition = position;
        mItems = delegate.getMonthTable(position);
        mLineCount = delegate.getLineCount(position);
        invalidate();
    }

    @Override
    int drawnCount() {
        return Math.min(mItems.size(), mLineCount * 7);
    }

    /** Draws one day in the cell whose top-left corner is (x, y). */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null) {
            return;
        }
        mItems = mDelegate.getMonthTable(mPosition);
        mLineCount = mDelegate.getLineCount(mPosition);
        computeItemSize();
        if (mItemWidth <= 0) {
            return;
        }
        onPreviewHook();
        int count = drawnCount();
        for (int i = 0; i < count; i++) {
            Calendar calendar = mItems.get(i);
            int x = getPaddingLeft() + (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onDrawText(canvas, calendar, x, y, calendar.getScheme() != null, isSelected(calendar));
        }
    }
}

// Stand-in for CalendarView's BaseView: the common part of MonthView and WeekView (days, cell size, tap to select).
package com.haibin.calendarview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    CalendarViewDelegate mDelegate;
    CalendarView mCalendarView;
    /** The days drawn, row by row, seven a row. */
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemWidth;
    protected int mItemHeight;
    private float mDownX, mDownY;

    public BaseView(Context context) {
        super(context);
    }

    /** Called before the days are drawn, once the cell size is known: create paints and read settings here. */
    protected void onPreviewHook() {
    }

    void computeItemSize() {
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        mItemHeight = mDelegate.calendarItemHeight > 0 ? mDelegate.calendarItemHeight : mItemWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    Calendar c = dayAt(event.getX(), event.getY());
                    if (c != null && mCalendarView != null) {
                        mCalendarView.onDayClicked(c);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Calendar dayAt(float x, float y) {
        computeItemSize();
        if (mItemWidth <= 0 || mItemHeight <= 0 || x < getPaddingLeft()) {
            return null;
        }
        int col = (int) ((x - getPaddingLeft()) / mItemWidth);
        int row = (int) (y / mItemHeight);
        int index = row * 7 + col;
        if (col > 6 || index < 0 || index >= drawnCount()) {
            return null;
        }
        return mItems.get(index);
    }

    /** How many of mItems are drawn. */
    int drawnCount() {
        return mItems.size();
    }

    boolean isSelected(Calendar calendar) {
        return calendar.equals(mDelegate.mSelectedCalendar)
                && (calendar.isCurrentMonth() || this instanceof WeekView);
    }
}

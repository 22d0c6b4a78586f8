// Stand-in for CalendarView's CalendarLayout: a vertical layout holding a CalendarView and the content below it;
// dragging the content up shrinks the calendar to its week row, dragging down (with the content at its top) opens
// the month again. The SwipeRefreshLayout handed in may refresh only while the month is open and the content at top.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CalendarLayout extends LinearLayout {

    /** The content under the calendar tells whether it is scrolled to its top. */
    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    private CalendarView mCalendarView;
    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first child after the CalendarView; the library finds it by the id
        // given in its calendar_content_view attribute.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                mCalendarView = (CalendarView) child;
            } else if (mCalendarView != null && mContentView == null) {
                mContentView = child;
            }
        }
    }

    public void setupSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> !canRefresh());
    }

    private boolean isContentAtTop() {
        if (mContentView instanceof CalendarScrollView) {
            return ((CalendarScrollView) mContentView).isScrollToTop();
        }
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private boolean canRefresh() {
        return mCalendarView != null && !mCalendarView.isWeekShown() && isContentAtTop();
    }

    public boolean isExpand() {
        return mCalendarView == null || !mCalendarView.isWeekShown();
    }

    public void shrink() {
        if (mCalendarView != null) mCalendarView.showWeek(true);
    }

    public void expand() {
        if (mCalendarView != null) mCalendarView.showWeek(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCalendarView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                boolean overCalendar = mDownY < mCalendarView.getBottom();
                if (overCalendar || Math.abs(dy) < mTouchSlop) {
                    break;
                }
                if ((dy < 0 && isExpand()) || (dy > 0 && !isExpand() && isContentAtTop())) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // Switches only on release, with no animation; the library moves the calendar with the
        // finger during the drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            float dy = ev.getY() - mDownY;
            if (dy < 0) {
                shrink();
            } else if (dy > 0) {
                expand();
            }
        }
        return true;
    }
}

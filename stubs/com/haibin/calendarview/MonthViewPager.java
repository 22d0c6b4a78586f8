// Stand-in for CalendarView's MonthViewPager: pages of month periods, each a MonthView of the class the CalendarView
// names; its height follows the rows of the current page.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MonthViewPager extends ViewPager {
    private final CalendarViewDelegate mDelegate;
    private final CalendarView mCalendarView;

    MonthViewPager(Context context, CalendarViewDelegate delegate, CalendarView calendarView) {
        super(context);
        mDelegate = delegate;
        mCalendarView = calendarView;
        setAdapter(new MonthAdapter());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemHeight = mDelegate.calendarItemHeight > 0 ? mDelegate.calendarItemHeight : width / 7;
        int height = mDelegate.getLineCount(getCurrentItem()) * itemHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Redraws every page (after schemes, selection or settings changed). */
    void updateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MonthView) {
                MonthView view = (MonthView) child;
                view.setup(mDelegate, mCalendarView, view.mPosition);
            }
        }
        requestLayout();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDelegate.getMonthCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = (MonthView) CalendarView.newPage(mDelegate.monthViewClass, getContext());
            view.setup(mDelegate, mCalendarView, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}

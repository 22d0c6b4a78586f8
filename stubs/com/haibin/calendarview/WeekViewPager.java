// Stand-in for CalendarView's WeekViewPager: pages of weeks (from the first week of the range), each a WeekView of
// the class the CalendarView names; one row high.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class WeekViewPager extends ViewPager {
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    private final CalendarViewDelegate mDelegate;
    private final CalendarView mCalendarView;

    WeekViewPager(Context context, CalendarViewDelegate delegate, CalendarView calendarView) {
        super(context);
        mDelegate = delegate;
        mCalendarView = calendarView;
        setAdapter(new WeekAdapter());
    }

    /** First day of the range's first week, at noon. */
    private java.util.Calendar firstWeekStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mDelegate.minYear, mDelegate.minYearMonth - 1, 1, 12, 0, 0);
        while (c.get(java.util.Calendar.DAY_OF_WEEK) != mDelegate.weekStart) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        return c;
    }

    int getWeekCount() {
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.clear();
        end.set(mDelegate.maxYear, mDelegate.maxYearMonth - 1, 28, 12, 0, 0);
        end.set(java.util.Calendar.DAY_OF_MONTH, end.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return (int) ((end.getTimeInMillis() - firstWeekStart().getTimeInMillis()) / ONE_DAY / 7) + 1;
    }

    /** Week page holding the day. */
    int positionOf(Calendar day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay(), 12, 0, 0);
        long days = Math.round((c.getTimeInMillis() - firstWeekStart().getTimeInMillis()) / (double) ONE_DAY);
        return (int) (days / 7);
    }

    /** The seven days of a week page, taken from the month tables so they carry their flags and schemes. */
    List<Calendar> getWeek(int position) {
        java.util.Calendar c = firstWeekStart();
        c.add(java.util.Calendar.DAY_OF_MONTH, position * 7);
        List<Calendar> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar day = CalendarUtil2.INSTANCE.convert(c);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            week.add(mDelegate.find(day));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return week;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemHeight = mDelegate.calendarItemHeight > 0 ? mDelegate.calendarItemHeight : width / 7;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
    }

    void updateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WeekView) {
                WeekView view = (WeekView) child;
                view.setup(mDelegate, mCalendarView, getWeek((Integer) view.getTag()));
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

    private class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getWeekCount();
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
            WeekView view = (WeekView) CalendarView.newPage(mDelegate.weekViewClass, getContext());
            view.setTag(position);
            view.setup(mDelegate, mCalendarView, getWeek(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}

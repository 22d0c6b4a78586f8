// Stand-in for CalendarView's CalendarView: a month pager and a week pager of the app's MonthView/WeekView classes
// (named by the layout attributes month_view and week_view); keeps the selected day, today, the month start day and
// week start, the scheme map, and calls the select / month-change / view-load listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final String TAG = "CalendarView";
    private final CalendarViewDelegate mDelegate = new CalendarViewDelegate();
    private final MonthViewPager mMonthPager;
    private final WeekViewPager mWeekPager;
    private boolean mSelecting;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        readAttributes(context, attrs);
        mDelegate.mSelectedCalendar = mDelegate.find(mDelegate.mCurrentDate);
        mMonthPager = new MonthViewPager(context, mDelegate, this);
        mWeekPager = new WeekViewPager(context, mDelegate, this);
        addView(mMonthPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mWeekPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWeekPager.setVisibility(GONE);
        mMonthPager.setCurrentItem(mDelegate.positionOf(mDelegate.mSelectedCalendar), false);
        mWeekPager.setCurrentItem(mWeekPager.positionOf(mDelegate.mSelectedCalendar), false);
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private boolean changed;

            @Override
            public void onPageSelected(int position) {
                changed = true;
                onMonthPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && changed) {
                    changed = false;
                    if (mDelegate.mCalendarSelectListener != null) {
                        mDelegate.mCalendarSelectListener.onMonthChangeIDLE();
                    }
                }
            }
        });
        mWeekPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onWeekPageSelected(position);
            }
        });
    }

    /** month_view / week_view (class names), week_start (1 Sunday, 2 Monday, 7 Saturday), calendar_height. */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            try {
                switch (name) {
                    case "month_view":
                        mDelegate.monthViewClass = Class.forName(value);
                        break;
                    case "week_view":
                        mDelegate.weekViewClass = Class.forName(value);
                        break;
                    case "week_start":
                        mDelegate.weekStart = attrs.getAttributeIntValue(i, java.util.Calendar.SUNDAY);
                        break;
                    case "calendar_height":
                        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrs.getAttributeNameResource(i)});
                        mDelegate.calendarItemHeight = a.getDimensionPixelSize(0, 0);
                        a.recycle();
                        break;
                    default:
                        break;
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "no such view class: " + value);
            }
        }
    }

    /**
     * A page of the given MonthView/WeekView class, made through its (Context) constructor; without one (the layout
     * named none) a plain page that draws the day numbers.
     */
    static View newPage(Class<?> pageClass, Context context, boolean month) {
        if (pageClass == null) {
            Log.e(TAG, "no month_view/week_view attribute: plain pages");
            return month ? new PlainMonthView(context) : new PlainWeekView(context);
        }
        try {
            return (View) pageClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + pageClass.getName(), e);
        }
    }

    public MonthViewPager getMonthViewPager() {
        return mMonthPager;
    }

    public WeekViewPager getWeekViewPager() {
        return mWeekPager;
    }

    public void setCalendarItemHeight(int height) {
        mDelegate.calendarItemHeight = height;
        mMonthPager.requestLayout();
        mWeekPager.requestLayout();
        update();
    }

    public Calendar getSelectedCalendar() {
        return mDelegate.mSelectedCalendar;
    }

    /** The days of the month page shown now (the objects drawn: a scheme set on them shows). */
    public List<Calendar> getCurrentMonthCalendars() {
        return mDelegate.getMonthTable(mMonthPager.getCurrentItem());
    }

    /** The days of the month period (year, 1-based month). */
    public List<Calendar> getCalendars(int year, int month) {
        int position = (year - mDelegate.minYear) * 12 + month - mDelegate.minYearMonth;
        return mDelegate.getMonthTable(position);
    }

    /** Month periods start on startDay; mode 0 shows six rows on every page, else only the rows needed. */
    public void setStartDay(int startDay, int mode) {
        mDelegate.startDay = startDay;
        mDelegate.monthViewShowMode = mode;
        mDelegate.clearTables();
        Calendar selected = mDelegate.find(mDelegate.mSelectedCalendar);
        mDelegate.mSelectedCalendar = selected;
        mMonthPager.getAdapter().notifyDataSetChanged();
        mMonthPager.setCurrentItem(mDelegate.positionOf(selected), false);
        update();
    }

    /** Re-reads today (after midnight passed while the app was away). */
    public void updateCurrentDate() {
        if (mDelegate.updateCurrentDay()) {
            mDelegate.mSelectedCalendar = mDelegate.find(mDelegate.mSelectedCalendar);
            update();
        }
    }

    /** Replaces the scheme map: days not in it lose their scheme. Keys are yyyyMMdd. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mDelegate.mSchemeDatesMap = new java.util.HashMap<>(schemes);
        mDelegate.applySchemes();
        update();
    }

    /** Adds or replaces the schemes of the given days. */
    public void addSchemeDate(Map<String, Calendar> schemes) {
        if (schemes == null || schemes.isEmpty()) {
            return;
        }
        mDelegate.mSchemeDatesMap.putAll(schemes);
        mDelegate.applySchemes();
        update();
    }

    public void scrollToCurrent() {
        scrollToCalendar(mDelegate.mCurrentDate.getYear(), mDelegate.mCurrentDate.getMonth(), mDelegate.mCurrentDate.getDay());
    }

    /** Selects the day (clamped to the month's length) and shows its page. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        java.util.Calendar jc = CalendarUtil2.INSTANCE.convert(c);
        c.setDay(Math.min(Math.max(day, 1), jc.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
        select(c, false);
    }

    public void scrollToNext() {
        mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() + 1, true);
    }

    public void scrollToPre() {
        mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() - 1, true);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mDelegate.mCalendarSelectListener = listener;
    }

    public void setOnViewLoadListener(OnViewLoadListener listener) {
        mDelegate.mViewLoadListener = listener;
    }

    /** Shows one week (the selected day's) instead of the month; CalendarLayout calls it when shrinking. */
    void showWeek(boolean week) {
        if (week) {
            mWeekPager.setCurrentItem(mWeekPager.positionOf(mDelegate.mSelectedCalendar), false);
            mWeekPager.updateViews();
        } else {
            mMonthPager.setCurrentItem(mDelegate.positionOf(mDelegate.mSelectedCalendar), false);
            mMonthPager.updateViews();
        }
        mWeekPager.setVisibility(week ? VISIBLE : GONE);
        mMonthPager.setVisibility(week ? GONE : VISIBLE);
    }

    boolean isWeekShown() {
        return mWeekPager.getVisibility() == VISIBLE;
    }

    void onDayClicked(Calendar day) {
        select(day, true);
    }

    /** Makes the day the selected one, moves both pagers to it and tells the select listener. */
    private void select(Calendar day, boolean isClick) {
        int position = mDelegate.positionOf(day);
        if (position < 0 || position >= mDelegate.getMonthCount()) {
            if (mDelegate.mCalendarSelectListener != null) {
                mDelegate.mCalendarSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        Calendar selected = mDelegate.find(day);
        mDelegate.mSelectedCalendar = selected;
        mSelecting = true;
        boolean pageChanges = mMonthPager.getCurrentItem() != position;
        mMonthPager.setCurrentItem(position, false);
        mWeekPager.setCurrentItem(mWeekPager.positionOf(selected), false);
        mSelecting = false;
        update();
        if (mDelegate.mCalendarSelectListener != null) {
            mDelegate.mCalendarSelectListener.onCalendarSelect(selected, isClick);
        }
        if (pageChanges && mDelegate.mViewLoadListener != null) {
            mDelegate.mViewLoadListener.onMonthLoad(mDelegate.yearOf(position), mDelegate.monthOf(position));
        }
    }

    /** A swipe to another month selects today when it is in that period, else the period's first day. */
    private void onMonthPageSelected(int position) {
        if (mSelecting) {
            return;
        }
        Calendar target = null;
        for (Calendar c : mDelegate.getMonthTable(position)) {
            if (!c.isCurrentMonth()) continue;
            if (c.equals(mDelegate.mCurrentDate)) {
                target = c;
                break;
            }
            if (target == null) target = c;
        }
        if (target == null) {
            return;
        }
        mDelegate.mSelectedCalendar = target;
        mWeekPager.setCurrentItem(mWeekPager.positionOf(target), false);
        update();
        if (mDelegate.mCalendarSelectListener != null) {
            mDelegate.mCalendarSelectListener.onCalendarSelect(target, false);
        }
        if (mDelegate.mViewLoadListener != null) {
            mDelegate.mViewLoadListener.onMonthLoad(mDelegate.yearOf(position), mDelegate.monthOf(position));
        }
    }

    /** A swipe to another week keeps the weekday of the selection. */
    private void onWeekPageSelected(int position) {
        if (mSelecting || !isWeekShown()) {
            return;
        }
        List<Calendar> week = mWeekPager.getWeek(position);
        for (int i = 0; i < week.size(); i++) {
            if (week.get(i).equals(mDelegate.mSelectedCalendar)) {
                return;
            }
        }
        java.util.Calendar sel = CalendarUtil2.INSTANCE.convert(mDelegate.mSelectedCalendar);
        sel.set(java.util.Calendar.DAY_OF_MONTH, mDelegate.mSelectedCalendar.getDay());
        int dow = sel.get(java.util.Calendar.DAY_OF_WEEK);
        int index = (dow - mDelegate.weekStart + 7) % 7;
        Calendar target = week.get(index);
        mDelegate.mSelectedCalendar = target;
        mSelecting = true;
        mMonthPager.setCurrentItem(mDelegate.positionOf(target), false);
        mSelecting = false;
        update();
        if (mDelegate.mCalendarSelectListener != null) {
            mDelegate.mCalendarSelectListener.onCalendarSelect(target, false);
        }
        if (mDelegate.mViewLoadListener != null) {
            mDelegate.mViewLoadListener.onWeekLoad(week);
        }
    }

    public void update() {
        mMonthPager.updateViews();
        mWeekPager.updateViews();
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (mMonthPager != null) mMonthPager.invalidate();
        if (mWeekPager != null) mWeekPager.invalidate();
    }

    private static void drawPlainDay(Canvas canvas, Calendar calendar, int x, int y, int w, int h, boolean isSelected) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h / 3f);
        if (isSelected) {
            paint.setColor(0x336186FF);
            canvas.drawCircle(x + w / 2f, y + h / 2f, Math.min(w, h) / 2.5f, paint);
        }
        paint.setColor(calendar.isCurrentMonth() ? (calendar.isCurrentDay() ? Color.RED : Color.BLACK) : Color.LTGRAY);
        canvas.drawText(String.valueOf(calendar.getDay()), x + w / 2f, y + h / 2f + paint.getTextSize() / 3f, paint);
    }

    private static final class PlainMonthView extends MonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            drawPlainDay(canvas, calendar, x, y, mItemWidth, mItemHeight, isSelected);
        }
    }

    private static final class PlainWeekView extends WeekView {
        PlainWeekView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            drawPlainDay(canvas, calendar, x, 0, mItemWidth, mItemHeight, isSelected);
        }
    }

    public interface OnCalendarSelectListener {
        /** A day outside the calendar's range was asked for. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected, by a tap (isClick) or by the code / a page change. */
        void onCalendarSelect(Calendar calendar, boolean isClick);

        /** The month pager came to rest on another month. */
        void onMonthChangeIDLE();
    }

    public interface OnViewLoadListener {
        /** Another month period (year, 1-based month) is shown. */
        void onMonthLoad(int year, int month);

        /** Another week is shown. */
        void onWeekLoad(List<Calendar> calendars);
    }
}

// Stand-in for CalendarView's CalendarViewDelegate: the state a CalendarView shares with its pages and with
// CalendarUtil2 (range, week start, month start day, selected and current day, scheme map, month tables, listeners).
package com.haibin.calendarview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CalendarViewDelegate {
    public int minYear = 1971;
    public int minYearMonth = 1;
    public int maxYear = 2100;
    public int maxYearMonth = 12;
    /** First day of the week, as java.util.Calendar.SUNDAY / MONDAY / SATURDAY. */
    public int weekStart = java.util.Calendar.SUNDAY;
    /** Day of the month a month period starts on. */
    public int startDay = 1;
    /** 0: every month page shows six rows; otherwise only the rows the period needs. */
    public int monthViewShowMode = 0;
    public int calendarItemHeight;
    public Calendar mSelectedCalendar;
    public Calendar mCurrentDate;
    public Map<String, Calendar> mSchemeDatesMap = new HashMap<>();
    Class<?> monthViewClass;
    Class<?> weekViewClass;
    CalendarView.OnCalendarSelectListener mCalendarSelectListener;
    CalendarView.OnViewLoadListener mViewLoadListener;
    private final Map<Integer, List<Calendar>> monthTables = new HashMap<>();

    CalendarViewDelegate() {
        updateCurrentDay();
    }

    /** Sets today; true when the day changed. */
    boolean updateCurrentDay() {
        Calendar today = CalendarUtil2.INSTANCE.convert(java.util.Calendar.getInstance());
        today.setDay(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        boolean changed = !today.equals(mCurrentDate);
        mCurrentDate = today;
        if (changed) {
            monthTables.clear();
        }
        return changed;
    }

    int getMonthCount() {
        return (maxYear - minYear) * 12 + maxYearMonth - minYearMonth + 1;
    }

    int yearOf(int position) {
        return minYear + (minYearMonth - 1 + position) / 12;
    }

    int monthOf(int position) {
        return (minYearMonth - 1 + position) % 12 + 1;
    }

    /** Page of the month period holding the day. */
    int positionOf(Calendar calendar) {
        return CalendarUtil2.INSTANCE.getPosition(calendar, minYear, minYearMonth, startDay);
    }

    /** The 42 days of a page (the same objects every time, so schemes set on them stay), with schemes applied. */
    List<Calendar> getMonthTable(int position) {
        List<Calendar> table = monthTables.get(position);
        if (table == null) {
            table = CalendarUtil2.INSTANCE.getMonthTable(yearOf(position), monthOf(position), mCurrentDate, weekStart, startDay);
            for (Calendar c : table) {
                Calendar scheme = mSchemeDatesMap.get(c.toString());
                if (scheme != null && c.isCurrentMonth()) {
                    c.setScheme(scheme.getScheme());
                }
            }
            monthTables.put(position, table);
        }
        return table;
    }

    /** Number of rows a month page draws. */
    int getLineCount(int position) {
        if (monthViewShowMode == 0) {
            return 6;
        }
        return CalendarUtil2.INSTANCE.getMonthViewLine(yearOf(position), monthOf(position), weekStart, monthViewShowMode, startDay);
    }

    /** The day of the tables equal to the given day (holding its flags and scheme), or the day itself. */
    Calendar find(Calendar day) {
        int position = positionOf(day);
        if (position < 0 || position >= getMonthCount()) {
            return day;
        }
        for (Calendar c : getMonthTable(position)) {
            if (c.equals(day) && c.isCurrentMonth()) {
                return c;
            }
        }
        return day;
    }

    void clearTables() {
        monthTables.clear();
    }

    /** Re-applies the scheme map to all built days: a day missing from the map loses its scheme. */
    void applySchemes() {
        for (List<Calendar> table : monthTables.values()) {
            for (Calendar c : table) {
                Calendar scheme = mSchemeDatesMap.get(c.toString());
                if (scheme == null || !c.isCurrentMonth()) {
                    if (c.isCurrentMonth()) {
                        c.setScheme(null);
                    }
                } else if (scheme != c) {
                    c.setScheme(scheme.getScheme());
                }
            }
        }
    }
}

/*
 * Builds monthly billing periods around a reconciliation day (beginDay) as "yyyyMMddHHmmss"
 * strings. getYearAllMonth gives each month's start at 00:00:00, with the day clamped to that
 * month's length. getMonthLimit turns one start into a [start, end] pair ending at 23:59:59 on the
 * reconciliation day of the next month. getYearAllMonthLimit chains twelve of these, passing each
 * period's end into the next call. Dates use the default time zone.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历帮助类
 */
public final class DuckCalendarHelper {

    // 1天对应的毫秒值
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * 设置Calendar最大天数
     * @param calendar Calendar
     * @param maxDay 要设置的最大天数
     */
    public static void setMaxDay(Calendar calendar, int maxDay) {
        // Clamps to the month's length, so maxDay 31 sets the 30th in April and the 28th in a
        // non-leap February.
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxDay > daysInMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, daysInMonth);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, maxDay);
        }
    }

    /**
     * 格式化时间
     * @param calendar Calendar
     * @param isStart 是否是开始时间（开始时间格式化成00:00:00，结束时间格式化成23:59:59）
     * @return 时间字符串
     */
    private static String formatDayTime(Calendar calendar, boolean isStart) {

        // Works on a clone so the caller's Calendar keeps its time. Starts are midnight and ends
        // are 23:59:59.999, though the pattern prints only to seconds.
        Calendar c = (Calendar) calendar.clone();
        if (isStart) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            return sdf.format(c.getTime());

        } else {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            return sdf.format(c.getTime());
        }
    }

    /**
     * 获取月份的时间段，给定上个月的时间限制和月份开始时间
     * @param preMonthLimitEnd 上个月的时间限制的结束时间
     * @param begin 对账日期
     * @param beginDay 对账日期天数
     * @return 新月份的时间限制段
     */
    public static String[] getMonthLimit(String preMonthLimitEnd, String begin, int beginDay) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        try {
            // An unparsable begin yields two empty strings.
            date = sdf.parse(begin);
            c.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"",""};
        }

        // If the previous period ended on begin's calendar day (first eight digits, yyyyMMdd), the
        // start moves to 00:00:00 of the next day so neighbouring periods do not share a day. For
        // example, previous end 20230210235959 and begin 20230210000000 give begin 20230211000000.
        // c keeps the original day, so the end below is computed from it.
        if (!TextUtils.isEmpty(preMonthLimitEnd) && preMonthLimitEnd.substring(0, 8).equalsIgnoreCase(begin.substring(0, 8))) {
            Calendar c2 = (Calendar) c.clone();
            long pre = c.getTimeInMillis();
            c2.setTimeInMillis(pre + ONE_DAY);
            begin = formatDayTime(c2, true);
        }

        int day = c.get(Calendar.DAY_OF_MONTH);
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day before beginDay belongs to the period that began in the previous month, unless it
        // is the month's last day, which is a clamped reconciliation day. For example, the 5th
        // with beginDay 10 starts on the 10th of the previous month.
        if (beginDay > day && day != daysInMonth) {
            c.add(Calendar.MONTH, -1);
        }
        setMaxDay(c, beginDay);
        String startDay = formatDayTime(c, true);

        // The end is the reconciliation day of the following month at 23:59:59, but a 31st is
        // moved back to the 30th.
        c.add(Calendar.MONTH, 1);
        setMaxDay(c, beginDay);
        // Example: a February 28 start with beginDay 31 moves to March 28, is raised to March 31
        // by setMaxDay, then is cut to March 30.
        if (c.get(Calendar.DAY_OF_MONTH) == 31) {
            // 强行设为30号
            c.set(Calendar.DAY_OF_MONTH, 30);
        }
        String endDay = formatDayTime(c, false);
        // Without a previous end the start is startDay. In a chain the start is the given begin,
        // moved a day forward if it touched the previous end, and startDay is not used.
        return new String[]{TextUtils.isEmpty(preMonthLimitEnd) ? startDay : begin, endDay};
    }

    /**
     * 获取指定年度的全年12个月数组
     * @param year 年份
     * @param beginDay 对账日，每月对账日
     * @return 12个月
     */
    public static String[] getYearAllMonth(int year, int beginDay) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String[] months = new String[12];
        // Starts at January 1, 00:00:00.000; month index 0 is January.
        c.set(year, 0, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < months.length; i++) {
            // The next add starts from the clamped day and setMaxDay raises it again, so beginDay
            // 31 gives Jan 31, Feb 28, Mar 31, Apr 30.
            setMaxDay(c, beginDay);
            months[i] = sdf.format(c.getTime());
            c.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * 获取指定年度的月度限定时间段数组，传入对账日天数
     * @param year 年度
     * @param beginDay 对账日天数
     * @return 月度限定时间段数组
     */
    public static String[][] getYearAllMonthLimit(int year, int beginDay) {

        String[] months = getYearAllMonth(year, beginDay);
        List<String[]> list = new ArrayList<>();

        String lastMonthLimitEnd = "";
        String startTime;
        for (String month : months) {
            startTime = month;
            // Each period's end feeds the next call. For beginDay 10 the first two periods are
            // 20230110000000 to 20230210235959 and 20230211000000 to 20230310235959.
            String[] monthLimit = getMonthLimit(lastMonthLimitEnd, startTime, beginDay);
            lastMonthLimitEnd = monthLimit[1];
            list.add(monthLimit);
        }
        return list.toArray(new String[][]{});
    }
}

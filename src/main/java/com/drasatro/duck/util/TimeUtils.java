/*
 * Formats and parses dates around the storage form yyyyMMddHHmmss. Every pattern getter goes
 * through getSafeDateFormat, which hands out a SimpleDateFormat cached per thread and per pattern,
 * so a returned formatter belongs to the calling thread. Conversions read storage text through
 * string2Date. On bad input, format returns empty text, string2Date returns null and getCalendar
 * returns the current time. getYear, getMonth and getDay instead cut fixed character ranges out of
 * the string.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 时间工具：应用内时间统一以存储格式 yyyyMMddHHmmss 的字符串保存
 */
public class TimeUtils {
    /**
     * SimpleDateFormat 不是线程安全的，按线程、按格式各缓存一个
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> SDF_THREAD_LOCAL =
            new ThreadLocal<Map<String, SimpleDateFormat>>() {
                @Override
                protected Map<String, SimpleDateFormat> initialValue() {
                    // Each thread starts with its own empty map, so formatters are created lazily,
                    // the first time that thread uses a pattern.
                    return new HashMap<>();
                }
            };

    public static SimpleDateFormat getSafeDateFormat(String pattern) {
        Map<String, SimpleDateFormat> sdfMap = SDF_THREAD_LOCAL.get();
        SimpleDateFormat simpleDateFormat = sdfMap.get(pattern);
        // A miss builds and stores a formatter; later calls with the same pattern on this thread
        // get that same instance, including any time zone or leniency change a caller made to it.
        if (simpleDateFormat == null) {
            // The default Locale is read only when the formatter is first built, so a later locale
            // change does not affect formatters already cached on a thread.
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            sdfMap.put(pattern, simpleDateFormat);
        }
        return simpleDateFormat;
    }

    /**
     * 存储格式 20200101235959
     */
    public static SimpleDateFormat getStorageFormat() {
        return getSafeDateFormat("yyyyMMddHHmmss");
    }

    /**
     * 20200101
     */
    public static SimpleDateFormat getyyyyMMddFormat() {
        return getSafeDateFormat("yyyyMMdd");
    }

    /**
     * 日历（小部件）使用的日期格式 20200101，与 getYear/getMonth/getDay 的截取位置一致
     */
    public static SimpleDateFormat getCalendarFormat() {
        // Uses the same pattern string as getyyyyMMddFormat, so on one thread both return the same
        // cached instance.
        return getSafeDateFormat("yyyyMMdd");
    }

    /**
     * 235959
     */
    public static SimpleDateFormat getHHmmssStorageFormat() {
        return getSafeDateFormat("HHmmss");
    }

    /**
     * 2020-01-01 23:59:59
     */
    public static SimpleDateFormat getDefaultFormat() {
        return getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 2020-01-01 23:59:59
     */
    public static SimpleDateFormat getDefaultTimeFormat() {
        // Uses the same pattern as getDefaultFormat, so both share one cached instance per thread.
        return getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 2020-01-01 23:59
     */
    public static SimpleDateFormat getDefaultTime2Format() {
        return getSafeDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * 2020-01-01
     */
    public static SimpleDateFormat getSqliteFormat() {
        return getSafeDateFormat("yyyy-MM-dd");
    }

    /**
     * 2020/01/01
     */
    public static SimpleDateFormat getSlashYearMonthDayFormat() {
        return getSafeDateFormat("yyyy/MM/dd");
    }

    /**
     * 2020/01/01 23:59
     */
    public static SimpleDateFormat getSlashYearMonthDayTimeFormat() {
        return getSafeDateFormat("yyyy/MM/dd HH:mm");
    }

    /**
     * 01/01
     */
    public static SimpleDateFormat getSlashMonthDayFormat() {
        return getSafeDateFormat("MM/dd");
    }

    /**
     * 2020年01月01日
     */
    public static SimpleDateFormat getCHYearMonthDayFormat() {
        return getSafeDateFormat("yyyy年MM月dd日");
    }

    /**
     * 2020年01月
     */
    public static SimpleDateFormat getCHYearMonthFormat() {
        return getSafeDateFormat("yyyy年MM月");
    }

    /**
     * 01月
     */
    public static SimpleDateFormat getCHMonthFormat() {
        return getSafeDateFormat("MM月");
    }

    /**
     * 01月01日
     */
    public static SimpleDateFormat getMonthDayFormat() {
        return getSafeDateFormat("MM月dd日");
    }

    /**
     * 01
     */
    public static SimpleDateFormat getMMFormat() {
        return getSafeDateFormat("MM");
    }

    /**
     * 01
     */
    public static SimpleDateFormat getddFormat() {
        return getSafeDateFormat("dd");
    }

    /**
     * 23:59
     */
    public static SimpleDateFormat getHHmmFormat() {
        return getSafeDateFormat("HH:mm");
    }

    /**
     * 23:59:59
     */
    public static SimpleDateFormat getHHmmssFormat() {
        return getSafeDateFormat("HH:mm:ss");
    }

    /**
     * 当前本地时间，存储格式
     */
    public static String getCurrentTime() {
        return getStorageFormat().format(new Date());
    }

    /**
     * 当前本地时间前后偏移 day 天，存储格式；-1 为昨天此刻
     */
    public static String getCurrentTime(int day) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_MONTH addition rolls across month and year boundaries: at 20200101120000 with day
        // -1 the result is 20191231120000.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return getStorageFormat().format(calendar.getTime());
    }

    /**
     * 存储格式时间转为 sdf 格式；空串或无法解析时返回空串
     */
    public static String format(String time, SimpleDateFormat sdf) {
        // The input is always read with the storage format; sdf only shapes the output, so
        // 20200101235959 with getHHmmFormat gives 23:59.
        Date date = string2Date(time, getStorageFormat());
        if (date == null) {
            return "";
        }
        return sdf.format(date);
    }

    public static String date2String(Date date, SimpleDateFormat sdf) {
        return sdf.format(date);
    }

    public static String millis2String(long millis, SimpleDateFormat sdf) {
        // millis counts milliseconds since the epoch and is rendered in the formatter's time zone.
        return sdf.format(new Date(millis));
    }

    /**
     * 无法解析时返回 null
     */
    public static Date string2Date(String time, SimpleDateFormat sdf) {
        // Null and empty text return null before any parsing.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            // A parse failure prints a stack trace and returns null; format and getCalendar turn
            // that null into their own fallback.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 存储格式时间转为 Calendar；无法解析时为当前时间
     */
    public static Calendar getCalendar(String time) {
        // The Calendar starts at the current instant, so input that cannot be parsed leaves it at
        // now instead of failing.
        Calendar calendar = Calendar.getInstance();
        Date date = string2Date(time, getStorageFormat());
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * time1 - time2 的时间差，以 unit 毫秒为单位（86400000 为天），不足一个单位的部分舍去
     */
    public static long getTimeSpan(String time1, String time2, SimpleDateFormat sdf, int unit) {
        Date date1 = string2Date(time1, sdf);
        Date date2 = string2Date(time2, sdf);
        // If either side cannot be parsed the span is 0, which looks the same as two equal times.
        if (date1 == null || date2 == null) {
            return 0;
        }
        // Long division truncates toward zero: a 36 hour difference with unit 86400000 gives 1,
        // and -36 hours gives -1.
        return (date1.getTime() - date2.getTime()) / unit;
    }

    /**
     * 从 start 所在月到 end 所在月相隔的月数（同月为 0）
     */
    public static int getMonthSpan(String start, String end) {
        // Only the year and month fields count: start 20200131… and end 20200201… give 1, and an
        // end before the start gives a negative count.
        return (getYear(end) - getYear(start)) * 12 + getMonth(end) - getMonth(start);
    }

    /**
     * 存储格式时间的年
     */
    public static int getYear(String time) {
        // Fixed offsets of the storage format are used: characters 0-3 are the year, 4-5 the
        // month, 6-7 the day, so 20200315… gives 2020, 3 and 15. Shorter text throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
        return Integer.parseInt(time.substring(0, 4));
    }

    /**
     * 存储格式时间的月（1-12）
     */
    public static int getMonth(String time) {
        return Integer.parseInt(time.substring(4, 6));
    }

    /**
     * 存储格式时间的日
     */
    public static int getDay(String time) {
        return Integer.parseInt(time.substring(6, 8));
    }
}

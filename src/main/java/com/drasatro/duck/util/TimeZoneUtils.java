/*
 * Converts date-time strings between the device's local zone and UTC, gives the current UTC time
 * as a 14-digit stamp, and tests whether two dates or two millisecond timestamps fall on the same
 * local day. Formats come from TimeUtils.getStorageFormat and the helpers in DateExtKt. A failed
 * parse returns an empty string.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneUtils {
    private static final String TAG = "TimeZoneUtils";

    /**
     * 本地时间转为UTC时间
     *
     * @param localTime 存储格式的本地时间
     */
    public static String localToUTC(String localTime) {
        if (TextUtils.isEmpty(localTime)) {
            return "";
        }

        Date myDate = null;
        try {
            myDate = TimeUtils.getStorageFormat().parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        long time = myDate.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        // Subtracts the zone and daylight offsets in effect at that instant, then formats with the
        // same formatter, so the output shows the UTC wall-clock time; in a UTC+8 zone, 12:00
        // becomes 04:00.
        cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return TimeUtils.getStorageFormat().format(cal.getTime());
    }

    /**
     * UTC时间转为本地时间
     *
     * @param utcTime 存储格式的UTC时间
     */
    public static String utcToLocal(String utcTime, SimpleDateFormat sdf) {
        //对原有的时间对象进行复制一个新的
        SimpleDateFormat utcFormater = new SimpleDateFormat(sdf.toPattern());
        // The input is read in the storage pattern as UTC, then formatted with a copy of sdf's
        // pattern set to the default zone, so the caller's formatter keeps its own zone.
        SimpleDateFormat fmt = new SimpleDateFormat(TimeUtils.getStorageFormat().toPattern());
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date gpsUTCDate = null;
        try {
            gpsUTCDate = fmt.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        //对其设置为系统默认时区
        utcFormater.setTimeZone(TimeZone.getDefault());
        //输入转化后的本地时间
        return utcFormater.format(gpsUTCDate.getTime());
    }

    //UTC时间转为本地模式
    public static String utcToLocal(String utcTime) {
        return DateExtKt.utcToLocal(utcTime);
    }

    /**
     * Shared formatter that the static block fixes to GMT, so getCurrentUTCTime does not depend on
     * the device zone.
     */
    static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");

    static {
        fmt.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
    }

    public static String getCurrentUTCTime() {
        return fmt.format(new Date());
    }

    public static boolean isSameDay(String date1, String date2) {
        if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
            return false;
        }

        return DateExtKt.isSameDay(DateExtKt.local(date1), DateExtKt.local(date2));
    }

    /**
     * 判断两个时间戳是否为同一天
     */
    public static boolean isSameDayOfMillis(final long time1, final long time2) {
        // The interval check rules out pairs a day or more apart before comparing local day
        // numbers. toDay adds the local offset before dividing, so at UTC+8 an instant at 20:00
        // UTC counts as the next local day.
        long interval = time1 - time2;
        return interval < DateExtKt.ONE_DAY && interval > -DateExtKt.ONE_DAY && toDay(time1) == toDay(time2);
    }

    private static long toDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / DateExtKt.ONE_DAY;
    }
}

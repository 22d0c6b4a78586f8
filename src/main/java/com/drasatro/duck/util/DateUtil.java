package com.drasatro.duck.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，时间为存储格式 yyyyMMddHHmmss
 */
public class DateUtil {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] WEEKS2 = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 当天开始：yyyyMMdd000000
     */
    public static String getDayMinTime(String time) {
        return time.substring(0, 8) + "000000";
    }

    /**
     * 当天结束：yyyyMMdd235959
     */
    public static String getDayMaxTime(String time) {
        return time.substring(0, 8) + "235959";
    }

    /**
     * 当前月份 1-12
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 当前是本月第几天
     */
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否同一天（比较年月日）
     */
    public static boolean isSameDay(String time1, String time2) {
        return time1.substring(0, 8).equals(time2.substring(0, 8));
    }

    /**
     * 周几，如：周一
     */
    public static String getWeek(String time) {
        return WEEKS[TimeUtils.getCalendar(time).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 星期几，如：星期一
     */
    public static String getWeek2(Calendar calendar) {
        return WEEKS2[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeek2(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getWeek2(calendar);
    }
}

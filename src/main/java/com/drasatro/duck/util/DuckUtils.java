/*
 * Date and billing-period helpers, two small account caches kept in preferences, and a signature
 * fingerprint. Several period methods take a billing cycle day and clamp it to a month's last day
 * when the month is shorter. Dates are written with TimeUtils' storage format and compared through
 * DateUtil. saveDefaultAccount, saveIncomeDefaultAccount and getCurrentSelectedAccount share one
 * text encoding in SPUtils: "name:balance" entries joined by "#". Some period lookups are passed
 * straight to DuckDateHelper.
 */
package com.drasatro.duck.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drasatro.duck.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

public class DuckUtils {
    private static final String TAG = "DuckUtils";

    public static void load() {
    }

    /**
     * 获取当前所属的月份，当前日小于周期起始日时算作上个月
     * @param billingCycle  周期起始日
     * @return
     */
    public static int getCurrentMonth(int billingCycle) {
        int month = DateUtil.getCurrentMonth();
        int day = DateUtil.getCurrentDay();
        // If the billing day has not come yet this month, the period still belongs to the previous
        // month; e.g. on the 3rd with cycle 10, month 4 becomes 3.
        if (day < billingCycle) {
            month--;
        }
        // A January result of 0 wraps to 12; only the month is returned, so no year is adjusted
        // here.
        return month == 0 ? 12 : month;
    }

    /**
     * 获取两个日期之间的日期列表包括开始日期和结束日期
     * @param start
     * @param end
     * @return
     */
    public static String[] getLimitDays(String start, String end){
        // The calendar is built from start before the order check. The check compares raw strings,
        // so both must use the storage format for text order to match date order. Start after end
        // returns null, and equal dates give a one-element array.
        Calendar calendar = TimeUtils.getCalendar(start);
        if (start.compareTo(end)>0){
            return null;
        }

        String temp;
        ArrayList<String> date = new ArrayList<>();
        // Each pass formats the current day, advances one day, then records the formatted day; the
        // loop ends once the recorded day is the end day, so both ends are included. E.g. from the
        // 28th of a 30-day month to the 2nd of the next gives five entries.
        do {
            temp = TimeUtils.getStorageFormat().format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date.add(temp);
        } while (!DateUtil.isSameDay(temp,end));
        return date.toArray(new String[]{});
    }
    /**
     * 获取指定年份每个月的周期起始日期，月份天数不足时取当月最后一天
     * @param year
     * @param billingCycle
     * @return
     */
    public static String[] getLimitMonths(int year, int billingCycle){
        String[] date = new String[12];
        Calendar calendar = Calendar.getInstance();
        // Starts at midnight on January 1 of the given year. Each pass sets the day explicitly
        // before moving a month ahead, so a day clamped in a short month does not carry into the
        // next one.
        calendar.set(year, Calendar.JANUARY,1,0, 0, 0);

        for (int i=0; i<12; i++) {
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Cycle days past the month's length fall back to its last day; e.g. cycle 31 yields
            // February 28 or 29 and April 30.
            if (billingCycle > maxDay) {
                calendar.set(Calendar.DAY_OF_MONTH, maxDay);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, billingCycle);
            }
            date[i] = TimeUtils.getStorageFormat().format(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            TLog.e(TAG, "date[i]:" + date[i]);
        }
        return date;
    }

    /**
     * @param anyMonthStartTime
     * @param billingCycle
     * @return
     */
    public static String[] getMonthLimit(String anyMonthStartTime, int billingCycle){
        // Delegates unchanged to DuckDateHelper; the overloads take either a date string or a year
        // and month.
        return DuckDateHelper.INSTANCE.getMonthLimit(anyMonthStartTime, billingCycle);
    }


    /**
     * @param billingYear
     * @param billingMonth
     * @param billingCycle
     * @return
     */
    public static String[] getMonthLimit(int billingYear, int billingMonth, int billingCycle){
        return DuckDateHelper.INSTANCE.getMonthLimit(billingYear, billingMonth, billingCycle);
    }

    /**
     * @param billingYear
     * @param billingCycle
     * @return
     */
    public static String[] getYearLimit(int billingYear, int billingCycle){
        return DuckDateHelper.INSTANCE.getYearLimit(billingYear, billingCycle);
    }

    /**
     * 获取预算年的起始日期
     *
     * @param billingYearStart
     * @param billingCycle
     * @return
     */
    public static String getBudgetYearStartDay(int billingYearStart, int billingCycle) {
        // Works in the current year, with billingYearStart as a 1-based month. The day is pinned
        // to 6, so the comparison below only asks whether the cycle day falls after the 6th.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, billingYearStart - 1);
        cal.set(Calendar.DAY_OF_MONTH, 6);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // A cycle day after the 6th moves the start back one month. E.g. billingYearStart 3 with
        // cycle 10 gives February 10, while cycle 5 stays on March 5.
        if (day < billingCycle) {
            cal.add(Calendar.MONTH, -1);
        }
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //存在最大天小于配置的周期，比如billingCycle 是30号，但在2月份只有28号，所以重新设置
        if (billingCycle > maxDay) {
            cal.set(Calendar.DAY_OF_MONTH, maxDay);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, billingCycle);
        }
        // Keeps the first eight characters of the storage-format string and appends "000000" in
        // place of the rest.
        return TimeUtils.getStorageFormat().format(cal.getTime()).substring(0, 8) + "000000";
    }

    /**
     * 获取指定年的每月的计算时间范围
     * @param year
     * @param start 周期起始日
     * @return  左边是每月的起止时间，右边是每月的起始时间
     */

    public static Pair<List<String[]>, List<String>> getYearAllMonthDateSpan(int year, final int start) {
        // spans holds a [start, end] pair for each month and ens holds the start strings alone.
        // Both grow in month order, so index i-2 in spans is the previous month.
        final List<String[]> spans = new ArrayList<>();
        final List<String> ens = new ArrayList<>();
        for (int i = Calendar.JANUARY + 1; i <= Calendar.DECEMBER + 1; i++) {
            Calendar cal = Calendar.getInstance();
            // i runs from 1 to 12. Setting day 0 of zero-based month i makes the lenient calendar
            // roll back to the last day of the month before, which is month i in 1-based terms of
            // this year; that month's length then clamps the start day. E.g. 2023 with start 31: i
            // = 2 lands on February 28, so February's period starts on February 28.
            cal.set(year, i, 0, 0, 0, 0);
            int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (start > maxDay) {
                cal.set(Calendar.DAY_OF_MONTH, maxDay);
            } else {
                cal.set(Calendar.DAY_OF_MONTH, start);
            }

            // Despite its name, endDate is this month's period start. It opens span and is listed
            // in ens, while span's end stays empty until the next month is known.
            final String endDate = TimeUtils.millis2String(cal.getTimeInMillis(), TimeUtils.getStorageFormat());
            final String[] span = new String[]{endDate, ""};
            ens.add(endDate);
            TLog.e(TAG, "actualMaximum");
            // From February on, the previous month's span is closed one second before this month's
            // start; in the example above, January ends at February 27 23:59:59.
            if (i > Calendar.JANUARY + 1) {
                final String[] lastSpan = spans.get(i - 2);
                cal.add(Calendar.SECOND, -1);
                final String lastEndDate = TimeUtils.millis2String(cal.getTimeInMillis(), TimeUtils.getStorageFormat());
                lastSpan[1] = lastEndDate;
            }
            spans.add(span);
        }

        // December has no following pass, so the last span's end is filled in by a separate
        // calendar step after the loop.
        Calendar cal = Calendar.getInstance();
        cal.set(year + 1, 0, 0, 0, 0, 0);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (start > maxDay) {
            cal.set(Calendar.DAY_OF_MONTH, maxDay);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, start);
        }
        cal.add(Calendar.SECOND, -1);
        final String lastEndDate = TimeUtils.millis2String(cal.getTimeInMillis(), TimeUtils.getStorageFormat());
        spans.get(spans.size() - 1)[1] = lastEndDate;
        return new Pair<List<String[]>, List<String>>(spans, ens);
    }

    /**
     * 获取年预算的每月的计算时间范围
     * @param year
     * @param start 周期起始日
     * @return  左边是每月的起止时间，右边是每月的起始时间
     */

    public static Pair<List<String[]>, List<String>> getYearAllMonthDateSpan2(int year, final int start) {
        final List<String[]> spans = new ArrayList<>();
        final List<String> ens = new ArrayList<>();
        // Reads today's date to decide which periods a budget year covers. The result holds either
        // the twelve months from getYearAllMonthDateSpan or just two of them.
        Calendar cal = Calendar.getInstance();
        final int currYear = cal.get(Calendar.YEAR);
        final int currentMonth = cal.get(Calendar.MONTH) + 1;
        final int currentDay = cal.get(Calendar.DATE);
        // Early January, before the cycle day, still belongs to the previous budget year whatever
        // year is passed, so the previous year's full spans are returned.
        if (currentMonth == 1 && currentDay < start) {
            return getYearAllMonthDateSpan(year - 1, start);
        } else {
            if (year == currYear) {
                if (currentMonth == 1) {
                    if (currentDay < start) {
                        return getYearAllMonthDateSpan(year - 1, start);
                    } else {
                        // In January on or after the cycle day, for the current year, only two
                        // periods come back: the previous year's last span and this year's first,
                        // with their matching starts in ens.
                        final Pair<List<String[]>, List<String>> yearAllMonthDateSpan1 = getYearAllMonthDateSpan(year - 1, start);
                        final Pair<List<String[]>, List<String>> yearAllMonthDateSpan2 = getYearAllMonthDateSpan(year, start);
                        spans.add(yearAllMonthDateSpan1.getFirst().get(yearAllMonthDateSpan1.getFirst().size() - 1));
                        spans.add(yearAllMonthDateSpan2.getFirst().get(0));
                        ens.add(yearAllMonthDateSpan1.getSecond().get(yearAllMonthDateSpan1.getSecond().size() - 1));
                        ens.add(yearAllMonthDateSpan2.getSecond().get(0));
                        return new Pair<List<String[]>, List<String>>(spans, ens);
                    }
                } else if (currentMonth == 2) {
                    // In February before the cycle day of the current year, the same two periods
                    // are returned. On or after that day, in any later month, or for another year,
                    // all twelve come back.
                    if (currentDay < start) {
                        final Pair<List<String[]>, List<String>> yearAllMonthDateSpan1 = getYearAllMonthDateSpan(year - 1, start);
                        final Pair<List<String[]>, List<String>> yearAllMonthDateSpan2 = getYearAllMonthDateSpan(year, start);
                        spans.add(yearAllMonthDateSpan1.getFirst().get(yearAllMonthDateSpan1.getFirst().size() - 1));
                        spans.add(yearAllMonthDateSpan2.getFirst().get(0));
                        ens.add(yearAllMonthDateSpan1.getSecond().get(yearAllMonthDateSpan1.getSecond().size() - 1));
                        ens.add(yearAllMonthDateSpan2.getSecond().get(0));
                        return new Pair<List<String[]>, List<String>>(spans, ens);
                    } else {
                        return getYearAllMonthDateSpan(year, start);
                    }
                }
                return getYearAllMonthDateSpan(year, start);
            }
            return getYearAllMonthDateSpan(year, start);
        }
    }

    public static void saveDefaultAccount(String account, String balance) {
        // Names and balances must not contain ":" or "#", since those split the stored entries.
        String currentCapitalAccount = (String) SPUtils.get(App.getContext(), "current_capital_account", "");
        boolean hasAdded = false;
        List<String[]> split = new ArrayList<>();
        if (!TextUtils.isEmpty(currentCapitalAccount)) {
            String[] sp = currentCapitalAccount.split("#");
            for (String s : sp) {
                String[] sp2 = s.split(":");
                // A matching entry takes the new balance and is kept only if that balance is
                // non-empty, so an empty balance deletes it. Other entries keep their order.
                if (sp2[0].equals(account)) {
                    hasAdded = true;
                    sp2[1] = balance;
                    if (!TextUtils.isEmpty(balance)) {
                        split.add(sp2);
                    }
                } else {
                    split.add(sp2);
                }
            }
        }

        // An unknown account is appended at the end unless its balance is empty. E.g. with
        // "A:10#B:5" stored, saving B with "" leaves "A:10", and saving C with "3" gives
        // "A:10#B:5#C:3".
        if (!hasAdded && !TextUtils.isEmpty(balance)) {
            split.add(new String[]{account, balance});
        }

        StringBuilder sb = new StringBuilder();
        int size = split.size();
        // Rejoins the entries with "#" between them and none at the end; an empty list stores an
        // empty string.
        for (int i = 0; i < size; i++) {
            String[] spi = split.get(i);
            sb.append(spi[0]+":" + spi[1]);
            if (i != size - 1) {
                sb.append("#");
            }
        }
        TLog.e(TAG, "sb:" + sb.toString());
        SPUtils.put(App.getContext(), "current_capital_account", sb.toString());
    }



    public static String getCurrentSelectedAccount(String account) {
        String currentCapitalAccount = (String) SPUtils.get(App.getContext(), "current_capital_account", "");
        // The substring check skips parsing only when the name appears nowhere. The real match is
        // exact on the name field, and no match yields "".
        if (currentCapitalAccount.contains(account)) {
            String[] splits = currentCapitalAccount.split("#");
            for (String str : splits) {
                String[] accountSplit = str.split(":");
                if (accountSplit[0].equals(account)) {
                    return accountSplit[1];
                }
            }

        }
        return "";
    }


    /**
     * 保存上一次导入的收入账户和金额
     * @param account
     * @param balance
     */
    public static void saveIncomeDefaultAccount(String account, String balance) {
        // Same encoding and update rules as saveDefaultAccount, but under its own preference key,
        // so the two lists never mix.
        String currentCapitalAccount = (String) SPUtils.get(App.getContext(), "current_income_capital_account", "");
        boolean hasAdded = false;
        List<String[]> split = new ArrayList<>();
        if (!TextUtils.isEmpty(currentCapitalAccount)) {
            String[] sp = currentCapitalAccount.split("#");
            for (String s : sp) {
                String[] sp2 = s.split(":");
                if (sp2[0].equals(account)) {
                    hasAdded = true;
                    sp2[1] = balance;
                    if (!TextUtils.isEmpty(balance)) {
                        split.add(sp2);
                    }
                } else {
                    split.add(sp2);
                }
            }
        }

        if (!hasAdded && !TextUtils.isEmpty(balance)) {
            split.add(new String[]{account, balance});
        }

        StringBuilder sb = new StringBuilder();
        int size = split.size();
        for (int i = 0; i < size; i++) {
            String[] spi = split.get(i);
            sb.append(spi[0]+":" + spi[1]);
            if (i != size - 1) {
                sb.append("#");
            }
        }
        TLog.e(TAG, "sb:" + sb.toString());
        SPUtils.put(App.getContext(), "current_income_capital_account", sb.toString());
    }

    /**
     * 获取当前包签名的SHA1码
     * @return
     */
    public static String getSHA1() {
        try {
            PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert);

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<publicKey.length; i++) {
                // Each byte is masked to 0-255, written in upper-case hex padded to two digits and
                // followed by a colon; e.g. 0x0A becomes "0A:".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);

                if (appendString.length() == 1) {
                    hexString.append("0");
                }

                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();

            // Drops the trailing colon. Null is returned if the package lookup or the SHA1
            // algorithm lookup fails.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取格式化时间
     * @param dateString  存储格式的时间字符串
     * @return
     */
    public static String getDuckDate(String dateString) {
        String duckDate ;
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(Calendar.YEAR);
        String nowDate = TimeUtils.getStorageFormat().format(instance.getTime());
        // Today's and yesterday's strings are taken before instance is reused for the parsed date;
        // reordering these steps would compare against the wrong day.
        instance.add(Calendar.DATE,-1);
        String yesterdayDate = TimeUtils.getStorageFormat().format(instance.getTime());

        Date date = TimeUtils.string2Date(dateString, TimeUtils.getStorageFormat());
        instance.setTime(date);
        int year = instance.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        // Dates in the current year leave out the year by using the month-day format; other years
        // use the slash year-month-day format.
        if(year == currentYear){
             sb.append(TimeUtils.format(dateString, TimeUtils
                    .getMonthDayFormat()));
        }else{
            sb.append(TimeUtils.format(dateString, TimeUtils
                    .getSlashYearMonthDayFormat()));

        }

        sb.append(" ");
        // After a space comes the label: 今天 for today, 昨天 for yesterday, otherwise the weekday
        // from DateUtil.
        if (DateUtil.isSameDay(dateString, nowDate)) {
            sb.append("今天");
        } else if (DateUtil.isSameDay(dateString, yesterdayDate)) {
            sb.append("昨天");
        } else {
            sb.append(DateUtil.getWeek(dateString));
        }
        duckDate = sb.toString();
        return duckDate;
    }
}

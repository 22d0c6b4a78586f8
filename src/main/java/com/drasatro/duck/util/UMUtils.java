/*
 * Turns app values such as account types, import sources, reminder cycles, date spans, counts and
 * amounts into fixed Chinese labels or range buckets, and wraps the Umeng MobclickAgent calls that
 * report events and page visits. The mapping helpers are pure static functions that read no shared
 * state, except getIsVIPValue, which asks VIPHelper at call time. Each reporting wrapper first
 * writes a TLog line and then forwards to MobclickAgent with the application context taken from
 * App. MobclickAgent times a page between onPageStart and onPageEnd calls that carry the same
 * name, so each start needs a matching end.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.drasatro.duck.App;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.Cycle;
import com.drasatro.duck.data.model.Remind;
import com.drasatro.duck.feature.data.lead.platforms.PLead;
import com.drasatro.duck.helper.VIPHelper;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds only static helpers and no fields, so nothing is kept between calls.
 */
public class UMUtils {

    /**
     * 获取账户类型
     */
    public static String getCapitalType(CapitalAccount capitalAccount) {
        // Starts from the label for accounts not counted, which is returned for any type outside 1
        // to 6; types 5 and 6 share the debt label, so type 6 yields the same text as type 5.
        String content = "不计入账户";

        switch (capitalAccount.getType()) {
            case 1:
                content = "资产";
                break;
            case 2:
                content = "信用";
                break;
            case 3:
                content = "充值";
                break;
            case 4:
                content = "投资";
                break;
            case 5:
            case 6:
                content = "债务";
                break;
        }

        return content;
    }

    /**
     * 是否是会员
     */
    public static String getIsVIPValue() {
        // Reads VIP status through VIPHelper on every call, so the label reflects the state at the
        // moment the event value is built.
        return VIPHelper.isVIP() ? "会员" : "非会员";
    }

    /**
     * 支付宝 微信 等识别
     */
    public static String getPlatformValue(PLead PLead) {

        String content;

        // Maps each import source constant to its display label, and constants without a case fall
        // to the default unrecognised label; a null argument throws NullPointerException at the
        // switch itself.
        switch (PLead) {
            case SHAYU:
                content = "鲨鱼";
                break;
            case YIMU:
                content = "一木";
                break;
            case HAITUN:
                content = "海豚";
                break;
            case YIYU:
                content = "一羽";
                break;
            case DAODAO:
                content = "叨叨";
                break;
            case WANGYI:
                content = "网易";
                break;
            case ALIPAY_PC:
                content = "支付宝_PC";
                break;
            case ALIPAY_PHONE:
                content = "支付宝_手机";
                break;
            case WECHAT:
                content = "微信";
                break;
            case QIANJI:
                content = "钱迹";
                break;
            case TIMI:
                content = "timi";
                break;
            case SUISHOUJI:
                content = "随手记";
                break;
            case WACAI:
                content = "挖财";
                break;
            case DUCK_CSV:
                content = "记账鸭_CSV";
                break;
            case DUCK_MUBAN:
                content = "记账鸭_模板";
                break;
            case DUCK_XLSX:
                content = "记账鸭_XLSX";
                break;
            case YOUYU:
                content = "有鱼";
                break;

            default:
                content = "未识别";
                break;

        }

        return content;
    }

    /**
     * 上报事件
     */
    public static void onEvent(String um_key) {
        // Logs the key under the UM_MAI tag before reporting, and reports with the application
        // context from App instead of a caller's context, so any component can call it.
        TLog.e("UM_MAI", "key : " + um_key);
        MobclickAgent.onEvent(App.getContext(), um_key);
    }

    /**
     * 上报带值的事件
     */
    public static void onEvent(String um_key, String value) {
        // Works like the single-argument overload but passes value to MobclickAgent as the event's
        // label, and the log line shows it after two tabs.
        TLog.e("UM_MAI", "key : " + um_key + "\t\t(value:" + value + ")");
        MobclickAgent.onEvent(App.getContext(), um_key, value);
    }

    /**
     * 页面开始时间
     */
    public static void onPageStart(String name) {
        // Both page calls log under the UM_PATH tag, so the order of starts and ends in the log
        // traces the path a user took through the pages.
        TLog.e("UM_PATH", "start->:" + name);
        MobclickAgent.onPageStart(name);
    }

    /**
     * 页面结束时间
     */
    public static void onPageEnd(String name) {
        TLog.e("UM_PATH", " end ->:" + name);
        MobclickAgent.onPageEnd(name);
    }

    /**
     * Returns the pair's text unchanged except for key 17, whose text is replaced by the
     * account-balance label; pair.first is unboxed for the comparison, so a null first throws
     * NullPointerException.
     */
    public static String getWidgetContentStr(Pair<Integer, String> pair) {

        String content = pair.second;
        if (pair.first == 17) {
            content = "账户余额";
        }

        return content;
    }

    public static String getRemindRepeatString(Remind remind) {
        // Cycles other than 1 to 4 match no case and return this empty string.
        String repeat = "";
        switch (remind.getCycle()) {
            case 1:
                repeat = "每天";
                break;
            case 2:
                repeat = "每工作日";
                break;
            case 3:
                repeat = "每周末";
                break;
            case 4:
                // Cycle 4 is custom and keeps its target in cycleJson; Gson returns null for null
                // or empty JSON, which leaves only the plain custom label.
                Cycle cycle = new Gson().fromJson(remind.getCycleJson(), Cycle.class);

                if (cycle == null) {
                    repeat = "自定义";
                } else {
                    repeat = "自定义";

                    // The target is prefixed with the weekly text and its commas are removed, so a
                    // target of "1,3,5" gives "自定义每周135".
                    String target = "每周" + cycle.getTarget();
                    target = target.replace(",", "");
                    repeat = repeat + target;
                }

                break;
        }

        return repeat;
    }

    public static String getDayCountStr(String[] dates) {
        // dates[0] is the start and dates[1] the end, so the array needs at least two elements; an
        // empty or null end returns the auto-calculate label without calling dayCount.
        if (TextUtils.isEmpty(dates[1])) {
            return "自动计算";
        }

        int dayCount = DateExtKt.dayCount(dates[0], dates[1]);
        String dayCountStr;
        // Each bound is strict and checked from largest down, so the first match wins: 200 days
        // fails 1825, 1095, 730 and 365 but passes 183 and gives the one-year label; 9 to 31 days
        // gives the month label, and 8 or fewer the seven-day label.
        if (dayCount > 365 * 5) {
            dayCountStr = "五年以上";
        } else if (dayCount > 365 * 3) {
            dayCountStr = "五年内";
        } else if (dayCount > 365 * 2) {
            dayCountStr = "三年内";
        } else if (dayCount > 365) {
            dayCountStr = "两年内";
        } else if (dayCount > 183) {
            dayCountStr = "一年内";
        } else if (dayCount > 31) {
            dayCountStr = "半年内";
        } else if (dayCount > 8) {
            dayCountStr = "一月内";
        } else {
            dayCountStr = "7天内";
        }

        return dayCountStr;
    }

    /**
     * Indexes 0 to 6 name the annual pages in order; any other index, negatives included, falls
     * out of the switch to the share label.
     */
    public static String getAnnualPageName(int index) {
        switch (index) {
            case 0:
                return "账本页面";
            case 1:
                return "记账时间";
            case 2:
                return "支出最高";
            case 3:
                return "记账频率";
            case 4:
                return "支出排行榜";
            case 5:
                return "关键词";
            case 6:
                return "抽鸭";
        }

        return "分享";
    }

    /**
     * 获取账单属性
     */
    public static String getBillAttr(int type) {
        // Bill types other than 1, 2 and 3 keep this empty string.
        String str = "";
        switch (type) {
            case 1:
                str = "支出";
                break;
            case 2:
                str = "收入";
                break;
            case 3:
                str = "转账";
                break;
        }
        return str;
    }

    /**
     * 获取账单大小span
     */
    public static String getBillSizeSpan(int billSize) {
        String str;
        // Bounds are strict and run from largest down, so 1500 fails every bound from 5000 through
        // 1700, passes 1400 and gives "1401-1700"; 100, 0 and negatives all land in "0-100".
        if (billSize > 5000) {
            str = "5000以上";
        } else if (billSize > 4000) {
            str = "4001-5000";
        } else if (billSize > 3000) {
            str = "3001-4000";
        } else if (billSize > 2000) {
            str = "2001-3000";
        } else if (billSize > 1700) {
            str = "1701-2000";
        } else if (billSize > 1400) {
            str = "1401-1700";
        } else if (billSize > 1100) {
            str = "1101-1400";
        } else if (billSize > 900) {
            str = "901-1100";
        } else if (billSize > 700) {
            str = "701-900";
        } else if (billSize > 500) {
            str = "501-700";
        } else if (billSize > 300) {
            str = "301-500";
        } else if (billSize > 100) {
            str = "101-300";
        } else {
            str = "0-100";
        }
        return str;
    }

    /**
     * 获取预算类型
     */
    public static String getBudgetType(boolean isTotalBudget) {
        String budgetType;
        if (isTotalBudget) {
            budgetType = "总预算";
        } else {
            budgetType = "分类预算";
        }
        return budgetType;
    }

    /**
     * 获取账户类型
     */
    public static String getCapitalType(int accountType) {
        // Gives the same mapping as the CapitalAccount overload, for callers that hold only the
        // raw type number.
        String content = "不计入账户";

        switch (accountType) {
            case 1:
                content = "资产";
                break;
            case 2:
                content = "信用";
                break;
            case 3:
                content = "充值";
                break;
            case 4:
                content = "投资";
                break;
            case 5:
            case 6:
                content = "债务";
                break;
        }

        return content;
    }

    /**
     * 获取周期类型
     */
    public static String getCycleType(int cycleType) {
        String type;
        // Numbering differs from the reminder cycles above: here 1 is monthly, 2 yearly, 3 daily
        // and 4 weekly. The default branch is listed first, but Java still tries every case before
        // it, so only other values give the none label.
        switch (cycleType) {
            default:
                type = "无";
                break;
            case 4:
                type = "每周";
                break;
            case 1:
                type = "每月";
                break;
            case 3:
                type = "每天";
                break;
            case 2:
                type = "每年";
                break;
        }

        return type;
    }

    public static String getDeleteBillCount(int count) {
        // Checks run from the largest bound down: 25 gives "20以上", 10 gives "10~20", 6 gives "6~9"
        // and 2 gives "2~5", while 1, 0 and negatives all return "1".
        if (count > 20) {
            return "20以上";
        }

        if (count > 9) {
            return "10~20";
        }

        if (count > 5) {
            return "6~9";
        }

        if (count > 1) {
            return "2~5";
        }

        return "1";
    }

    public static String getImportFailedReason(int code) {
        // Codes 0 to 9 each name one import validation failure; any other code keeps the
        // unsupported-import label set here.
        String message = "不支持导入";
        switch (code) {
            case 6:
                message = "时间格式";
                break;
            case 2:
                message = "金额过大";
                break;
            case 3:
                message = "金额为0";
                break;
            case 1:
                message = "金额小于0";
                break;
            case 4:
                message = "流入流出账户一致";
                break;
            case 9:
                message = "今日上限";
                break;
            case 0:
                message = "必要信息未输入";
                break;
            case 8:
                message = "分类数量";
                break;
            case 7:
                message = "账单数量";
                break;
            case 5:
                message = "日期格式";
                break;
        }
        return message;
    }

    /**
     * 获取是否属于计入账户
     */
    public static String getIsFromAllCapitalValue(boolean fromAllCapital) {
        return fromAllCapital ? "总资产" : "账本资产";
    }

    public static String getSkinEditStr(int editType) {
        // Edit types outside 1 to 5 keep this empty string; case 5 sits before case 4, but case
        // order has no effect on the result.
        String type = "";

        switch (editType) {
            case 1:
                type = "背景色";
                break;
            case 2:
                type = "主题色";
                break;
            case 3:
                type = "辅助色";
                break;
            case 5:
                type = "热力图文字颜色";
                break;
            case 4:
                type = "图表档位色";
                break;
        }

        return type;
    }

    /**
     * 计算方式
     */
    public static String getStatisticsTypeName(int size) {
        String statisticsType;
        // The parameter is read as a period selector, not a size: 0 is monthly, 1 yearly and
        // anything else custom.
        switch (size) {
            case 0:
                statisticsType = "月";
                break;
            case 1:
                statisticsType = "年";
                break;
            default:
                statisticsType = "自定义";
                break;
        }
        return statisticsType;
    }

    public static String getSwitch(boolean open) {
        return open ? "开启" : "关闭";
    }

    /**
     * 获取心愿 金额区间span值
     */
    public static String getWishAmountSpan(double amount) {
        // Every bound is strict except the last one, so 50000 gives "10000.01~50000" and 50000.5
        // gives "50000.01~100000"; amounts below 0.01, including zero and negatives, keep the
        // initial "0".
        String span = "0";
        if (amount > 100000) {
            span = "100000以上";
        } else if (amount > 50000) {
            span = "50000.01~100000";
        } else if (amount > 10000) {
            span = "10000.01~50000";
        } else if (amount > 5000) {
            span = "5000.01~10000";
        } else if (amount > 2000) {
            span = "2000.01~5000";
        } else if (amount > 1000) {
            span = "1000.01~2000";
        } else if (amount > 700) {
            span = "700.01~1000";
        } else if (amount > 500) {
            span = "500.01~700";
        } else if (amount > 300) {
            span = "300.01~500";
        } else if (amount > 100) {
            span = "100.01~300";
        } else if (amount >= 0.01) {
            span = "0.01~100";
        }

        return span;
    }

    /**
     * 获取心愿容器类型
     */
    public static String getWishBox(int boxType) {
        // Box types outside 0 to 3 keep this empty string.
        String str = "";
        if (boxType == 0) {
            str = "瓶子";
        } else if (boxType == 1) {
            str = "房子";
        } else if (boxType == 2) {
            str = "鸭子";
        } else if (boxType == 3) {
            str = "熊";
        }
        return str;
    }

    /**
     * 获取心愿 次数数字
     */
    public static String getWishCountStr(int count) {
        String str = "0";
        // The 100 bound is inclusive while the others are strict, so 100 gives "100~200" and 99
        // gives "31~99"; zero and negatives keep "0".
        if (count > 1000) {
            str = "1000以上";
        } else if (count > 500) {
            str = "501~1000";
        } else if (count > 300) {
            str = "301~500";
        } else if (count > 200) {
            str = "201~300";
        } else if (count >= 100) {
            str = "100~200";
        } else if (count > 30) {
            str = "31~99";
        } else if (count >= 1) {
            str = "1~30";
        }
        return str;
    }

    /**
     * 获取心愿 时长
     */
    public static String getWishFreq(int day) {
        String str = "0";
        // All bounds are inclusive and checked from largest down, so any count of 365 or more, 400
        // for example, gives "365~366"; 31 gives "30~31", and 0 or less keeps "0".
        if (day >= 365) {
            str = "365~366";
        } else if (day >= 186) {
            str = "186~364";
        } else if (day >= 180) {
            str = "180~185";
        } else if (day >= 32) {
            str = "32~179";
        } else if (day >= 30) {
            str = "30~31";
        } else if (day >= 8) {
            str = "8~29";
        } else if (day >= 7) {
            str = "7";
        } else if (day >= 2) {
            str = "2~6";
        } else if (day >= 1) {
            str = "1";
        }
        return str;
    }

    /**
     * 获取心愿喂养类型
     */
    public static String getWishType(int wishType) {

        // Codes 1 to 9 each have their own label, and any other code keeps this initial label.
        String str = "01递增";
        switch (wishType) {
            case 7:
                str = "00无";
                break;
            case 9:
                str = "01固定";
                break;
            case 8:
                str = "01自由";
                break;
            case 2:
                str = "10固定";
                break;
            case 1:
                str = "10自由";
                break;
            case 3:
                str = "10递增";
                break;
            case 5:
                str = "11固定";
                break;
            case 4:
                str = "11自由";
                break;
            case 6:
                str = "11递增";
                break;
        }
        return str;
    }

    /**
     * 获取文字数量
     */
    public static String getWordsCount(int size) {
        String countStr = "0";

        // Sizes above 400 match no branch and keep "0", the same as empty text; a negative size
        // passes size <= 20 and gives "1-20".
        if (size == 0) {
            countStr = "0";
        } else if (size <= 20) {
            countStr = "1-20";
        } else if (size <= 50) {
            countStr = "21-50";
        } else if (size <= 140) {
            countStr = "51-140";
        } else if (size <= 400) {
            countStr = "141-400";
        }

        return countStr;
    }

}

package com.drasatro.duck.util;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.util.ext.EventBusExtKt;

public class PCUtils {

    /**
     * 是否互换收支颜色
     */
    public static void saveIE(boolean select) {
        // The value is stored before the event is posted, so a subscriber that calls the color
        // getters on TYPE_PC_CHANGE_IE_COLOR already sees the new setting.
        SPUtils.put(App.getContext(), "pc_ie", select);
        EventBusExtKt.post(new Event(Event.TYPE_PC_CHANGE_IE_COLOR));
    }

    public static boolean getIE() {
        return (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
    }

    /**
     * With the default false this returns green_91D781 and getEColor returns red_FF9999. With the
     * flag set the two swap, so getIColor and getEColor always return opposite colors of the pair.
     */
    public static int getIColor() {
        int green = App.getContext().getResources().getColor(R.color.green_91D781);
        int red = App.getContext().getResources().getColor(R.color.red_FF9999);
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return red;
        } else {
            return green;
        }
    }

    /**
     * Same switch as getIColor, but over the green_E9F7E6/red_FFEBEB pair; getEColor2 returns the
     * other color of that pair.
     */
    public static int getIColor2() {
        int green2 = App.getContext().getResources().getColor(R.color.green_E9F7E6);
        int red2 = App.getContext().getResources().getColor(R.color.red_FFEBEB);
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return red2;
        } else {
            return green2;
        }
    }

    public static int getEColor2() {
        int green2 = App.getContext().getResources().getColor(R.color.green_E9F7E6);
        int red2 = App.getContext().getResources().getColor(R.color.red_FFEBEB);
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return green2;
        } else {
            return red2;
        }
    }

    /**
     * These hex strings are literals, not read from the color resources. Changing the resources
     * leaves them as they are, so they can drift from getIColor and getEColor.
     */
    public static String getIStrColor() {
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return "#FF9999";
        } else {
            return "#91D781";
        }
    }

    public static String getEStrColor() {
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return "#91D781";
        } else {
            return "#FF9999";
        }
    }

    public static int getEColor() {
        int green = App.getContext().getResources().getColor(R.color.green_91D781);
        int red = App.getContext().getResources().getColor(R.color.red_FF9999);
        boolean select = (boolean) SPUtils.get(App.getContext(), "pc_ie", false);
        if (select) {
            return green;
        } else {
            return red;
        }
    }

    /**
     * 是否精准记录
     */
    public static void savePreciseTime(boolean select) {
        SPUtils.put(App.getContext(), "pc_precise_time", select);
    }

    /**
     * Defaults to true, so precise recording is on until it is turned off.
     */
    public static boolean getPreciseTime() {
        return (boolean) SPUtils.get(App.getContext(), "pc_precise_time", true);
    }

    /**
     * 是否在首页显示账户名称
     */
    public static void saveShowAccountName(boolean select) {
        SPUtils.put(App.getContext(), "pc_show_home_account_name", select);
        EventBusExtKt.post(new Event(Event.TYPE_PC_CHANGE_CAPITAL_NAME));
    }

    /**
     * Also defaults to true, so the account name shows unless it is switched off.
     */
    public static boolean getShowAccountName() {
        return (boolean) SPUtils.get(App.getContext(), "pc_show_home_account_name", true);
    }

    /**
     * 是否默认按年显示
     */
    public static void saveDefaultShowYear(boolean select) {
        SPUtils.put(App.getContext(), "pc_default_show_year", select);
        EventBusExtKt.post(new Event(Event.TYPE_PC_CHANGE_CHART_YEAR));
    }

    public static boolean getDefaultShowYear() {
        return (boolean) SPUtils.get(App.getContext(), "pc_default_show_year", false);
    }

    /**
     * 是否隐藏资金图标
     *
     * @return true隐藏，false显示
     */
    public static boolean getHideCapitalIcon() {
        // Read through KVUtils rather than SPUtils. The default false means the icons are shown.
        return KVUtils.getBoolean("hide_capital_icon", false);
    }

    public static void saveHideCapitalIcon(boolean select) {
        KVUtils.put("hide_capital_icon", select);
        EventBusExtKt.post(new Event(Event.TYPE_PC_CHANGE_CAPITAL_ICON));
    }

    /**
     * 是否默认显示快速记账
     */
    public static boolean getFastRecord() {
        return KVUtils.getBoolean("fast_record", false);
    }

    /**
     * No event is posted, so screens pick up the new value only when they read it again.
     */
    public static void saveFastRecord(boolean select) {
        KVUtils.put("fast_record", select);
    }

}

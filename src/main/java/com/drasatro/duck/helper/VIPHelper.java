/*
 * Decides and records a user's VIP membership, and maps feature codes to payment and prompt
 * values. isVIP returns true early through the static IS_VIP flag, which setVIP raises and logout
 * clears. Otherwise it derives the status from the logged-in User's vip type, isVip flag and
 * end-date string. setVIP writes the type and end date onto the User passed in, so callers must
 * keep using that object.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.User;
import com.drasatro.duck.util.CommonKt;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.TimeUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Calendar;

public final class VIPHelper {

    /**
     * Durations in milliseconds: 30 days and 365 days. HAFT_YEAR, at 15768000000 ms, equals 182.5
     * days.
     */
    private static final long ONE_MONTH = 30 * 86400000L;

    private static final long ONE_YEAR = 365 * 86400000L;

    private static final long HAFT_YEAR = 15768000000L;

    /**
     * Process-wide flag. While it is true, isVIP returns true for any logged-in user without
     * reading the dates, until logout resets it.
     */
    private static boolean IS_VIP = false;

    public static final int TYPE_BOOK = 1;    //设置到账本

    public static final int TYPE_BILL = 2;    //设置到账单

    public static final int TYPE_EXCEL = 3;    //导出Excel的功能

    public static final int TYPE_RECOVER = 4;    //回收站功能

    public static final int TYPE_ACCOUNT = 5;    //三方账户绑定

    public static final int VIP_MONTH_PRE = 11;//月度会员(预售)

    public static final int VIP_HALF_PRE = 21;//半年会员(预售)

    public static final int VIP_YEAR_PRE = 31; //年度会员(预售)

    public static final int VIP_FOREVER_PRE = 41;//终身会员(预售)

    public static final int VIP_MONTH = 1;    //月度会员

    public static final int VIP_HALF = 2;    //半年会员

    public static final int VIP_YEAR = 3;    //年度会员

    public static final int VIP_FOREVER = 4;    //终身会员

    public static final int VIP_TRY_ON = 7;    //7天免费

    public static final int VIP_DAY = 5;    //月度记账大于5天

    public static final int VIP_MONTH_SUB = 5;    //月度会员签约

    public static final int VIP_YEAR_SUB = 6;    //年度会员签约


    /**
     * TYPE_ACCOUNT gives 12, TYPE_BILL gives 4, and any other value gives 3.
     */
    public static int getPayFrom(int vipType) {
        switch (vipType) {
            case TYPE_ACCOUNT:
                return 12;
            case TYPE_BILL:
                return 4;
            default:
                return 3;
        }
    }

    public static String getVipMessageHint(int vipType) {
        // TYPE_BILL gives "账本账单", TYPE_ACCOUNT gives "账户", and any other value gives "账本".
        return vipType == TYPE_BILL ? "账本账单" : vipType == TYPE_ACCOUNT ? "账户" : "账本";
    }

    /**
     * This marker has SOURCE retention, so it is dropped at compile time and has no effect at
     * runtime.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VIP_TYPE {

    }

    public static boolean isVIP() {
        if (!UserHelper.getInstance().isLogin()) {
            return false;
        }
        if (IS_VIP) {
            return true;
        }
        boolean isVip;
        User user = UserHelper.getInstance().getUser();
        // The checks run in order: type 0 is not VIP, VIP_FOREVER is VIP whatever the flag and
        // date, an isVip of 0 is not VIP, and otherwise the user is VIP strictly before the end
        // date. That last test is a String compareTo, so both strings must share a format that
        // sorts like time.
        if (user.getVipType() == 0) {
            isVip = false;
        } else if (user.getVipType() == VIP_FOREVER) {
            isVip = true;
        } else if (user.getIsVip() == 0) {
            isVip = false;
        } else {
            isVip = TimeUtils.getCurrentTime().compareTo(user.getVipEndDate()) < 0;
        }
        if (isVip) {
            // A VIP result resets the per-user "vip_past_due_dialog" preference to false.
            SPUtils.put(App.getContext(), CommonKt.appendGuid("vip_past_due_dialog"), false);
        }
        return isVip;
    }

    public static boolean isOver() {
        User user = UserHelper.getInstance().getUser();
        // True only when an end date is stored and the current time string sorts after it; a time
        // equal to the end date is not over. Login is not checked here.
        return !TextUtils.isEmpty(user.getVipEndDate()) && TimeUtils.getCurrentTime().compareTo(user.getVipEndDate()) > 0;
    }

    public static boolean isForeverVIP() {
        if (!UserHelper.getInstance().isLogin()) {
            return false;
        }
        User user = UserHelper.getInstance().getUser();
        // Both the forever type and its pre-sale code count.
        return user.getVipType() == VIP_FOREVER || user.getVipType() == VIP_FOREVER_PRE;
    }

    public static void setVIP(User user, int vipType) {
        IS_VIP = true;
        user.setIsVip(1);
        long currentTime = System.currentTimeMillis();
        long vipEndDate;
        // Forever membership returns before any end date is computed, so the stored end date is
        // left unchanged.
        if (vipType == VIP_FOREVER || vipType == VIP_FOREVER_PRE) {
            user.setVipType(VIP_FOREVER);
            return;
        } else if (vipType == VIP_HALF || vipType == VIP_HALF_PRE) {
            user.setVipType(VIP_HALF);
            vipEndDate = currentTime + HAFT_YEAR;
        } else {
            user.setVipType(VIP_YEAR);
            vipEndDate = currentTime + ONE_YEAR;
        }
        // If formatting fails, the stack trace is printed and the end date keeps its old value,
        // although the type, the isVip flag and IS_VIP have already been set.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(vipEndDate);
            user.setVipEndDate(TimeUtils.getStorageFormat().format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the cached flag; no User object is touched.
     */
    public static void logout() {
        IS_VIP = false;
    }

}

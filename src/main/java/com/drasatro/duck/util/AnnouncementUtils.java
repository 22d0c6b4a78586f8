/*
 * Turns an announcement's numeric action type into a navigation step: a web page, the VIP screen,
 * the app market, a feedback dialog, or a coupon page whose URL carries encrypted user data. The
 * seven-argument overload holds the whole dispatch. The shorter one passes 0 for both receive
 * status and notification id, which for type 7 means the coupon page opens. Type codes without a
 * case, such as 2, 8 or 9, do nothing.
 */
package com.drasatro.duck.util;

import android.app.Activity;

import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.DiscountBean;
import com.drasatro.duck.feature.common.WebActivity2;
import com.drasatro.duck.feature.dialog.dialogs.AppDialog;
import com.drasatro.duck.feature.user.vip.VIPActivity;
import com.google.gson.Gson;

public class AnnouncementUtils {

    private static final String TAG = "AnnouncementUtils";

    public static void action(Activity context, int guid, int type, String value, String title) {
        action(context, guid, type, value, title, 0, 0);
    }

    public static void action(Activity context, int guid, int type, String value, String title, int receiveStatus, int notificationId) {
        // Case 4 has no break, so types 4 and 5 both open the market with value.
        switch (type) {
            case 1:
                // 链接
                WebActivity2.Companion.start(context, title, value);
                break;
            case 3:
                VIPActivity.Companion.start(context, guid, true, null);
                break;
            case 4:
                // 下载页面
            case 5:
                // 应用市场评论
                MarketUtils.openMarket(value);
                break;
            case 6:
                // VIP升级
                VIPActivity.Companion.start(context, guid, false, null);
                break;
            case 7:
                // 专属优惠券
                if (receiveStatus == 0) {
                    // The user's guid and the notification id are serialized to JSON with Gson,
                    // encrypted by AES.encryptByBase64 and appended to value as the keyValue query
                    // parameter. Any receiveStatus other than 0 skips the page entirely.
                    DiscountBean bean = new DiscountBean();
                    bean.setUserGuid(UserHelper.getInstance().getUser().getGuid());
                    bean.setNotificationId(notificationId);
                    String content = new Gson().toJson(bean);
                    String keyValue = AES.encryptByBase64(content);
                    WebActivity2.Companion.start(context, title, value + "?keyValue=" + keyValue);
                }
                break;
            case 10:
                // 用户反馈
                AppDialog.INSTANCE.showFeedbackDialog(context);
                break;
        }
    }
}

/*
 * Starts WeChat login and opens a WeChat customer-service chat through the Tencent open SDK. A
 * lazily created singleton carries a static origin code: the one-argument getInstance sets it and
 * getFromWhere reads it back, so callers must set it before the login result is handled. The
 * no-argument getInstance leaves the code unchanged.
 */
package com.drasatro.duck.wxapi;

import android.app.Activity;

import com.drasatro.duck.App;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.enums.MedalType;
import com.drasatro.duck.feature.hym.HymMedalHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
    private static WXHelper INSTANCE;
    public static final int FROM_LOGIN = 0;
    public static final int FROM_REGISTER = 1;
    public static final int FROM_BIND = 2;
    /**
     * Static and shared by every caller; it stays 0 (FROM_LOGIN) until the one-argument
     * getInstance sets it.
     */
    private static int fromWhere;

    private WXHelper() {
    }

    public static WXHelper getInstance(int fromWhere) {
        // Assigned on every call, even when the instance already exists, so the last caller's
        // value wins.
        WXHelper.fromWhere = fromWhere;
        if (INSTANCE == null) {
            synchronized (WXHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WXHelper();
                }
            }
        }
        return INSTANCE;
    }

    public static WXHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (WXHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WXHelper();
                }
            }
        }
        return INSTANCE;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void login() {
        // A new API object is created on each call; the state is a fixed tag that the auth
        // callback can compare against.
        IWXAPI api = WXAPIFactory.createWXAPI(App.getContext(), "WX_APP_ID_PLACEHOLDER", false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * 跳转微信客服
     *
     * @param context 如果为微信界面指定请传activity
     */
    public static void jumpWechat(Activity context) {
        String codeGroup = UserHelper.getInstance().getUser().getAppQQGroup();
        // Fields are separated by "#DUCK#", so "a#DUCK#b#DUCK#c#DUCK#d" gives corpId "c" and url
        // "d"; with three or fewer fields the built-in values below are used instead.
        String[] arr = codeGroup.split("#DUCK#");
        if (arr.length > 3) {
            // The request is sent only when the installed WeChat reports support at or above the
            // threshold; otherwise nothing opens and no error is raised.
            IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
            //检查版本是否支持
            if (mWeixinAPI.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                // 企业ID
                req.corpId = arr[2];
                // 客服URL
                req.url = arr[3];
                mWeixinAPI.sendReq(req);
            }
        } else {
            IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
            //检查版本是否支持
            if (mWeixinAPI.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "CORP_ID_PLACEHOLDER";
                req.url = "https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER";
                mWeixinAPI.sendReq(req);
            }
        }

        // Runs whether or not a chat request was sent.
        HymMedalHelper.INSTANCE.unLock(MedalType.JUMP_WECHAT, 1);
    }
}

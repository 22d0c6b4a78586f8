/*
 * Holds the current User in a lazily created singleton and persists it as Gson JSON encrypted by
 * AES.encryptByBase64 under the "aes_user" key. getUser loads from storage on first use or after
 * logout has nulled the cached copy. saveUser writes back and refreshes widgets, while logout
 * blanks the entry and resets several app-wide managers. isLogin and isOpenCapital read through
 * getUser.
 */
package com.drasatro.duck.common;

import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.data.model.User;
import com.drasatro.duck.feature.appwidget.WidgetManager;
import com.drasatro.duck.feature.dialog.dialogs.ForcedUpdatingActivity;
import com.drasatro.duck.feature.floats.FloatManager;
import com.drasatro.duck.feature.wish.WishDataManager;
import com.drasatro.duck.helper.ShortcutsHelper;
import com.drasatro.duck.helper.VIPHelper;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.manager.SyncManager2;
import com.drasatro.duck.module.calendar.CalendarManager;
import com.drasatro.duck.util.AES;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.ext.MMKVUtil;
import com.google.gson.Gson;

/**
 * @description: 用户帮助类，用于保存、更新用户以及提供修改用户的方法
 */

public class UserHelper {

    private static final String TAG = "UserHelper";

    private static UserHelper INSTANCE;

    /**
     * 获取 UserHelper 的唯一实例
     *
     * @return UserHelper
     */
    public static UserHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (UserHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserHelper();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 存储当前用户
     *
     * @param user 用户
     */
    public void saveUser(User user) {
        // A null user only blanks the stored entry, and the cached user field keeps its previous
        // value.
        if (user == null) {
            SPUtils.put(App.getContext(), "aes_user", "");
        } else {
            this.user = user;
            SPUtils.put(App.getContext(), "aes_user",
                    AES.encryptByBase64(new Gson().toJson(user)));
            // A non-empty update notice on the saved user opens the forced-update screen over the
            // current activity on every save, including the save made by updateLastLoginDate.
            if (!TextUtils.isEmpty(user.getVersionUpdateInfo())) {
                ForcedUpdatingActivity.start(App.currentActivity(), user.getVersionUpdateInfo());
            }
        }
        WidgetManager.INSTANCE.refreshAll(1);
    }

    /**
     * 更新内存中的用户数据
     */
    public void updateUser() {
        String result = (String) SPUtils.get(App.getContext(), "aes_user", "");
        // An empty stored string yields a new User rather than null, so getUser returns an object
        // even when nothing is stored. isLogin then depends on that object's guid.
        if (TextUtils.isEmpty(result)) {
            user = new User();
        } else {
            user = new Gson().fromJson(AES.decryptByBase64(result), User.class);
        }
    }

    /**
     * User 实体
     */
    private User user;

    /**
     * 获取当前用户
     *
     * @return 当前用户
     */
    public User getUser() {
        if (user == null) {
            updateUser();
        }
        return user;
    }

    /**
     * 判断用户是否已登录
     *
     * @return true: 已登录
     */
    public boolean isLogin() {
        return (getUser() != null) && !TextUtils.isEmpty(getUser().getGuid());
    }

    /**
     * 用户是否开启资金账户
     *
     * @return true：开启
     */
    public boolean isOpenCapital() {
        return getUser().getIsOpenCapital() == 1;
    }

    /**
     * 用户退出后，清除本地缓存
     */
    public void logout() {
        // 删除自动生成的日程表信息
        CalendarManager.INSTANCE.deleteByUser();

        // Nulling the cache makes the next getUser reload from storage.
        user = null;
        MMKVUtil.INSTANCE.put("aes_user", "");
        MMKVUtil.INSTANCE.put("show_all_home_surplus", false);
        SyncManager2.INSTANCE.stop();
        ShortcutsHelper.setupShortcuts();
        StaticDataManager.Companion.getInstance().clear();
        WishDataManager.Companion.getInstance().clear();
        WidgetManager.INSTANCE.refreshAll(1);
        FloatManager.INSTANCE.dismissFloat();
        VIPHelper.logout();
    }

    /**
     * 更新用户的最新登陆时间
     *
     * @param lastUseTime 最新登陆时间
     */
    public void updateLastLoginDate(String lastUseTime) {
        // isLogin goes through getUser, which loads the user if needed, so user is non-null when
        // the setter runs.
        if (isLogin()) {
            user.setLastUseDate(lastUseTime);
            saveUser(user);
        }
    }
}

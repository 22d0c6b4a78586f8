/*
 * Refreshes the signed-in user from the server through service.userInfo and spreads the result: it
 * saves the user, posts events, resets a per-user sort key, rebuilds shortcuts and runs the skin
 * check. A result with isChangeLogin of 1, like any other UserException, ends on the main thread
 * in logout and the guide screen. Other failures are swallowed, except cancellation.
 */
package com.drasatro.duck.manager

import android.view.Gravity
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.UserInfoParams
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.helper.ShortcutsHelper
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.dataConvert
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同步刷新用户信息
 */
suspend fun userInfo(eventType: Int, listener: (() -> Unit)?) {
    try {
        // Read before saveUser so its gesturePwd and privacyPwd can be compared with the ones the
        // server returns.
        val user = UserHelper.getInstance().getUser()
        val service = HttpUser.service()
        val userInfoParams = UserInfoParams()
        userInfoParams.lastUseDate = user.lastUseDate
        val cookie = CookieHelper.getCookie(user.guid)
        val response = service.userInfo(userInfoParams, cookie)
        dataConvert(response).result?.let {
            if (it.isChangeLogin == 1) {
                // Thrown before saveUser, so the replaced session is never stored; code 10001
                // selects the dialog in the catch below.
                throw UserException("在别处登录", 10001)
            } else {
                UserHelper.getInstance().saveUser(it)
                // A caller that is already refreshing for a password change gets neither that
                // event nor its own eventType posted again.
                if (eventType != Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD) {
                    if ((user.gesturePwd != it.gesturePwd) || user.privacyPwd != it.privacyPwd) {
                        post(Event(Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD))
                    }
                    // Only positive types are posted; 0 leaves just the TYPE_REFRESH_USER post
                    // below.
                    if (eventType > 0) {
                        post(Event(eventType))
                    }
                }
                listener?.invoke()
                post(Event(Event.TYPE_REFRESH_USER))
                MMKVUtil.put(appendGuid("capital_sort"), "")
                if (it.isOpenCapital == 1) {
                    MMKVUtil.put("hide_capital_icon", false)
                }
                ShortcutsHelper.setupShortcuts()
                // 处理皮肤更换
                SkinManager.processAutoChangeSkin()
            }
        }
    } catch (e: UserException) {
        withContext(Dispatchers.Main) {
            // For 10001, logout waits for the dialog button; other codes toast the message, if
            // any, and log out at once.
            if (e.errorCode == 10001) {
                AppDialog.showAlertDialog(
                    App.currentActivity(),
                    Gravity.CENTER,
                    "多设备登录",
                    "您的账号已在其他设备登录记账鸭，当前设备已被强制登出",
                    "好的"
                ) {
                    UserHelper.getInstance().logout()
                    GuideActivity.start(App.getContext())
                }
            } else {
                e.message?.let { toast { it } }
                UserHelper.getInstance().logout()
                GuideActivity.start(App.getContext())
            }
        }
    } catch (ee: Exception) {
        // Rethrown so cancellation still propagates; other errors end silently.
        if (ee is CancellationException) throw ee
    }
}

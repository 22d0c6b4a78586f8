/*
 * Performs the same refresh as userInfo, but fetches through service.refreshUserInfo, and the rest
 * of the flow matches step for step. The returned user is saved, password changes and the caller's
 * event are posted, TYPE_REFRESH_USER follows, and shortcuts and skin are refreshed. A
 * UserException is handled on the main thread by logging out and opening the guide screen, behind
 * a dialog when the code is 10001.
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
suspend fun userInfo2(eventType: Int, listener: (() -> Unit)?) {
    try {
        // This copy is read before saving, which lets the comparison below detect a server-side
        // change to either password.
        val user = UserHelper.getInstance().getUser()
        val service = HttpUser.service()
        val userInfoParams = UserInfoParams()
        userInfoParams.lastUseDate = user.lastUseDate
        val cookie = CookieHelper.getCookie(user.guid)
        val response = service.refreshUserInfo(userInfoParams, cookie)
        // A null result skips every step below, posting no event and leaving the saved user as it
        // was.
        dataConvert(response).result?.let {
            if (it.isChangeLogin == 1) {
                throw UserException("在别处登录", 10001)
            } else {
                UserHelper.getInstance().saveUser(it)
                if (eventType != Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD) {
                    if ((user.gesturePwd != it.gesturePwd) || user.privacyPwd != it.privacyPwd) {
                        post(Event(Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD))
                    }
                    if (eventType > 0) {
                        post(Event(eventType))
                    }
                }
                // The listener runs after the conditional events but before TYPE_REFRESH_USER, and
                // only for a non-null result that is not a forced login change.
                listener?.invoke()
                post(Event(Event.TYPE_REFRESH_USER))
                MMKVUtil.put(appendGuid("capital_sort"), "")
                if (it.isOpenCapital == 1) {
                    // Only a value of 1 touches the flag; any other value leaves hide_capital_icon
                    // as stored.
                    MMKVUtil.put("hide_capital_icon", false)
                }
                ShortcutsHelper.setupShortcuts()
                // 处理皮肤更换
                SkinManager.processAutoChangeSkin()
            }
        }
    } catch (e: UserException) {
        withContext(Dispatchers.Main) {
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
        // Cancellation must escape so the calling scope stops; every other failure is dropped
        // without a message.
        if (ee is CancellationException) throw ee
    }
}

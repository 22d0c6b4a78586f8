/*
 * Lets the user turn three privacy locks on or off: a number password, a gesture password and
 * fingerprint unlock. The switches are read from a cached user object. Tapping a row opens a setup
 * screen when that password is empty. Otherwise it launches a coroutine that calls the server to
 * clear or toggle the setting and then fetches the user info again. The switches change only when
 * an EventBus TYPE_REFRESH_USER event replaces `user` and reruns loadData.
 */
package com.drasatro.duck.feature.user.privacy

import android.content.Context
import android.content.Intent
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.user.account.BindActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.FingerprintUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.SwitchDuck
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrivacyPwdActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_privacy_setting

    override fun isRegisterEventBus() = true

    /**
     * This is a snapshot taken when the activity is created, not a live value. Only the refresh
     * event replaces it, and every click handler reads this copy.
     */
    var user = UserHelper.getInstance().user

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_USER) {
            user = UserHelper.getInstance().user
            loadData()
        }
    }

    override fun loadData() {
        // A password switch shows on when its stored value is neither null nor empty. The
        // fingerprint switch shows on only for the value 1, so any other number shows off.
        findViewById<SwitchDuck>(R.id.switch_pattern_pwd).isChecked = !user.gesturePwd.isNullOrEmpty()
        findViewById<SwitchDuck>(R.id.switch_number_pwd).isChecked = !user.privacyPwd.isNullOrEmpty()
        findViewById<SwitchDuck>(R.id.switch_touch_id).isChecked = user.isTouchId == 1
    }

    override fun initListener() {
        findViewById<View>(R.id.view_number_pwd).setOnFastClickListener {
            if (!checkCanSet()) return@setOnFastClickListener
            if (user.privacyPwd.isNullOrEmpty()) {
                NumberPwdActivity.start(this, true)
            } else {
                // When a number password already exists, a tap removes it instead of editing it.
                // The second block fetches the user info again after the removal call.
                launch {
                    loading("关闭", {
                        HttpUser.removePrivacyPwd()
                    }, {
                        HttpUser.userInfo()
                    })
                }
            }
        }
        findViewById<View>(R.id.view_pattern_pwd).setOnFastClickListener {
            UMUtils.onEvent("password_pattern", UMUtils.getIsVIPValue())

            // The VIP check runs before the bind check. A non-VIP user with no bound phone or
            // email therefore sees the VIP screen, not the bind dialog.
            if (!checkVIP(11)) return@setOnFastClickListener
            if (!checkCanSet()) return@setOnFastClickListener
            if (user.gesturePwd.isNullOrEmpty()) {
                GesturePwdActivity.start(this, true)
            } else {
                launch {
                    loading("关闭", {
                        HttpUser.updateGesturePwd()
                    }, {
                        UMUtils.onEvent("password_pattern_switch", UMUtils.getSwitch(false))

                        HttpUser.userInfo()
                    })
                }
            }
        }
        findViewById<View>(R.id.view_touch_id).setOnFastClickListener {
            UMUtils.onEvent("password_fingerprint", UMUtils.getIsVIPValue())

            if (!checkVIP(10)) return@setOnFastClickListener
            // Fingerprint needs at least one of the two passwords. Unlike those rows, it does not
            // require a bound phone or email.
            if (user.gesturePwd.isNullOrEmpty() && user.privacyPwd.isNullOrEmpty()) {
                toast { "请先开启数字密码或手势密码" }
                return@setOnFastClickListener
            }
            if (!FingerprintUtils.supportFingerprint()) {
                toast { "请先开启系统指纹解锁" }
                return@setOnFastClickListener
            }
            // No state is passed to the request, so the same call is made whether the switch now
            // shows on or off.
            launch {
                loading("修改", {
                    HttpUser.updateIsTouchID()
                }, {
                    HttpUser.userInfo()
                })
            }
        }
    }

    /**
     * Returns true for VIP users. For everyone else it opens the VIP intro, passing payFrom
     * through, and returns false so the caller stops.
     */
    fun checkVIP(payFrom: Int): Boolean {
        if (VIPHelper.isVIP()) {
            return true
        } else {
            VIPIntroSingleActivity.start(this, payFrom)
            return false
        }
    }

    // A phone or email must be bound before a privacy password can be set
    fun checkCanSet(): Boolean {
        if (user.phone.isNullOrEmpty() && user.email.isNullOrEmpty()) {
            AppDialog.showMultiChoiceDialog(this, "请先绑定手机或邮箱，以便忘记时找回隐私密码", arrayOf("去绑定手机", "去绑定邮箱")) {
                // Index 0 opens phone binding and index 1 opens email binding, while any other
                // index does nothing. The method has already returned false, so the original tap
                // is dropped either way.
                if (it == 0) {
                    BindActivity.start(this, BindActivity.TYPE_PHONE)
                } else if (it == 1) {
                    BindActivity.start(this, BindActivity.TYPE_EMAIL)
                }
            }
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.apply {
                startActivity(Intent(this, PrivacyPwdActivity::class.java))
            }
        }
    }
}

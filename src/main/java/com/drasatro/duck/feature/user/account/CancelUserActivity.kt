/*
 * Walks a signed-in user through deleting their account: an alert step, a verification step, then
 * the cancel request. After the next button, a user with a bound phone or email gets a code, while
 * a user with neither must type a fixed confirmation phrase. A phone code goes through the SMS SDK
 * (phone takes precedence); otherwise an email code is sent through HttpUser. Submitting fills
 * params, and cancelUser sends it; on success the user is logged out, MainActivity is told to
 * finish and the guide screen opens. The SMS handler registered in initView and the resend
 * countdown are both released in onDestroy.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.UserCancelParams
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkCode
import com.drasatro.duck.util.ext.checkPassword
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.coroutines.launch

class CancelUserActivity : BaseActivity2() {

    companion object {

        @JvmStatic
        fun start(context: Context, reason: String) {
            // The reason travels as the "reason" extra, which the lazy reason field reads when the
            // form is submitted.
            val intent = Intent(context, CancelUserActivity::class.java)
            intent.putExtra("reason", reason)
            context.startActivity(intent)
        }
    }

    /**
     * Read once when the activity is constructed, and usePhone and useEmail are fixed from it, so
     * the chosen verification path cannot change while this screen is open.
     */
    val user: User = UserHelper.getInstance().user
    val useEmail = !user.email.isNullOrEmpty()
    val usePhone = !user.phone.isNullOrEmpty()
    /**
     * Rebuilt on each valid submit; cancelUser sends whichever instance it holds when called.
     */
    var params = UserCancelParams()
    /**
     * A successful code request disables the resend button and starts the countdown. A successful
     * code check goes straight to cancelUser, so on the phone path the request is sent only after
     * the SDK accepts the code.
     */
    val eventHandler: EventHandler = SMSManager.getInstance().getEventHandler(object :
        SMSManager.OnSMSListener {
        override fun getCodeSuccess() {
            toast(R.string.toast_sent_verify_code)
            findViewById<TextView>(R.id.tv_verify_code).setEnabled(false)
            dismissLoadingDialog()
            countDownTimer.start()
        }

        override fun verificationCodeSuccess() {
            cancelUser()
        }
    })
    /**
     * Runs 60 s with 1 s ticks; with 42300 ms left the label shows 42, since integer division
     * drops the fraction.
     */
    val countDownTimer: CountDownTimer = object : CountDownTimer(60*1000, 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tv_verify_code).isEnabled = true
            findViewById<TextView>(R.id.tv_verify_code).text = string(R.string.forget_password_get_verify_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tv_verify_code).text =
                "${millisUntilFinished / 1000}秒"
        }
    }

    val reason by lazy { intent.getStringExtra("reason") }

    override fun getLayoutId(): Int = R.layout.fragment_cancel

    /**
     * Each submit button is tied to its own input fields through EditTextUtils. The SMS handler
     * registered here must be unregistered in onDestroy.
     */
    override fun initView() {
        EditTextUtils.addEditTextEnableListener(
            findViewById(R.id.tv_submit_2),
            findViewById(R.id.et_confirm)
        )
        EditTextUtils.addEditTextEnableListener(
            findViewById(R.id.tv_submit),
            findViewById(R.id.et_password),
            findViewById(R.id.et_verify_code)
        )
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_next).setOnFastClickListener {
            findViewById<Group>(R.id.group_alert).gone(true)
            findViewById<TextView>(R.id.tv_hint).gone(false)
            // Phone or email users go straight to the code form, and a code is requested at once
            // without a separate tap.
            if (usePhone || useEmail) {
                findViewById<Group>(R.id.group_has_email).gone(false)
                findViewById<Group>(R.id.group_hasnt_email).gone(true)
                getCode()
            } else {
                findViewById<TextView>(R.id.tv_hint)
                    .text = "为防止误操作，请您在下方输入“确认注销”以通过验证"
                findViewById<Group>(R.id.group_has_email).gone(true)
                findViewById<Group>(R.id.group_hasnt_email).gone(false)
            }
        }
        findViewById<TextView>(R.id.tv_verify_code).setOnFastClickListener {
            getCode()
        }
        findViewById<TextView>(R.id.tv_submit_2).setOnFastClickListener {
            // The input is trimmed, so surrounding spaces still match the phrase.
            if ("确认注销" == findViewById<EditText>(R.id.et_confirm).text.toString().trim()) {
                cancelUser()
            } else {
                toast { "请输入正确的验证文字" }
            }
        }
        findViewById<TextView>(R.id.tv_submit).setOnFastClickListener {
            val vCode = findViewById<EditText>(R.id.et_verify_code).text.toString().trim()
            val psw = findViewById<EditText>(R.id.et_password).text.toString()
            // Phone users have their code checked by the SMS SDK first, and cancelUser then runs
            // from verificationCodeSuccess. Email users send the code inside params with the
            // cancel request.
            if (checkCode(vCode) && checkPassword(psw)) {
                if (usePhone) {
                    params = UserCancelParams().also {
                        it.phone = user.phone
                        it.password = psw
                        it.reason = reason
                    }
                    SMSManager.getInstance().verificationCode(user.phone, vCode)
                } else {
                    params = UserCancelParams().also {
                        it.email = user.email
                        it.code = vCode
                        it.password = psw
                        it.reason = reason
                    }
                    cancelUser()
                }
            }
        }
    }

    fun getCode() {
        // Phone wins when both are bound, matching the branch in the submit listener.
        if (usePhone) {
            findViewById<TextView>(R.id.tv_hint).text = "我们已向您账号的绑定手机${user.phone}发送了验证码"
            showLoadingDialog("获取中")
            // "86" is the country code
            SMSSDK.getVerificationCode("86", user.phone)
        } else {
            // The email request runs in a coroutine; its success block mirrors getCodeSuccess on
            // the phone path.
            launch {
                findViewById<TextView>(R.id.tv_hint).text = "我们已向您账号的绑定邮箱${user.email}发送了验证码"
                HttpUser.sendCode(user.email)
                    .packLoadingNoDismissStatusDialog("获取") {
                        toast(R.string.toast_sent_verify_code)
                        findViewById<TextView>(R.id.tv_verify_code).isEnabled = false
                        countDownTimer.start()
                    }
            }
        }
    }

    fun cancelUser() {
        // On success the steps run in order: logout, an event asking MainActivity to finish, the
        // guide screen, then finishing this activity.
        launch {
            loading("注销", {
                HttpUser.userCancel(params)
            }, {
                UserHelper.getInstance().logout()
                post(Event(Event.TYPE_FINISH_ACTIVITY, 0, 0, MainActivity::class.java))
                GuideActivity.start(this@CancelUserActivity)
                finish()
            })
        }
    }

    override fun onDestroy() {
        // Cancelling stops further ticks from writing to views after destruction; unregistering
        // pairs with the registration in initView.
        countDownTimer.cancel()
        SMSSDK.unregisterEventHandler(eventHandler)
        super.onDestroy()
    }
}

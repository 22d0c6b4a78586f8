/*
 * Runs the forgotten-password screen: the user enters a phone number or email, requests a
 * verification code, then submits it to open ResetPwdActivity. Numeric accounts go through SMSSDK
 * with country code "86" and the SMSManager event handler, whose callbacks start the countdown or
 * open the reset screen. Other accounts use HttpUser.sendCode and HttpUser.verifyCode inside
 * coroutines. When logged in, the entered account must match the stored user's email or phone. The
 * handler is registered in initView, and onDestroy unregisters it and cancels the timer.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkCode
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.fragment_password_forget.*
import kotlinx.coroutines.launch

class ForgetPwdActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context, account: String? = null) {
            // The account extra may be null; initData turns a missing extra into an empty string.
            Intent(context, ForgetPwdActivity::class.java)
                .apply { putExtra("account", account) }
                .run { context.startActivity(this) }
        }
    }

    val userHelper = UserHelper.getInstance()
    lateinit var account: String
    /**
     * Read once when the activity is constructed, so a later login or profile change is not seen
     * here.
     */
    val user: User = userHelper.user

    /**
     * getCodeSuccess repeats the email path's success steps from sendCode, and also dismisses the
     * loading dialog shown before the SMS request.
     */
    val eventHandler: EventHandler = SMSManager.getInstance()
        .getEventHandler(object : SMSManager.OnSMSListener {

            override fun getCodeSuccess() {
                toast(R.string.toast_sent_verify_code)
                tv_verify_code.isEnabled = false
                dismissLoadingDialog()
                countDownTimer.start()
            }

            override fun verificationCodeSuccess() {
                // Uses the account field, which checkAccount set in the submit handler before the
                // code was verified.
                ResetPwdActivity.start(this@ForgetPwdActivity, account)
                finish()
            }

        })

    /**
     * Runs 60000 ms and ticks every 1000 ms. onTick shows whole seconds left, so 45500 ms displays
     * "45秒".
     */
    val countDownTimer: CountDownTimer =
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_verify_code.isEnabled = true
                tv_verify_code.text = string(R.string.forget_password_get_verify_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_verify_code.text = "${millisUntilFinished / 1000}秒"
            }
        }

    override fun initView() {
        et_account.supportPhone(true)
        EditTextUtils.addEditTextEnableListener(
            tv_submit,
            et_account,
            et_verify_code
        )
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
    }

    override fun loadData() {
        // Prefill order when logged in is the email, then the phone. When logged out it is the
        // account passed to start.
        if (UserHelper.getInstance().isLogin()) {
            if (user.email.isNullOrEmpty()) {
                if (!user.phone.isNullOrEmpty()) {
                    et_account.setText(user.phone)
                }
            } else {
                et_account.setText(user.email)
            }
        } else {
            et_account.setText(account)
        }
    }

    override fun initListener() {
        tv_verify_code.setOnFastClickListener {
            launch {
                val account = et_account.text.toString().trim()
                if (!checkAccount(account)) return@launch
                // Non-numeric input is treated as an email, because checkAccount only accepts
                // numbers or emails.
                if (!RegexUtils.isNumber(account)) {
                    if (userHelper.isLogin()) {
                        if (account == user.email) {
                            sendCode(this@ForgetPwdActivity, account)
                        } else {
                            toast { "请输入本账号的邮箱" }
                        }
                    } else {
                        //未登录状态
                        sendCode(this@ForgetPwdActivity, account)
                    }
                } else {
                    //验证码
                    if (userHelper.isLogin()) {
                        if (account == user.phone) {
                            showLoadingDialog("获取中")
                            SMSSDK.getVerificationCode("86", account)
                        } else {
                            toast { "请输入本账号的手机" }
                        }
                    } else {
                        //未登录状态
                        showLoadingDialog("获取中")
                        // For a logged-out phone, an SMS is requested only when isPhoneUsed
                        // returns non-null. On null, only the dialog is dismissed.
                        val resultBean: ResultBean<*>? = HttpUser.isPhoneUsed(account)
                        if (resultBean != null) {
                            SMSSDK.getVerificationCode("86", account)
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }
            }
        }

        tv_submit.setOnFastClickListener {
            val account = et_account.text.toString().trim()
            val verifyCode = et_verify_code.text.toString().trim()
            // checkAccount runs first and stores the trimmed account in the field that the SMS
            // callback reads.
            if (checkAccount(account) && checkCode(verifyCode)) {
                if (RegexUtils.isNumber(account)) {
                    // This call's outcome arrives through eventHandler.verificationCodeSuccess,
                    // not as a return value.
                    SMSManager.getInstance().verificationCode(account, verifyCode)
                } else {
                    launch {
                        val resultBean = HttpUser.verifyCode(account, verifyCode)
                        if (resultBean != null) {
                            ResetPwdActivity.start(this@ForgetPwdActivity, account)
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers always pass this activity. The loading dialog wrapper runs the block that disables
     * the button and starts the countdown.
     */
    private suspend fun sendCode(activity: ForgetPwdActivity, account: String) {
        val resultBean = HttpUser.sendCode(account)
        with(activity) { resultBean.packLoadingNoDismissStatusDialog(
            "获取"
        ) {
            toast(R.string.toast_sent_verify_code)
            tv_verify_code.isEnabled = false
            countDownTimer.start()
        } }
    }

    /**
     * && binds tighter than ||, so an email passes without the number check. A number must also
     * pass isMobileSimple. Empty input shows a different toast from malformed input.
     */
    fun checkAccount(account: String): Boolean {
        if (TextUtils.isEmpty(account)) {
            toast(R.string.toast_enter_account_name)
        } else if (RegexUtils.isNumber(account) && RegexUtils.isMobileSimple(account)
            || RegexUtils.isEmail(account)
        ) {
            this.account = account
            return true
        } else {
            toast(R.string.toast_enter_correct_account_name)
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_password_forget
    }

    /**
     * Cancelling the timer stops onTick and onFinish from updating tv_verify_code after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        SMSSDK.unregisterEventHandler(eventHandler)
        super.onDestroy()
    }
}

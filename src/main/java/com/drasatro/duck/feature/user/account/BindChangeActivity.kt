/*
 * Lets the user rebind their account to a new phone number or email address, with the mode picked
 * by the "type" extra that start() puts in the intent. For a phone, the number is checked with
 * HttpUser.isBindPhone, then an SMS code is requested through SMSSDK. The submit button hands the
 * code to SMSManager, and its success callback sends the change request using the stored phone
 * field. For an email, the code is sent and checked by HttpUser calls alone. Both modes share a
 * 60-second countdown on the code button, and onDestroy cancels it and unregisters the SMS
 * handler.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkCode
import com.drasatro.duck.util.ext.checkEmail
import com.drasatro.duck.util.ext.checkPhone
import com.drasatro.duck.util.ext.setOnFastClickListener

import kotlinx.android.synthetic.main.fragment_email_change.*
import kotlinx.coroutines.launch

class BindChangeActivity : BaseActivity2() {

    val user = UserHelper.getInstance().user

    /**
     * Defaults to 0 when the extra is missing; 0 matches neither when branch below, so both
     * buttons then do nothing.
     */
    val type: Int by lazy { intent.getIntExtra("type", 0) }

    override fun initView() {
        // Only phone mode changes the layout; email mode keeps the layout's own hint, input type
        // and title.
        if (type == TYPE_PHONE) {
            et_account.supportPhone(true)
            et_account.hint = "手机账号"
            et_account.inputType = InputType.TYPE_CLASS_NUMBER
            tv_title.text = "更换手机"
        }

        EditTextUtils.addEditTextEnableListener(tv_submit, et_account, et_verify_code)
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun initListener() {
        tv_verify_code.setOnFastClickListener {
            launch {
                when (type) {
                    TYPE_PHONE -> launch {
                        //获取手机验证码
                        val phone = et_account.text.toString().trim()
                        if (!checkPhone(phone)) return@launch

                        showLoadingDialog("获取中")
                        val result = HttpUser.isBindPhone(phone)
                        // When the check succeeds, the loading dialog stays open until
                        // getCodeSuccess in the SMS handler dismisses it.
                        if (result != null) {
                            // The first argument is the country calling code, so only mainland
                            // numbers are requested this way.
                            SMSSDK.getVerificationCode("86", phone)
                        } else dismissLoadingDialog()

                    }
                    TYPE_EMAIL -> {
                        //获取邮箱验证码
                        val email = et_account.text.toString().trim()
                        if (!checkEmail(email)) return@launch

                        showLoadingDialog("获取中")
                        val result = HttpUser.bindSendCode(email)
                        if (result != null) {
                            toast(R.string.toast_sent_verify_code)
                            tv_verify_code.isEnabled = false
                            countDownTimer.start()
                            dismissLoadingDialog()
                        } else dismissLoadingDialog()
                    }
                }
            }
        }

        tv_submit.setOnFastClickListener {
            launch {
                when (type) {
                    TYPE_PHONE -> {
                        //验证验证码
                        val phone = et_account.text.toString().trim()
                        val verifyCode = et_verify_code.text.toString().trim()

                        if (!checkPhone(phone) || !checkCode(verifyCode)) return@launch

                        // Kept in a field because verificationCodeSuccess gets no arguments, and
                        // it must know which number to send to changePhone.
                        this@BindChangeActivity.phone = phone
                        SMSManager.getInstance().verificationCode(phone, verifyCode)
                    }
                    TYPE_EMAIL -> {
                        //邮箱绑定
                        val email = et_account.text.toString().trim()
                        val verifyCode = et_verify_code.text.toString().trim()

                        if (!checkEmail(email) || !checkCode(verifyCode)) return@launch

                        // The second lambda sends the email change, and the third refreshes user
                        // info and closes the screen.
                        loading("换绑", { HttpUser.changeEmail(email, verifyCode) }, {
                            HttpUser.userInfo()
                            finish()
                        })
                    }

                }
            }
        }
    }

    var phone = ""
    /**
     * This handler is registered in initView and unregistered in onDestroy; its callbacks drive
     * the phone flow after SMSSDK answers.
     */
    val eventHandler : EventHandler = SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener{

        override fun getCodeSuccess() {
            dismissLoadingDialog()

            toast(R.string.toast_sent_verify_code)
            tv_verify_code.isEnabled = false
            countDownTimer.start()
        }

        override fun verificationCodeSuccess() {
            launch {
                loading("换绑", { HttpUser.changePhone(phone) }, {
                    HttpUser.userInfo()
                    finish()
                })
            }
        }
    })



    /**
     * Lasts 60 s and ticks every 1000 ms. Integer division shows whole seconds, so 59500 ms left
     * displays "59秒".
     */
    val countDownTimer = object : CountDownTimer(60 * 1000L, 1000) {

        override fun onFinish() {
            // Re-enables the code button that both send paths disabled when they started the
            // timer.
            tv_verify_code.isEnabled = true
            tv_verify_code.text = string(R.string.forget_password_get_verify_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_verify_code.text = "${millisUntilFinished / 1000}秒"
        }
    }


    override fun onDestroy() {
        // Stops pending ticks and SMS callbacks from touching this activity's views after it is
        // destroyed.
        countDownTimer.cancel()
        SMSSDK.unregisterEventHandler(eventHandler)
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.fragment_email_change

    companion object {

        const val TYPE_PHONE = 1

        const val TYPE_EMAIL = 2

        /**
         * Pass TYPE_PHONE or TYPE_EMAIL; any other value leaves the screen inert.
         */
        @JvmStatic
        fun start(context: Context, type : Int) {
            val intent = Intent(context, BindChangeActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}

/*
 * Drives a sign-up screen with four ways in: phone plus SMS code, email plus password, WeChat, and
 * QQ. On the phone path, the code button first checks the number with HttpUser.isBindPhone before
 * SMSSDK sends a code, and a successful send starts a 60-second countdown. Once SMSSDK confirms
 * the code, the callback registers with the shared params that the register click filled in. The
 * email path registers directly, while WeChat results (through EventBus) and QQ results log in
 * with fresh params. Every submit path first goes through Push2Dialog.showAgreementAlertDialog,
 * keyed by the same stored flag that the agreement checkbox toggles.
 */
package com.drasatro.duck.feature.user.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.constraintlayout.widget.Group

import cn.smssdk.SMSSDK

import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WXUserInfo
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.dialog.dialogs.Push2Dialog
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.module.qq.QQHelper
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkCode
import com.drasatro.duck.util.ext.checkEmail
import com.drasatro.duck.util.ext.checkPassword
import com.drasatro.duck.util.ext.checkPhone
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.wxapi.WXHelper
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.fragment_register.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : BaseActivity2() {
    /**
     * Shared between the register click handler and the SMS callback, so phoneRegisterQuery must
     * be set before SMSManager.verificationCode is called.
     */
    var params = RegisterParams()

    /**
     * The callbacks read countDownTimer only when they run, after construction, so declaring it
     * further down is fine. The handler is registered in initData and unregistered in onDestroy.
     */
    val eventHandler = SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener {
        override fun getCodeSuccess() {
            toast(R.string.toast_sent_verify_code)
            tv_verify_code.isEnabled = false
            dismissLoadingDialog()
            // The loading dialog dismissed here was opened by the code-button handler, and the
            // button stays disabled until the countdown's onFinish.
            countDownTimer.start()
        }

        // Runs only after SMSSDK accepts the code, and registers with params as the phone branch
        // of the register handler left them.
        override fun verificationCodeSuccess() {
            register(params)
        }
    })

    /**
     * 验证码获取成功后倒数60秒
     */
    val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        // Re-enables the code button and restores its label once the 60 seconds have run out.
        override fun onFinish() {
            tv_verify_code.isEnabled = true
            tv_verify_code.text = string(R.string.forget_password_get_verify_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59,400 ms left shows "59秒".
            tv_verify_code.text = (millisUntilFinished / 1000).toString() + "秒"
        }
    }

    companion object {
        const val TAG = "RegisterActivity"

        @JvmStatic
        fun start(context: Context, fromGuide: Boolean, email: String? = null) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("from_guide", fromGuide)
            intent.putExtra("email", email)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.fragment_register

    override fun isSkinable() = false

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isRegisterEventBus() = true

    /**
     * Handled only while WXHelper's fromWhere is 1, the value the WeChat button passes to
     * getInstance; for any other value the event is dropped. Builds its own params rather than
     * touching the shared field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: WXUserInfo) {
        if (WXHelper.getInstance().fromWhere == 1) {
            val params = RegisterParams()
            params.nickname = info.nickname
            params.wxRegisterQuery = RegisterParams.Wechat().apply {
                wxUnionId = info.unionid
            }
            login(params)
        }
    }

    override fun initData() {
        val fromGuid = intent.getBooleanExtra("from_guide", false)
        val email = intent.getStringExtra("email")
        // gone(true) hides, as the tab handlers show, so the back arrow is hidden when the screen
        // is opened from the guide.
        iv_back.gone(fromGuid)
        // Selected means masked in the visibility toggles below, so both password fields start
        // hidden.
        iv_visible.isSelected = true
        iv_phone_visible.isSelected = true
        et_email.setText(email)

        // The register handler reads tv_tag_phone.isSelected to choose its path, so the phone tab
        // is the default.
        tv_tag_phone.isSelected = true
        tv_tag_email.isSelected = false
        SMSSDK.registerEventHandler(eventHandler)
    }

    override fun loadData() {
        refreshCheckBox()
        et_email.supportPhone(true)
    }

    /**
     * Reads the stored agreement flag, which defaults to false, then shows the yellow check when
     * it is set and clears the image with resource 0 when it is not.
     */
    fun refreshCheckBox() {
        iv_checkbox.isSelected = MMKVUtil.get("first_install_agreement_register_checkbox", false)
        iv_checkbox.setImageResource(if (iv_checkbox.isSelected) R.mipmap.ic_choice_yellow else 0)
    }

    override fun initListener() {
        tv_tag_phone.setOnClickListener {
            (group_phone as Group).gone(false)
            (group_email as Group).gone(true)
            view_indicator_1.invisible(false)
            view_indicator_2.invisible(true)
            tv_tag_phone.isSelected = true
            tv_tag_email.isSelected = false
            // Focus is requested 50 ms after the group visibility changes.
            runDelayed(50) {
                et_phone.requestFocus()
            }
        }

        tv_tag_email.setOnClickListener {
            (group_phone as Group).gone(true)
            (group_email as Group).gone(false)
            view_indicator_1.invisible(true)
            view_indicator_2.invisible(false)
            tv_tag_phone.isSelected = false
            tv_tag_email.isSelected = true
            runDelayed(50) {
                et_email.requestFocus()
            }
        }

        // An invalid number stops here before any dialog is shown. If isBindPhone returns null,
        // the loading dialog is closed at once; otherwise a code is requested with country code
        // "86" and getCodeSuccess closes the dialog.
        tv_verify_code.setOnClickListener {
            launch {
                val phone = et_phone.text.toString().trim()
                if (!checkPhone(phone)) {
                    return@launch
                }
                showLoadingDialog("获取中")
                val bindPhone = HttpUser.isBindPhone(phone)
                if (bindPhone != null) {
                    SMSSDK.getVerificationCode("86", phone)
                } else {
                    dismissLoadingDialog()
                }
            }
        }

        // The selection end is saved before the transformation method changes and set back
        // afterwards, so the cursor stays where it was.
        iv_visible.setOnClickListener { view ->
            val selection = et_password.selectionEnd
            view.isSelected = !view.isSelected
            if (view.isSelected) {
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            et_password.setSelection(selection)
        }

        // Same toggle as above, for the phone-path password field.
        iv_phone_visible.setOnClickListener { view ->
            val selection = et_phone_pwd.selectionEnd
            view.isSelected = !view.isSelected
            if (view.isSelected) {
                et_phone_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                et_phone_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            et_phone_pwd.setSelection(selection)
        }

        // Input is trimmed, so spaces at either end of a password are dropped. The phone branch
        // does not register itself: it stores the query and asks SMSManager to verify, and the
        // actual register call comes from verificationCodeSuccess.
        tv_register.setOnFastClickListener {
            if (tv_tag_phone.isSelected) {
                val phone = et_phone.text.toString().trim()
                val verifyCode = et_verify_code.text.toString().trim()
                val phonePwd = et_phone_pwd.text.toString().trim()
                if (checkPhone(phone) && checkCode(verifyCode) && checkPassword(phonePwd)) {
                    Push2Dialog.showAgreementAlertDialog(this@RegisterActivity, "first_install_agreement_register_checkbox") {
                        params.phoneRegisterQuery = RegisterParams.Phone().apply {
                            this.phone = phone
                            this.password = phonePwd
                        }
                        SMSManager.getInstance().verificationCode(phone, verifyCode)
                    }
                }
            } else {
                val email = et_email.text.toString().trim()
                val password = et_password.text.toString().trim()
                if (checkEmail(email) && checkPassword(password)) {
                    Push2Dialog.showAgreementAlertDialog(this@RegisterActivity, "first_install_agreement_register_checkbox") {
                        params.emailRegisterQuery = RegisterParams.Email().apply {
                            this.email = email
                            this.password = password
                        }
                        register(params)
                    }
                }
            }
        }

        iv_wechat.setOnFastClickListener {
            Push2Dialog.showAgreementAlertDialog(this@RegisterActivity, "first_install_agreement_register_checkbox") {
                WXHelper.getInstance(1).login()
            }
        }

        iv_qq.setOnFastClickListener {
            Push2Dialog.showAgreementAlertDialog(this@RegisterActivity, "first_install_agreement_register_checkbox") {
                // The counter lives on LoginActivity and is reset before each QQ login. Inside the
                // lock, only the callback that brings it to 1 logs in, so repeated listener calls
                // make a single request.
                LoginActivity.qqCallbackCount = 0
                QQHelper.getInstance().with(this@RegisterActivity).listener { openId, userName ->
                    synchronized(RegisterActivity::class.java) {
                        LoginActivity.qqCallbackCount++
                        if (LoginActivity.qqCallbackCount == 1) {
                            val params = RegisterParams()
                            params.nickname = userName
                            params.qqRegisterQuery = RegisterParams.QQ().apply {
                                qqOpenId = openId
                            }
                            login(params)
                        }
                    }
                }.login()
            }
        }

        tv_agreement1.setOnClickListener {
            WebActivity2.start(this@RegisterActivity, "用户条款", "http://www.maker.example/terms_duck.html")
        }

        tv_agreement2.setOnClickListener {
            WebActivity2.start(this@RegisterActivity, "隐私政策", "http://www.maker.example/policy_duck.html")
        }

        // Flips the same stored key that showAgreementAlertDialog receives, then redraws the
        // checkbox from storage.
        ll_agreement.setOnClickListener {
            MMKVUtil.put("first_install_agreement_register_checkbox", !iv_checkbox.isSelected)
            refreshCheckBox()
        }
    }

    /**
     * On success, the static and wish data managers are initialised before MainActivity starts
     * with isChangeLogin == 1 as its flag. Every other activity except MainActivity is then
     * finished.
     */
    fun login(params: RegisterParams) {
        launch {
            HttpUser.login(params).packLoadingNoDismissStatusDialog("登录") {
                StaticDataManager.getInstance().init()
                WishDataManager.getInstance().init()
                MainActivity.start(this@RegisterActivity, it.isChangeLogin == 1)
                App.finishActivityWithout(MainActivity::class.java)
            }
        }
    }

    /**
     * A null response or a null result means no navigation. The loading dialog is dismissed in
     * both cases, because dismissLoadingDialog sits after the let block.
     */
    fun register(params: RegisterParams) {
        launch {
            showLoadingDialog("注册中")
            HttpUser.register(params)?.result?.let { user ->
                MainActivity.start(this@RegisterActivity, user.isChangeLogin == 1)
                App.finishActivityWithout(MainActivity::class.java)
            }
            dismissLoadingDialog()
        }
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views after destruction, and
     * the SMS handler is unregistered before super runs.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        SMSSDK.unregisterEventHandler(eventHandler)
        super.onDestroy()
    }

    /**
     * Only RESULT_OK results are handled. Request code 1 returns early, and every other code goes
     * to the Tencent SDK with QQHelper's listener, which feeds the QQ callback set up in
     * initListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                return
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.getInstance().listener)
        }
    }
}

/*
 * Login screen that offers account-and-password, WeChat and QQ sign-in. Each path fills one query
 * of a RegisterParams and passes it to login(), which calls HttpUser.login behind a loading
 * dialog. On success, login() sets up the static and wish data, opens MainActivity and finishes
 * the other activities. The agreement checkbox is stored in MMKV under
 * "first_install_agreement_checkbox", and every login path first goes through
 * Push2Dialog.showAgreementAlertDialog with that same key. WeChat results arrive as an EventBus
 * WXUserInfo event. QQ results come through the QQHelper listener, fed by onActivityResult.
 */
package com.drasatro.duck.feature.user.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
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
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.module.qq.QQHelper
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.checkAccount
import com.drasatro.duck.util.ext.checkPassword
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.wxapi.WXHelper
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    /**
     * Returning true is what lets onEvent receive the WXUserInfo posts from the WeChat login.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun isSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun loadData() {
        refreshCheckBox()
        et_email.supportPhone(true)
    }

    /**
     * Reads the stored agreement flag, defaulting to false, and draws the box from it; image
     * resource 0 leaves an unchecked box without an image.
     */
    fun refreshCheckBox() {
        iv_checkbox.isSelected = MMKVUtil.get("first_install_agreement_checkbox", false)
        iv_checkbox.setImageResource(if (iv_checkbox.isSelected) R.mipmap.ic_choice_yellow else 0)
    }

    /**
     * Delivered on the main thread, so touching views and starting activities is allowed here; the
     * event is ignored unless WXHelper's fromWhere is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: WXUserInfo) {
        //登录页系统微信登录
        if (WXHelper.getInstance().fromWhere == 0) {
            TLog.e("logcat", "微信登录成功")
            // WeChat sign-in sends only the nickname and the unionid; no password is involved.
            var params = RegisterParams()
            params.nickname = info.nickname
            params.wxRegisterQuery = RegisterParams.Wechat().apply {
                wxUnionId = info.unionid
            }
            login(params)
        }
    }

    override fun initListener() {
        iv_pocket.setOnClickListener { }

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Toggles the clear icon through gone, based on whether the field is empty, on
                // every edit.
                gone(iv_input_delete, s.toString().isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        tv_forget.setOnFastClickListener {
            // The typed account is handed on so the next screen can start from it, even if it is
            // blank.
            ForgetPwdActivity.start(this, et_email.text.toString())
        }

        tv_register.setOnFastClickListener {
            RegisterActivity.start(this, false, et_email.text.toString())
        }

        iv_input_delete.setOnClickListener {
            et_email.setText("")
        }

        iv_wechat.setOnFastClickListener {

            Push2Dialog.showAgreementAlertDialog(this, "first_install_agreement_checkbox") {
                WXHelper.getInstance(0).login()/*登录页系统微信登录*/
            }

        }

        iv_qq.setOnFastClickListener {
            Push2Dialog.showAgreementAlertDialog(this, "first_install_agreement_checkbox") {
                // The shared counter is reset before each QQ attempt; the listener increments it
                // under a class-level lock, and only the first callback logs in. For example, two
                // callbacks raise it to 1 and then 2, and the second is skipped, so a repeated SDK
                // callback sends no second request.
                qqCallbackCount = 0
                QQHelper.getInstance().with(this).listener { openId, nickname ->
                    synchronized(LoginActivity::class.java) {
                        qqCallbackCount++
                        if (qqCallbackCount == 1) {
                            val params = RegisterParams()
                            params.nickname = nickname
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
            WebActivity2.start(this, "用户条款", "http://www.company.example/terms_duck.html")
        }

        tv_agreement2.setOnClickListener {
            WebActivity2.start(this, "隐私政策", "http://www.company.example/policy_duck.html")
        }

        ll_agreement.setOnClickListener {
            // The flag is flipped in storage first and then redrawn from storage, so the box
            // always shows the persisted value.
            MMKVUtil.put("first_install_agreement_checkbox", !iv_checkbox.isSelected)
            refreshCheckBox()
        }

        tv_login.setOnFastClickListener {

            //账号密码登录
            val account = et_email.text.toString().trim()
            val password = et_password.text.toString().trim()

            val accountError = account.checkAccount()
            val passwordError = password.checkPassword()

            // The account error is reported first, and the password is validated only once the
            // account passes; the agreement dialog is reached only when both checks return null or
            // empty.
            if (!accountError.isNullOrEmpty()) toast { accountError } else if (!passwordError.isNullOrEmpty()) toast { passwordError } else {
                Push2Dialog.showAgreementAlertDialog(this, "first_install_agreement_checkbox") {
                    val params = RegisterParams()
                    if (RegexUtils.isNumber(account)) {
                        params.phoneRegisterQuery = RegisterParams.Phone().apply {
                            this.phone = account
                            this.password = password
                        }
                    } else {
                        params.emailRegisterQuery = RegisterParams.Email().apply {
                            this.email = account
                            this.password = password
                        }
                    }
                    login(params)
                }
            }

        }

    }

    fun login(params: RegisterParams) {
        launch {
            // The data managers are initialized before MainActivity starts, and isChangeLogin
            // equal to 1 becomes its boolean argument. finishActivityWithout then closes the
            // remaining activities, including this login screen, but keeps MainActivity.
            HttpUser.login(params).packLoadingNoDismissStatusDialog("登录") {
                StaticDataManager.getInstance().init()
                WishDataManager.getInstance().init()
                /*注册成功*/
                MainActivity.start(this@LoginActivity, it.isChangeLogin == 1)
                App.finishActivityWithout(MainActivity::class.java)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Successful results other than request 1 are passed on to the QQ SDK
        if (resultCode == Activity.RESULT_OK && requestCode != 1) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.getInstance().listener)
        }
    }

    companion object {
        const val TAG = "LoginActivity2"

        /**
         * It lives in the companion object, so it is shared by every LoginActivity instance and by
         * the QQ listener lambda.
         */
        var qqCallbackCount = 0//qq登录回调次数

        @JvmStatic
        fun start(context: Context) {
            // A plain intent with no flags or extras; the caller's context launches it directly.
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }


}

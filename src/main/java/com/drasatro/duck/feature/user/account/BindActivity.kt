/*
 * Lets the signed-in user attach a phone number or an email to the account, with the mode picked
 * by the "type" extra that start puts in the intent. Getting a code runs differently per mode:
 * phone numbers are first checked with HttpUser.isBindPhone and then texted through SMSSDK, while
 * emails go through HttpUser.bindSendCode. Both modes start the shared 60-second countDownTimer.
 * On submit, the phone mode fills params and verifies the code through SMSManager, whose
 * verificationCodeSuccess callback then calls bind. The email mode verifies with
 * HttpUser.verifyCode and calls bind itself. eventHandler is registered in initView and
 * unregistered in onDestroy.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.constraintlayout.widget.ConstraintLayout

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.BindParams
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkCode
import com.drasatro.duck.util.ext.checkEmail
import com.drasatro.duck.util.ext.checkPassword
import com.drasatro.duck.util.ext.checkPhone
import com.drasatro.duck.util.ext.setOnFastClickListener

import kotlinx.android.synthetic.main.fragment_bind_email_phone.*
import kotlinx.coroutines.launch

/**
 * 描述：绑定邮箱和手机号
 */
class BindActivity : BaseActivity2() {
    companion object {
        const val TYPE_PHONE = 1
        const val TYPE_EMAIL = 2

        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    //绑定类型
    val type by lazy{
        // A missing extra reads as 0, which is neither mode.
        intent.getIntExtra("type",0)
    }
    /**
     * Read once when the activity is built, so hasPwd keeps using this snapshot even after bind
     * and the userInfo call.
     */
    val user: User = UserHelper.getInstance().user
    //是否已有手机或邮箱账号（即已设置密码）
    fun hasPwd(): Boolean {
        // False only when both phone and email are null or empty. In that case the user must also
        // enter a password, and it is sent with the bind.
        return !(user.phone.isNullOrEmpty() && user.email.isNullOrEmpty())
    }
    //短信验证回调
    val eventHandler: EventHandler = SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener{
        override fun getCodeSuccess() {
            toast(R.string.toast_sent_verify_code)
            tv_verify_code.isEnabled = false
            dismissLoadingDialog()
            countDownTimer.start()
        }

        override fun verificationCodeSuccess() {
            bind(params)
        }
    })
    //倒计时
    val countDownTimer = object : CountDownTimer(60 * 1000L , 1000L) {
        override fun onFinish() {
            tv_verify_code.isEnabled = true
            tv_verify_code.text = string(R.string.forget_password_get_verify_code)
        }
        override fun onTick(millisUntilFinished: Long) {
            tv_verify_code.text = "${millisUntilFinished / 1000}秒"
        }
    }
    //绑定请求参数
    private val params = BindParams()

    override fun getLayoutId(): Int = R.layout.fragment_bind_email_phone

    override fun isSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun initView() {
        iv_visible.isSelected = true
        // With an existing phone or email, the password group is hidden and these margins close up
        // the space it leaves.
        if (hasPwd()){
            val spaceParams = space2.layoutParams as ConstraintLayout.LayoutParams
            spaceParams.setMargins(0, 68.dp, 0, 0)
            val guideParams = guide_line_1.layoutParams as ConstraintLayout.LayoutParams
            guideParams.setMargins(0, 300.dp, 0, 0)
            val codeParams = tv_verify_code.layoutParams as ConstraintLayout.LayoutParams
            codeParams.setMargins(0, 48.dp, 0, 0)
            gone(group_gone_when_has_pwd,true)
        }
        when (type) {
            TYPE_PHONE -> {
                et_account.inputType = InputType.TYPE_CLASS_NUMBER
                et_account.supportPhone(true)
            }
            TYPE_EMAIL -> {
                et_account.hint = "绑定邮箱"
                tv_title.text = "绑定邮箱"
            }
        }
        // Must stay paired with unregisterEventHandler in onDestroy.
        SMSSDK.registerEventHandler(eventHandler)
    }

    fun bind(params: BindParams){
        launch {
            // Wraps HttpUser.bind; the block passed after it refreshes user info and then closes
            // the screen.
            loading("绑定",{
                HttpUser.bind(params)
            },{
                HttpUser.userInfo()
                finish()
            })
        }
    }

    override fun initListener() {
        tv_verify_code.setOnFastClickListener {
            when (type) {
                TYPE_PHONE -> {
                    launch {
                        val phone = et_account.text.toString().trim()
                        if (!checkPhone(phone)) return@launch
                        showLoadingDialog("获取中")
                        // A null result stops the flow and dismisses the dialog here; otherwise
                        // the dialog stays up until getCodeSuccess dismisses it.
                        val success = HttpUser.isBindPhone(phone)
                        if (success != null){
                            SMSSDK.getVerificationCode("86", phone)
                        }else{
                            dismissLoadingDialog()
                        }
                    }
                }
                TYPE_EMAIL -> {
                    launch {
                        val email = et_account.text.toString().trim()
                        if (!checkEmail(email)) return@launch
                        // The email mode starts the countdown directly, because it does not go
                        // through the SMS event handler.
                        HttpUser.bindSendCode(email).packLoadingNoDismissStatusDialog("获取"){
                            toast(R.string.toast_sent_verify_code)
                            tv_verify_code.isEnabled = false
                            countDownTimer.start()
                        }
                    }
                }
            }
        }

        iv_visible.setOnClickListener {
            // Changing transformationMethod moves the cursor, so its position is saved and
            // restored afterwards. The selected state means masked, and initView starts it
            // selected.
            val index = et_pwd.selectionEnd
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            et_pwd.setSelection(index)
        }

        tv_submit.setOnClickListener {
            when(type){
                TYPE_PHONE ->{
                    launch{
                        val phone = et_account.text.toString()
                        val code = et_verify_code.text.toString().trim()
                        val pwd = et_pwd.text.toString().trim()
                        if (!checkPhone(phone)) return@launch
                        if (!checkCode(code)) return@launch
                        // The password is checked, and then sent, only when hasPwd is false.
                        if (!hasPwd() && !checkPassword(pwd)) return@launch
                        val phoneParams = RegisterParams.Phone()
                        phoneParams.phone = phone
                        if (!hasPwd())phoneParams.password = pwd
                        // bind runs later from eventHandler, not from this block.
                        params.phoneRegisterQuery = phoneParams
                        SMSManager.getInstance().verificationCode(phone,code)
                    }
                }
                TYPE_EMAIL->{
                    launch {
                        val email = et_account.text.toString().trim()
                        val code = et_verify_code.text.toString().trim()
                        val pwd = et_pwd.text.toString().trim()
                        if (!checkEmail(email)) return@launch
                        if (!checkCode(code)) return@launch
                        if (!hasPwd() && !checkPassword(pwd)) return@launch
                        // A null response means the code was rejected, and nothing further
                        // happens.
                        val resp = HttpUser.verifyCode(email,code)
                        if (resp!=null){
                            val emailParams = RegisterParams.Email()
                            emailParams.email = email
                            if (!hasPwd())emailParams.password = pwd
                            params.emailRegisterQuery = emailParams
                            bind(params)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {}

    override fun onDestroy() {
        // Cancelling the timer stops onTick/onFinish from touching views after the screen is
        // destroyed.
        countDownTimer.cancel()
        SMSSDK.unregisterEventHandler(eventHandler)
        super.onDestroy()
    }

}

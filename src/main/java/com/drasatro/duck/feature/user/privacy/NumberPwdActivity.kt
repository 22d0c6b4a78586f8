/*
 * A four-digit privacy PIN screen with two modes chosen by the "is_set" extra: set mode takes the
 * code twice and sends it to the server, and unlock mode compares the entry with the cached user's
 * privacyPwd and closes on a match. Typed digits live in stack, whose size drives the four dot
 * views through reloadStack, while stackStr holds the first entry between the two set-mode passes.
 * In unlock mode, onResume may show a fingerprint dialog, and a lazily built dialog offers SMS or
 * email code verification; both routes usually end in pass(). The SMS handler and timer created by
 * that dialog are released in onDestroy.
 */
package com.drasatro.duck.feature.user.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.FingerprintUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import java.util.Stack
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 隐私数字密码
 *
 */
class NumberPwdActivity:BaseActivity2() {
    /**
     * Read once from the intent; a launch without the extra defaults to unlock mode.
     */
    val isSet:Boolean by lazy { intent.getBooleanExtra("is_set",false) }
    /**
     * Digits of the current pass, oldest at the bottom; clickNumber pushes only while the size is
     * below four, so it never holds more.
     */
    val stack = Stack<Int>()
    /**
     * Index i is the dot for digit position i; reloadStack selects it when more than i digits are
     * typed.
     */
    val stackView by lazy { arrayOf(findViewById<View>(R.id.view_pwd_1),
            findViewById<View>(R.id.view_pwd_2),
            findViewById<View>(R.id.view_pwd_3),
            findViewById<View>(R.id.view_pwd_4)) }
    /**
     * Empty during the first set-mode pass; holds the four-digit first entry during the second.
     */
    var stackStr = "" //设置密码过程保存密码
    /**
     * Captured when the activity is constructed and used for the PIN comparison and the
     * phone/email choice; onEvent reads UserHelper afresh instead.
     */
    var user = UserHelper.getInstance().user

    /**
     * Built only on the first tap of iv_forget; building it creates countDownTimer and registers
     * the SMSSDK handler, which is why onDestroy checks isInitialized.
     */
    val dialog: TDialog by lazy {
        TDialog(this).setup {
            margin = 20f
            gravity = Gravity.CENTER
            isCancelable = false
        }.covert(R.layout.dialog_verifycode_unlock) { dialog ->
            val holder = this
            val icon = holder.getView<ImageView>(R.id.iv_avatar)
            Glide.with(this@NumberPwdActivity).load(user.avatarUrl).apply(RequestOptions.circleCropTransform()).into(icon)
            //设置手机/邮箱
            val phone = if(user.phone.isNullOrEmpty()) user.email else user.phone
            holder.setText(R.id.tv_phone_email,phone)
            val code = holder.getView<TextView>(R.id.tv_code)
            val editText:EditText = holder.getView(R.id.et_code)
            val sign = holder.getView<TextView>(R.id.tv_sign)
            //登录按钮有效性
            EditTextUtils.addEditTextEnableListener(sign,editText)

            // Sixty seconds in one-second ticks; with 59000 ms left, integer division shows "59秒".
            // On finish the button is re-enabled.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    code.text = "${millisUntilFinished / 1000}秒"
                }

                override fun onFinish() {
                    code.isEnabled = true
                    code.text = "重新获取"
                }
            }

            // Phone route only: a delivered code locks the resend button and starts the countdown,
            // and a verified code unlocks through pass().
            eventHandler = SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener{
                override fun getCodeSuccess() {
                    toast(R.string.toast_sent_verify_code)
                    code.isEnabled = false
                    dismissDialogStatus(1, "获取成功")
                    countDownTimer.start()
                }

                override fun verificationCodeSuccess() {
                    pass()
                }
            })
            SMSSDK.registerEventHandler(eventHandler)
            code.setOnFastClickListener {
                showLoadingDialog("获取中")
                //邮箱需要特殊处理
                if(user.phone.isNullOrEmpty()){
                    // Email route: the code is requested over HttpUser, and the button is locked
                    // and the countdown started only in the success block.
                    launch {
                        HttpUser.sendCode(user.email).packLoadingDialog("获取"){
                            code.isEnabled = false
                            countDownTimer.start()
                        }
                    }
                }else{
                    SMSManager.getInstance().getVerifyCode(user.phone)
                }
            }
            holder.setOnClickListener(intArrayOf(R.id.iv_delete)) {
                // Hides the dialog's root view without dismissing it, so iv_forget can reveal the
                // same instance again while it still reports isShowing.
                dialog.rootView.gone(true)
            }
            //点击登录
            holder.setOnClickListener(intArrayOf(R.id.tv_sign)) {
                // Local string that shadows the code TextView above.
                val code = editText.text.toString().trim()
                showLoadingDialog("验证中")
                //邮箱需要特殊处理
                if(user.phone.isNullOrEmpty()){
                    launch {
                        HttpUser.verifyCode(user.email,code).packLoadingDialog("验证"){
                            // Email verification closes the dialog and activity here directly
                            // rather than through pass().
                            dialog.dismiss()
                            finish()
                        }
                    }
                }else{
                    SMSManager.getInstance().verificationCode(user.phone,code)
                }
            }
        }
    }

    /**
     * Assigned only in onResume when the fingerprint conditions hold.
     */
    lateinit var fingerDialog: TDialog
    /**
     * Cancelling it stops the pending fingerprint authentication; pass and onPause clear it.
     */
    private var fingerSignal: CancellationSignal? = null

    //短信验证回调
    lateinit var eventHandler: EventHandler
    //获取验证码计时器
    lateinit var countDownTimer: CountDownTimer

    //弹窗基础初始化，block 中设置弹窗位置等属性
    private inline fun TDialog.setup(block: TDialog.() -> Unit): TDialog {
        (context as? Activity)?.let { activity ->
            isInit = true
            // Everything here runs only when the context is an Activity; otherwise the dialog is
            // returned untouched. block runs after the base views exist and before the dim check,
            // so in night mode a dimAmount left at 0.4 becomes 0.6, while any other value is kept.
            KeyboardUtils.hideSoftInput(activity)
            window = activity.window
            decorView = activity.window.decorView
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            block()
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            // The keyboard is created only if block turned useCalcKeyboard on.
            if (useCalcKeyboard) {
                calcKeyboard = CalcKeyboard(context)
            }
        }
        return this
    }

    override fun getLayoutId(): Int = R.layout.fragment_privacy_password

    override fun initView() {
        if (SkinManager.isNightMode()) {
            tint(findViewById<ConstraintLayout>(R.id.cl_root).background, SkinManager.bgBase())
        }else {
            tint(findViewById<ConstraintLayout>(R.id.cl_root).background, SkinManager.colorThemeLight())
        }

        findViewById<View>(R.id.view_pwd_1).background = SkinManager.selector_circle_privacy_pwd()
        findViewById<View>(R.id.view_pwd_2).background = SkinManager.selector_circle_privacy_pwd()
        findViewById<View>(R.id.view_pwd_3).background = SkinManager.selector_circle_privacy_pwd()
        findViewById<View>(R.id.view_pwd_4).background = SkinManager.selector_circle_privacy_pwd()

        // Set mode hides the forget button; unlock mode hides the hint, back button and title.
        if(isSet){
            findViewById<TextView>(R.id.tv_title).text = "设置隐私密码"
            findViewById<ImageView>(R.id.iv_forget).invisible(true)
        }else{
            //隐藏info
            findViewById<TextView>(R.id.tv_hint).invisible(true)
            findViewById<ImageView>(R.id.iv_back).invisible(true)
            findViewById<TextView>(R.id.tv_title).invisible(true)
        }
    }

    override fun initListener() {
        //删除监听
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Pops the last digit; with an empty stack in the second set pass it returns to the
            // first pass. Example: first entry "1234", empty second pass, delete leaves stack
            // 1,2,3 and clears stackStr.
            if(stack.size>0){
                stack.pop()
                reloadStack()
            }else if(stackStr.isNotEmpty()){
                findViewById<TextView>(R.id.tv_hint).text = "请设置您的密码"
                for (i in 0..3) {
                    // Char minus '0' gives the digit, e.g. '7' - '0' = 7; stackStr is only
                    // assigned from a full four-digit stack.
                    stack.add(stackStr[i] - '0')
                }
                stack.pop()
                reloadStack()
                stackStr = ""
            }
        }
        //忘记隐私数字密码弹窗
        findViewById<ImageView>(R.id.iv_forget).setOnFastClickListener {
            // Re-shows a dialog that iv_delete hid instead of calling show() again.
            if(dialog.isShowing){
                dialog.rootView.gone(false)
            }else{
                dialog.show()
            }
        }

        findViewById<TextView>(R.id.tv_0).setOnClickListener { clickNumber(0) }
        findViewById<TextView>(R.id.tv_1).setOnClickListener { clickNumber(1) }
        findViewById<TextView>(R.id.tv_2).setOnClickListener { clickNumber(2) }
        findViewById<TextView>(R.id.tv_3).setOnClickListener { clickNumber(3) }
        findViewById<TextView>(R.id.tv_4).setOnClickListener { clickNumber(4) }
        findViewById<TextView>(R.id.tv_5).setOnClickListener { clickNumber(5) }
        findViewById<TextView>(R.id.tv_6).setOnClickListener { clickNumber(6) }
        findViewById<TextView>(R.id.tv_7).setOnClickListener { clickNumber(7) }
        findViewById<TextView>(R.id.tv_8).setOnClickListener { clickNumber(8) }
        findViewById<TextView>(R.id.tv_9).setOnClickListener { clickNumber(9) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each resume in unlock mode with fingerprint support and a
        // non-zero isTouchId builds a fresh dialog and signal.
        if(!isSet && FingerprintUtils.supportFingerprint() && user.isTouchId !=0 ){
            fingerDialog = TDialog(this).setup {
                gravity = Gravity.BOTTOM
                margin = 18f
                isCancelable = false
            }.covert(R.layout.dialog_fingerprint_unlock) { dialog ->
                val holder = this
                holder.setText(R.id.tv_back, "使用数字密码")
                // One signal per dialog, stored so onPause and pass can cancel the authentication
                // as well as the back button.
                val signal = CancellationSignal()
                fingerSignal = signal
                holder.setOnClickListener(intArrayOf(R.id.tv_back)) {
                    signal.cancel()
                    dialog.dismiss()
                }
                //指纹验证

                FingerprintManagerCompat.from(this@NumberPwdActivity).authenticate(null, 0, signal, object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
                        dialog.dismiss()
                        pass()
                    }
                }, null);
            }
            fingerDialog.show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels authentication while the screen is paused; onResume starts a new one.
        fingerSignal?.cancel()
        fingerSignal = null
        // Dismissal here additionally requires isTouchId to equal 1.
        if(!isSet && FingerprintUtils.supportFingerprint() && user.isTouchId ==1 && fingerDialog.isShowing ){
            fingerDialog.dismiss()
        }
    }

    fun reloadStack(){
        for (i in 0..3) {
            stackView[i].isSelected = stack.size > i
        }
    }

    fun clickNumber(number:Int){
        //校验
        if(isSet && stack.size==4 && stackStr.isNotEmpty()){
            return
        }
        // A full unlock stack ignores input; a wrong code clears it below, a match calls pass().
        if(!isSet && stack.size==4){
            return
        }
        if(stack.size<4){
            stack.add(number)
            reloadStack()
        }
        if(stack.size==4){
            //判断验证密码
            val pass = stack.joinToString("")
            if(isSet){ //新建密码验证
                if(stackStr.isEmpty()){
                    findViewById<TextView>(R.id.tv_hint).text = "再次输入密码"
                    stackStr = pass
                    stack.clear()
                    reloadStack()
                }else{
                    if(stackStr == pass ){
                        // Sends the new PIN, then requests a user refresh tagged with the
                        // privacy-password event type and closes the screen.
                        launch {
                            loading("开启",{
                                //请求服务器更新隐私数字密码，成功后，更新到用户信息
                                HttpUser.updatePrivacyPwd(pass)
                            },{
                                UMUtils.onEvent("setting_password")
                                HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD)
                                finish()
                            })
                        }
                    }else{
                        toast { "两次输入不一致" }
                    }
                }
            }else{
                // Compared against the user captured at construction, not a freshly read one.
                if(user.privacyPwd == pass){
                    pass()
                }else{
                    stack.clear()
                    reloadStack()
                    toast { "密码错误，请重新输入" }
                }
            }
        }
    }

    /**
     * Stops any pending fingerprint authentication before finishing with the zoom transition.
     */
    fun pass(){
        fingerSignal?.cancel()
        fingerSignal = null
        finish()
        overridePendingTransition(R.anim.zoom_small_in,R.anim.zoom_small_out)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            // Closes the screen when the refreshed user no longer has a privacy PIN.
            Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD -> {
                if(UserHelper.getInstance().user.privacyPwd.isEmpty()){
                    finish()
                }
            }
        }
    }

    override fun isRegisterEventBus(): Boolean = true

    /**
     * Back leaves normally only in set mode; unlock mode calls App.returnToBack instead.
     */
    override fun onBackPressedSupport() {
        if(isSet){
            super.onBackPressedSupport()
        }else{
            App.returnToBack()
        }
    }

    override fun onDestroy() {
        // Both exist only if the verification dialog was built.
        if(this::countDownTimer.isInitialized){
            countDownTimer.cancel()
        }
        if(this::eventHandler.isInitialized) {
            SMSSDK.unregisterEventHandler(eventHandler)
        }
        super.onDestroy()
    }

    companion object{
        @JvmStatic
        fun start(context: Context,isSet:Boolean = false){
            context.startActivity(Intent(context,NumberPwdActivity::class.java).apply {
                putExtra("is_set",isSet)
            })
        }
    }
}

/*
 * Shows a pattern lock that either sets a new gesture password or unlocks the app, depending on
 * the "is_set" extra. In set mode, the user draws the pattern twice. A matching pair is uploaded,
 * the user info is refreshed, and the activity finishes. In unlock mode, each drawing is compared
 * with the stored user's gesturePwd. Each resume also offers fingerprint unlock, and a
 * forgotten-pattern dialog checks a code sent by SMS to the phone or by HttpUser to the email.
 * Every successful unlock path ends in pass(). pwdStr carries the first drawing across two
 * onComplete calls.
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
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.drasatro.duck.widget.patternlocker.OnPatternChangeListener
import com.drasatro.duck.widget.patternlocker.PatternLockerView

import kotlinx.android.synthetic.main.activity_pattern_pwd.*
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手势密码设置、解锁
 */
class GesturePwdActivity : BaseActivity2() {
    /**
     * Read lazily, so the intent is looked up on first use and not while the activity object is
     * being constructed.
     */
    val isSet by lazy { intent.getBooleanExtra("is_set", false) }
    /**
     * First drawing in set mode. Empty means the next completed pattern is treated as a first
     * drawing. It is reset to empty after a short or mismatched pattern.
     */
    var pwdStr = ""
    /**
     * Captured once when the activity is created and never reassigned here. Only onEvent re-reads
     * the current user.
     */
    var user = UserHelper.getInstance().getUser()

    companion object {
        @JvmStatic
        fun start(context: Context, isSet: Boolean) {
            val intent = Intent(context, GesturePwdActivity::class.java)
            intent.putExtra("is_set", isSet)
            context.startActivity(intent)
        }
    }

    /**
     * After a privacy-password refresh, the activity closes if the fresh user no longer has a
     * gesture password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD -> {
                if (UserHelper.getInstance().getUser().gesturePwd.isEmpty()) {
                    finish()
                }
            }
        }
    }

    /**
     * Returning true subscribes this activity, so onEvent receives events.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Assigned only in the fingerprint branch of onResume.
     */
    lateinit var fingerDialog: TDialog
    /**
     * Cancels the pending fingerprint scan. A new signal replaces it on each resume, and onPause
     * clears it.
     */
    private var fingerSignal: CancellationSignal? = null
    override fun onResume() {
        super.onResume()
        // Fingerprint unlock runs only in unlock mode, on supporting devices, when isTouchId is
        // non-zero. A fresh dialog is built on every resume.
        if (!isSet && FingerprintUtils.supportFingerprint() && user.isTouchId != 0) {
            val tDialog = TDialog(this)
            (tDialog.context as? Activity)?.let {
                tDialog.isInit = true
                KeyboardUtils.hideSoftInput(it)
                tDialog.window = it.window
                tDialog.decorView = it.window.decorView
                tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
                tDialog.rootView = ConstraintLayout(tDialog.context)
                tDialog.rootView.isClickable = true
                tDialog.navigationSpace = View(tDialog.context)
                tDialog.navigationSpace.id = android.R.id.empty
                tDialog.gravity = Gravity.BOTTOM
                tDialog.margin = 18f
                tDialog.isCancelable = false
                // night mode uses a darker dim when the default dim is kept
                if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                    tDialog.background.dimAmount = 0.6f
                }
                if (tDialog.useCalcKeyboard) {
                    tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
                }
            }
            // The back button cancels the same signal passed to authenticate, so the sensor stops
            // listening when the user switches to the pattern.
            fingerDialog = tDialog.covert(R.layout.dialog_fingerprint_unlock) { dialog ->
                setText(R.id.tv_back, "使用手势密码")
                val signal = CancellationSignal()
                fingerSignal = signal
                setOnClickListener(intArrayOf(R.id.tv_back)) {
                    signal.cancel()
                    dialog.dismiss()
                }
                // Uses no crypto object, flags 0 and no handler. Only success is handled, so
                // failed scans leave the dialog open until the user taps back.
                FingerprintManagerCompat.from(this@GesturePwdActivity).authenticate(
                    null,
                    0,
                    signal,
                    object : FingerprintManagerCompat.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                            dialog.dismiss()
                            pass()
                        }
                    },
                    null
                )
            }
            fingerDialog.show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops the sensor when the activity leaves the foreground. Nulling the
        // field drops the stale signal.
        fingerSignal?.cancel()
        fingerSignal = null
        // The dialog is dismissed only when isTouchId is exactly 1, whereas onResume shows it for
        // any non-zero value.
        if (!isSet && FingerprintUtils.supportFingerprint() && user.isTouchId == 1 && fingerDialog.isShowing) {
            fingerDialog.dismiss()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_pattern_pwd
    }

    override fun initView() {
        // The root background tint follows night mode: base background at night, light theme
        // colour by day.
        if (SkinManager.isNightMode()) {
            cl_root.background.tint(SkinManager.bgBase())
        } else {
            cl_root.background.tint(SkinManager.colorThemeLight())
        }
        // In unlock mode, the forget icon gets the opposite visibility flag from the hint, back
        // and title views.
        if (!isSet) {
            iv_forget.invisible(false)
            tv_hint.invisible(true)
            iv_back.invisible(true)
            tv_title.invisible(true)
        }
    }

    override fun initListener() {
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {}
            override fun onStart(view: PatternLockerView) {
            }

            override fun onClear(view: PatternLockerView) {
            }

            // Patterns must join at least 4 points. Shorter ones clear pwdStr, so set mode
            // restarts from the first drawing.
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                if (hitIndexList.size < 4) {
                    pwdStr = ""
                    view.updateStatus(true)
                    tv_hint.text = "请绘制您的密码"
                    toast { "至少连接4个点，请重新绘制" }
                    return
                }
                // Hit indices are zero-based, so each gets +1. For example, [0, 1, 2, 5] becomes
                // "1236".
                val pwd = hitIndexList.joinToString("") {
                    "${it + 1}"
                }
                // Only the length is logged, never the pattern itself.
                TLog.e("logcat", "pattern-pwd length:" + pwd.length)
                if (isSet) {
                    if (pwdStr.isEmpty()) {
                        pwdStr = pwd
                        toast { "请再次绘制解锁图案" }
                        tv_hint.text = "请确认您的密码"
                    } else {
                        // On a match, the success callback records the switch event, requests a
                        // user refresh with the privacy-password event type, and then finishes.
                        if (pwdStr == pwd) {
                            launch {
                                loading("开启", { HttpUser.updateGesturePwd(pwd) }, {
                                    UMUtils.onEvent("password_pattern_switch", UMUtils.getSwitch(true))
                                    HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD)
                                    finish()
                                })
                            }
                        } else {
                            // A mismatch discards the first drawing, so both drawings must be
                            // repeated.
                            pwdStr = ""
                            view.updateStatus(true)
                            tv_hint.text = "请绘制您的密码"
                            toast { "密码不一致，请重新绘制" }
                        }
                    }
                } else {
                    // Compared against the user snapshot taken at creation.
                    if (pwd == user.gesturePwd) {
                        pass()
                    } else {
                        view.updateStatus(true)
                        toast { "密码错误，请重新绘制" }
                    }
                }
            }

        })
        // The close button hides the root view with gone(true) instead of dismissing. So while the
        // dialog still counts as showing, this calls gone(false) on its root view instead of
        // showing it again.
        iv_forget.setOnFastClickListener {
            if (dialog.isShowing) {
                dialog.rootView.gone(false)
            } else {
                dialog.show()
            }
        }
    }

    /**
     * The common exit for pattern, fingerprint and phone-code unlock. It finishes with a zoom
     * animation.
     */
    fun pass() {
        finish()
        overridePendingTransition(R.anim.zoom_small_in, R.anim.zoom_small_out)
    }

    /**
     * In unlock mode, back calls App.returnToBack() instead of the normal back handling.
     */
    override fun onBackPressedSupport() {
        if (isSet) {
            super.onBackPressedSupport()
        } else {
            App.returnToBack()
        }
    }


    /**
     * Assigned when the forget dialog is first built.
     */
    lateinit var countDownTimer: CountDownTimer

    /**
     * Built on the first forget tap as a centered, non-cancelable dialog with margin 20.
     */
    val dialog by lazy {
        val tDialog = TDialog(this)
        (tDialog.context as? Activity)?.let {
            tDialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            tDialog.window = it.window
            tDialog.decorView = it.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.margin = 20f
            tDialog.gravity = Gravity.CENTER
            tDialog.isCancelable = false
            // night mode uses a darker dim when the default dim is kept
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_verifycode_unlock) { dialog ->
            Glide.with(this@GesturePwdActivity).load(user.avatarUrl)
                .apply(RequestOptions.circleCropTransform()).into(getView<ImageView>(R.id.iv_avatar))
            // Shows the phone when present, otherwise the email. The same rule chooses the code
            // channel below.
            setText(R.id.tv_phone, if (user.phone.isNullOrEmpty()) user.email else user.phone)
            val tvCode = getView<TextView>(R.id.tv_code)
            var etCode = getView<EditText>(R.id.et_code)
            val btnSubmit = getView<TextView>(R.id.btn_submit)
            EditTextUtils.addEditTextEnableListener(btnSubmit, etCode)
            // Counts down 60 seconds, ticking every second. Remaining milliseconds are divided
            // down to whole seconds, so 45500 shows "45秒". When finished, the button is
            // re-enabled.
            countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onFinish() {
                    tvCode.isEnabled = true
                    tvCode.text = "重新获取"
                }

                override fun onTick(millisUntilFinished: Long) {
                    val second = millisUntilFinished / 1000
                    tvCode.text = "${second}秒"
                }

            }
            // When the code is sent, the button is disabled and the countdown starts. A verified
            // code calls pass().
            eventHandler =
                SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener {
                    override fun getCodeSuccess() {
                        toast(R.string.toast_sent_verify_code)
                        tvCode.isEnabled = false
                        dismissDialogStatus(1, "获取成功")
                        countDownTimer.start()
                    }

                    override fun verificationCodeSuccess() {
                        pass()
                    }
                })
            // Registered with SMSSDK here and unregistered in onDestroy.
            SMSSDK.registerEventHandler(eventHandler)
            // A loading dialog appears first. Email users get the code from HttpUser.sendCode, and
            // phone users from SMSManager, whose result arrives through eventHandler.
            tvCode.setOnFastClickListener {
                showLoadingDialog("获取中")
                if (user.phone.isNullOrEmpty()) {
                    launch {
                        HttpUser.sendCode(user.email).packLoadingDialog("获取") {
                            tvCode.isEnabled = false
                            countDownTimer.start()
                        }
                    }
                } else {
                    SMSManager.getInstance().getVerifyCode(user.phone)
                }
            }

            setOnClickListener(intArrayOf(R.id.iv_close)) {
                dialog.rootView.gone(true)
            }
            // The code is trimmed before checking. The email path verifies through HttpUser, then
            // dismisses and finishes. The phone path reports back through eventHandler.
            setOnClickListener(intArrayOf(R.id.btn_submit)) {
                val code = etCode.text.toString().trim()
                showLoadingDialog("验证中")
                if (user.phone.isNullOrEmpty()) {
                    launch {
                        HttpUser.verifyCode(user.email, code).packLoadingDialog("验证") {
                            dialog.dismiss()
                            finish()
                        }
                    }
                } else {
                    SMSManager.getInstance().verificationCode(user.phone, code)
                }
            }
        }
    }

    /**
     * Assigned only when the forget dialog is built.
     */
    lateinit var eventHandler: EventHandler

    /**
     * The isInitialized checks are needed because the timer and the handler exist only if the
     * forget dialog was ever built.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        if (this::eventHandler.isInitialized) {
            SMSSDK.unregisterEventHandler(eventHandler)
        }
    }
}

/*
 * Lets the signed-in user wipe their data after a server check and an identity check in a dialog.
 * The screen's confirm button calls HttpUser.isClearData(1). If that returns non-null, it shows a
 * lazily built dialog whose form depends on what the account has bound: a phone gets an SMS code
 * plus password, an email gets an emailed code plus password, and an account with neither must
 * type a confirmation phrase. Every successful path ends in cleanData, which repeats the server
 * call with 2, clears local storage and cached static data, then starts a sync and closes the
 * screen. The SMS handler and the countdown timer are kept as fields so onDestroy can release
 * them.
 */
package com.drasatro.duck.feature.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.SettingActivity
import com.drasatro.duck.helper.db.DataDBHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SMSManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.widget.keyboard.CalcKeyboard

import kotlinx.coroutines.launch

class ClearDataActivity : BaseActivity2() {

    /**
     * Read once when the activity is constructed; every branch below uses this same reference for
     * the phone and email checks.
     */
    val user: User = UserHelper.getInstance().user
    /**
     * Set while the dialog is built and kept here so onDestroy can unregister it from SMSSDK.
     */
    var eventHandler: EventHandler? = null
    /**
     * Shared by the phone and email paths to lock tv_code for 60 seconds after a code is sent;
     * cancelled in onDestroy.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Built on first access, which happens in the confirm click handler after the server check
     * passes, so the SMS registration and the first code request below also wait until then.
     */
    val dialog: TDialog by lazy {
        val dialog = TDialog(this)
        // Attach the dialog to the hosting activity's window
        (dialog.context as? Activity)?.let { activity ->
            dialog.init = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.CENTER
            dialog.margin = 18f
            dialog.isCancelable = false
            // Deepens the dim in night mode only when it is still exactly 0.4, so any other value
            // set on the dialog is left alone.
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The block receives the inflated layout as its receiver, which supplies getView and
        // setOnClickListener by view id.
        dialog.covert(R.layout.dialog_clear_data) { dialog ->
                    val etCode = getView<EditText>(R.id.et_code)
                    val etPwd = getView<EditText>(R.id.et_pwd)
                    val btnConfirm = getView<TextView>(R.id.btn_confirm)
                    val tvCode = getView<TextView>(R.id.tv_code)
                    val tvTip = getView<TextView>(R.id.tv_tip)
                    val groupPwd = getView<Group>(R.id.group_pwd)
                    val etConfirm = getView<EditText>(R.id.et_confirm)

                    btnConfirm.setTextColor(SkinManager.getColorEnableThemeDarkAndLevel8())

                    // These two flags pick one of three paths, checked in order, so a user with
                    // both a phone and an email is verified by phone only.
                    val hasPhone = !user.phone.isNullOrEmpty()
                    val hasEmail = !user.email.isNullOrEmpty()
                    // Ticks every 1000 ms over 60000 ms. At 42500 ms left the label shows 42,
                    // because integer division drops the fraction. onFinish re-enables tv_code for
                    // a resend.
                    countDownTimer = object : CountDownTimer(60_000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            tvCode.text = ((millisUntilFinished / 1000).toString() + "秒")
                        }

                        override fun onFinish() {
                            tvCode.isEnabled = true
                            tvCode.text = "重新获取"
                        }
                    }
                    // Connects SMS results to this dialog: a sent code starts the countdown, and a
                    // verified code goes straight to cleanData.
                    eventHandler = SMSManager.getInstance().getEventHandler(object : SMSManager.OnSMSListener {
                        override fun getCodeSuccess() {
                            toast(R.string.toast_sent_verify_code)
                            tvCode.isEnabled = false
                            countDownTimer?.start()
                        }

                        override fun verificationCodeSuccess() {
                            cleanData()
                        }
                    })
                    // Both branches request a code as soon as the dialog is built. The phone
                    // branch first registers for SMS callbacks, and later codes are sent when
                    // tv_code is tapped.
                    if (hasPhone) {
                        EditTextUtils.addEditTextEnableListener(btnConfirm, etCode, etPwd)
                        tvTip.text = "我们已向您账号的绑定手机${user.phone}发送了验证码"
                        // Registration comes before the request so that the send result can reach
                        // getCodeSuccess.
                        SMSSDK.registerEventHandler(eventHandler)
                        SMSManager.getInstance().getVerifyCode(user.phone)
                    } else if (hasEmail) {
                        EditTextUtils.addEditTextEnableListener(btnConfirm, etCode, etPwd)
                        tvTip.text = "我们已向您账号的绑定邮箱${user.email}发送了验证码"
                        // For email, the countdown starts from the loading call's success listener
                        // rather than from an SMS callback.
                        launch {
                            loading("获取", block = { HttpUser.sendCode(user.email) }, successListener = {
                                tvCode.isEnabled = false
                                countDownTimer?.start()
                            })
                        }
                    } else {// 即不绑定手机又不绑定邮箱
                        // With nothing bound, the confirm button is gated on etConfirm alone, and
                        // the code and password group is hidden.
                        EditTextUtils.addEditTextEnableListener(btnConfirm, etConfirm)
                        groupPwd.visibility = View.GONE
                        etConfirm.visibility = View.VISIBLE
                        tvTip.text = "为防止误操作，请您在下方输入“确认清除全部数据”以通过验证"
                    }

                    // Resend handler. The phone path relies on getCodeSuccess to lock the label,
                    // while the email path locks it itself on success. With nothing bound, the tap
                    // does nothing.
                    setOnClickListener(intArrayOf(R.id.tv_code)) {
                        if (hasPhone) {
                            SMSManager.getInstance().getVerifyCode(user.phone)
                        } else if (hasEmail) {
                            launch {
                                loading("获取", block = { HttpUser.sendCode(user.email) }, successListener = {
                                    tvCode.isEnabled = false
                                    countDownTimer?.start()
                                })
                            }
                        }
                    }

                    // Clears all three inputs before dismissing so a reopened dialog starts empty,
                    // since the lazy dialog instance is reused.
                    setOnClickListener(intArrayOf(R.id.tv_no)) {
                        etCode.setText("")
                        etPwd.setText("")
                        etConfirm.setText("")
                        dialog.dismiss()
                    }

                    btnConfirm.setOnClickListener {
                        etCode.clearFocus()
                        etPwd.clearFocus()
                        etConfirm.clearFocus()
                        val code = etCode.text.toString()
                        val pwd = etPwd.text.toString()

                        if (hasPhone) {
                            launch {
                                // The password is checked first and a null result stops here. The
                                // SMS check then finishes asynchronously through
                                // verificationCodeSuccess.
                                HttpUser.verifyPassword(pwd) ?: return@launch
                                SMSManager.getInstance().verificationCode(user.phone, code)
                            }
                        } else if (hasEmail) {
                            launch {
                                HttpUser.verifyPassword(pwd) ?: return@launch
                                // Both checks must return non-null before cleanData runs; the
                                // email path does not use the SMS listener.
                                HttpUser.verifyCode(user.email, code) ?: return@launch
                                cleanData()
                            }
                        } else {
                            // The typed text must match the phrase exactly, with no trimming;
                            // otherwise the tap does nothing.
                            if (etConfirm.text.toString() == "确认清除全部数据") {
                                cleanData()
                            }
                        }
                    }
                }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ClearDataActivity::class.java))
        }
    }

    /**
     * Looked up in the activity layout when listeners are set, before the dialog exists; the
     * dialog's own btn_confirm is wired separately above.
     */
    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            launch {
                // A null result from the server call means no analytics event and no dialog.
                HttpUser.isClearData(1) ?: return@launch
                UMUtils.onEvent("setting_cleardata")
                // A second tap while the dialog is up calls gone(false) on its root view instead
                // of showing it again.
                if (dialog.isShowing) {
                    dialog.rootView.gone(false)
                } else {
                    dialog.show()
                }
            }
        }
    }

    fun cleanData() {
        launch {
            // The server call runs before anything local is touched, so a null result leaves local
            // data in place.
            HttpUser.isClearData(2) ?: return@launch
            showLoadingDialog("清除中")
            // Clears the local database first; the in-memory static data is then cleared and
            // dispatched again.
            DataDBHelper.clearAll()
            StaticDataManager.getInstance().clear()
            StaticDataManager.getInstance().dispatchData()

            // The follow-up runs when the status dialog is dismissed. It posts an event naming
            // SettingActivity for finishing, starts a sync, and closes this screen.
            dismissDialogStatus(1, "清除成功") {
                UMUtils.onEvent("setting_cleardata_success")
                post(Event(Event.TYPE_FINISH_ACTIVITY, data = SettingActivity::class.java))
                SyncManager2.start()
                finish()
            }

        }
    }

    override fun getLayoutId() = R.layout.activity_clear_data

    /**
     * Releases the SMS handler and stops the timer so that neither calls back into the dialog's
     * views after the activity is gone.
     */
    override fun onDestroy() {
        eventHandler?.let {
            SMSSDK.unregisterEventHandler(it)
        }
        countDownTimer?.let {
            it.cancel()
        }
        super.onDestroy()

    }

}

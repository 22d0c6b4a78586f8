/*
 * Builds three one-off dialogs on TDialog: a centred nickname editor, a bottom slide-in picker
 * that reports index 0 or 1, and a centred invite-success notice. Each method creates a TDialog
 * and, only when its context is an Activity, wires it into that activity's window and decor view
 * with a new ConstraintLayout root before setting gravity, margin or animations. It then inflates
 * a layout through covert, binds views and clicks inside that block, and calls show last so all
 * setup exists before display. Results reach callers only through the listener lambdas.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object UserDialog2 {

    /**
     * Reports a new nickname to the listener only when the trimmed input is non-empty and differs
     * from the stored one.
     */
    fun showNicknameDialog(context: Context, listener: (nickname: String) -> Unit) {
        val tDialog = TDialog(context)
        // Attach the dialog to the hosting activity's window
        (tDialog.context as? Activity)?.let {
            tDialog.init = true
            // The soft keyboard is hidden before the dialog is attached to the window.
            KeyboardUtils.hideSoftInput(it)
            tDialog.window = it.window
            tDialog.decorView = it.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            // Made non-cancelable, so the negative and positive handlers below are the dismiss
            // paths set up here.
            tDialog.setCancelable(false)
            tDialog.setGravity(Gravity.CENTER)
            tDialog.setMargin(18f)
            // The dim is raised in night mode only while it still holds 0.4; any other value is
            // left unchanged.
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            // A CalcKeyboard is created only when the dialog's flag asks for it.
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        // Inside this block the receiver supplies getView and setOnClickListener, while dialog is
        // the handle used to dismiss.
        tDialog.covert(R.layout.dialog_nickname) { dialog ->
            val etNickname = getView<EditText>(R.id.et_nickname)
            showKeyboardView = etNickname
            // Read once; the positive handler compares against this snapshot, not a fresh lookup.
            val userNickname = UserHelper.getInstance().user.nickname
            // The field is prefilled unless the nickname equals this literal, and the cursor goes
            // to the end, e.g. "Tom" gives selection 3.
            if ("记账鸭" != userNickname) {
                etNickname.setText(userNickname)
                etNickname.setSelection(userNickname.length)
            }
            // Ties the positive button's enabled state to the nickname field's content.
            EditTextUtils.addEditTextEnableListener(getView(R.id.tv_positive), etNickname)
            setOnClickListener(intArrayOf(R.id.tv_negative)) {
                dialog.dismiss()
            }
            setOnClickListener(intArrayOf(R.id.tv_positive)) {
                // Trimming makes "  Amy " become "Amy" and whitespace-only input become empty.
                val newNickname = etNickname.text.toString().trim()
                // Empty input shows a toast and leaves the dialog open.
                if (newNickname.isEmpty()) {
                    toast { "请输入内容" }
                    return@setOnClickListener
                }
                // An unchanged nickname closes the dialog without calling the listener.
                if (newNickname == userNickname) {
                    dialog.dismiss()
                    return@setOnClickListener
                }
                listener(newNickname)
                dialog.dismiss()
            }
        }.show()
    }

    fun showIEColorDialog(context: Context, listener: (index: Int) -> Unit) {
        val tDialog = TDialog(context)
        // Attach the dialog to the hosting activity's window
        (tDialog.context as? Activity)?.let {
            tDialog.init = true
            KeyboardUtils.hideSoftInput(it)
            tDialog.window = it.window
            tDialog.decorView = it.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.setGravity(Gravity.BOTTOM)
            tDialog.setInAnim(R.anim.slide_enter)
            tDialog.setOutAnim(R.anim.slide_exit)
            // The navigation bar takes the card background colour so it matches the bottom sheet.
            tDialog.setNavBarColor(SkinManager.bgCard())
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_ie) { dialog ->
            setOnClickListener(intArrayOf(R.id.tv_index_0)) {
                listener(0)
                dialog.dismiss()
            }
            setOnClickListener(intArrayOf(R.id.tv_index_1)) {
                listener(1)
                dialog.dismiss()
            }
        }.show()
    }

    fun showInviteSuccessDialog(context: Context, nickname: String) {
        val tDialog = TDialog(context)
        // Attach the dialog to the hosting activity's window
        (tDialog.context as? Activity)?.let {
            tDialog.init = true
            KeyboardUtils.hideSoftInput(it)
            tDialog.window = it.window
            tDialog.decorView = it.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.setGravity(Gravity.CENTER)
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_invite_success) { dialog ->
            setText(R.id.tv_nickname, "Hi，${nickname}的小伙伴")
            // The only button just dismisses; this dialog has no callback.
            setOnClickListener(intArrayOf(R.id.tv_get_reward)) {
                dialog.dismiss()
            }
        }.show()
    }
}

/*
 * Builds two bottom-anchored TDialog pop-ups over the host activity's window: a camera/album
 * picker and a yes/no confirmation. When the context is an Activity, each function hides the soft
 * keyboard, wires the dialog into that activity's decor view, and sets gravity, animations or
 * margin. It also raises the dim in night mode. It then inflates a layout through covert, binds
 * click handlers that report the choice and dismiss, and shows the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object SkinDialog {

    /**
     * Reports 0 for the camera row and 1 for the album row, and dismisses after each.
     */
    fun showSkinImageSelectDialog(context: Context, listener: (type: Int) -> Unit) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window
        (dialog.context as? Activity)?.let {
            // When the context is not an Activity this whole block is skipped, and the dialog is
            // inflated and shown without window wiring, gravity or dim changes.
            dialog.setInit(true)
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            // The decor view's root must be a ViewGroup, or this cast throws ClassCastException.
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setNavBarColor(SkinManager.bgCard())
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            // Darker dim in night mode when the default dim is in use
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                // Only the exact default of 0.4f is raised, so a dim set elsewhere, such as 0.5f,
                // is left as is.
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_skin_image_select) { d ->
            setOnClickListener(R.id.tv_camera) {
                listener.invoke(0)
                d.dismiss()
            }
            setOnClickListener(R.id.tv_album) {
                listener.invoke(1)
                d.dismiss()
            }
        }.show()
    }

    /**
     * 确认消息弹出框
     */
    fun showConfirmDialog(context: Context, cancelListener: (() -> Unit)? = null, listener: (() -> Unit)? = null) {
        // Both callbacks are optional: a null one is skipped by the safe call, but the dialog is
        // still dismissed.
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window
        (dialog.context as? Activity)?.let {
            dialog.setInit(true)
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setMargin(18f)
            // Unlike the picker above, this dialog is marked non-cancelable.
            dialog.setCancelable(false)
            // Darker dim in night mode when the default dim is in use
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_skin_confirm) { d ->
            setOnClickListener(R.id.tv_yes) {
                listener?.invoke()
                d.dismiss()
            }
            setOnClickListener(R.id.tv_no) {
                cancelListener?.invoke()
                d.dismiss()
            }
        }.show()
    }

}

/*
 * Builds and shows the check-in related dialogs over the current activity's window. Every public
 * function goes through newDialog, applies its own gravity, margin, cancel and animation settings,
 * then inflates a layout through covert with a binder and shows it. The check-in and
 * bill-over-count dialogs each create a fresh MainScope for their binder. Cancelling that scope in
 * the dismiss listener stops the binder's coroutines when the dialog closes.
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

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

object CheckInDialog {

    /**
     * Creates a dialog attached to the activity's decor view. The [setup] block only runs
     * when the dialog context is an activity.
     */
    private inline fun newDialog(context: Context, setup: TDialog.() -> Unit): TDialog {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            // The decor view's root is cast to ViewGroup; a root that is not one throws here.
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            // setup runs after the views exist but before the dim and keyboard checks, so any
            // dimAmount or useCalcKeyboard set in the block is honoured below.
            dialog.setup()
            // Night mode uses a darker dim unless a custom amount was set
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            // The calculator keyboard is only created for dialogs that ask for it.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        return dialog
    }

    /**
     * from is handed to CheckInBinder, with a fixed default label for callers that pass none.
     */
    fun showCheckInDialog(
        context: Context,
        from: String = "我的",
        loadingListener: (loading: Boolean) -> Unit,
        callback: (success: () -> Unit) -> Unit
    ) {
        // A new scope per call, so closing one dialog never cancels another dialog's work.
        val scope = MainScope()

        newDialog(context) {
            gravity = Gravity.CENTER
            dismissListener = {
                scope.cancel()
            }
        }
            .covert(
                R.layout.dialog_check_in,
                CheckInBinder(callback, scope, loadingListener, context, from)
            )
            .show()
    }

    /**
     * Not cancelable, so it cannot be dismissed by a back press or an outside tap.
     */
    fun showCheckInSuccessDialog(context: Context, message: String) {
        newDialog(context) {
            gravity = Gravity.BOTTOM
            margin = 18f
            isCancelable = false
        }
            .covert(
                R.layout.dialog_check_in_success,
                CheckInSuccessDialogBinder(message)
            )
            .show()
    }

    /**
     * isFirst is only forwarded to the binder.
     */
    fun showLetterDialog(context: Context, isFirst: Boolean = false) {
        newDialog(context) {
            gravity = Gravity.CENTER
            // Uses a different exit animation from the other dialogs.
            outAnim = R.anim.dialog_alpha_exit2
            isCancelable = false
        }
            .covert(
                R.layout.dialog_letter,
                CheckInLetterDialogBinder(isFirst, context)
            )
            .show()
    }

    /**
     * Same scope lifecycle as the check-in dialog, but the dialog cannot be cancelled by a back
     * press or an outside tap.
     */
    fun showBillOverCountDialog(context: Context, loadingListener: (loading: Boolean) -> Unit) {
        val scope = MainScope()

        newDialog(context) {
            gravity = Gravity.CENTER
            margin = 18f
            isCancelable = false
            dismissListener = {
                scope.cancel()
            }
        }
            .covert(
                R.layout.dialog_vip_bill_over_count,
                BillOverCountDialogBinder(scope, loadingListener, context)
            )
            .show()
    }
}

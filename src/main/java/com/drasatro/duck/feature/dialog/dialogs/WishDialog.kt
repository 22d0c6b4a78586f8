/*
 * Builds and shows the wish feature's dialogs, one new TDialog per call, with nothing kept in the
 * object between calls. Every show function follows the same order. It creates the TDialog, and if
 * its context is an Activity it hides the soft keyboard and points the dialog at that activity's
 * window, decor view, a new ConstraintLayout root and a spacer view. It then sets placement,
 * animations and cancel rules, and finally hands covert a layout plus a binder and shows the
 * result. Results reach the caller only through the listener lambdas passed in.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.lpad
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.drasatro.duck.widget.wheelview.DatePickerView

object WishDialog {
    /**
     * Centered, not cancelable and without slide animations; wishBean_ may be null and is passed
     * as is to WishEditDialogBinder, along with the activity, imgSelectListener (which is handed a
     * (String) -> Unit callback) and isConfig.
     */
    fun showWishEditDialog(
        context: BaseActivity2, isConfig: ISListConfig, imgSelectListener: (((String) -> Unit) -> Unit)
        , wishBean_: WishBean?
    ) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.CENTER)
            dialog.setCancelable(false)
            // Night mode deepens the dim from 0.4f to 0.6f only while the dim still holds 0.4f, so
            // any other value set earlier is left alone.
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            // A CalcKeyboard is created only if useCalcKeyboard is already true here; apart from
            // showInputAmount, which forces it on, this depends on TDialog's own default.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The binder object is what fills the layout and calls the listener; the value returned by
        // covert is shown at once.
        dialog.covert(
            R.layout.dialog_wish_edit, WishEditDialogBinder(
                wishBean_,
                context, imgSelectListener, isConfig
            )
        )
            .show()
    }

    /**
     * Bottom sheet with slide-in and slide-out animations; ModelDialogBinder starts from model_
     * and reports an Int mode through listener.
     */
    fun showModelDialog(
        context: Context, model_: Int,
        listener: (mode: Int) -> Unit
    ) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            // Bottom-placed dialogs set the navigation bar to the skin's card background; the
            // centered ones in this object do not.
            dialog.setNavBarColor(SkinManager.bgCard())
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(
            R.layout.dialog_wish_mode, ModelDialogBinder(model_, listener)
        )
            .show()
    }

    /**
     * Same bottom-sheet setup as showModelDialog, with one difference: it also calls
     * setFirstShowKeyboard(false). IncreasingDialogInit is given only the listener, which receives
     * a Double.
     */
    fun showIncreasingDialog(context: Context, listener: (Double) -> Unit) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            dialog.setNavBarColor(SkinManager.bgCard())
            // No other dialog in this object calls setFirstShowKeyboard.
            dialog.setFirstShowKeyboard(false)
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(
            R.layout.dialog_wish_increasing, IncreasingDialogInit(listener)
        )
            .show()
    }

    /**
     * Cancelability is not set here, so it stays at TDialog's default; customLimit,
     * cantDateAutoCalc, context and listener all go to startEndLayoutBinder, and the listener
     * receives an Array<String>.
     */
    fun showStartEndDateDialog(
        context: Context, customLimit: Array<String>, cantDateAutoCalc: Boolean
        , listener: (Array<String>) -> Unit
    ) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            dialog.setNavBarColor(SkinManager.bgCard())
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(
            R.layout.dialog_wish_start_end_date,
            startEndLayoutBinder(customLimit, cantDateAutoCalc, context, listener)
        )
            .show()
    }

    /**
     * amount defaults to 0.0 and date_ may be null; both go to InputAmountDialogInit, and listener
     * receives a new date string and a new amount.
     */
    fun showInputAmount(
        context: Context, date_: String?, amount: Double = 0.0
        , listener: (newDate: String, newAmount: Double) -> Unit
    ) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.CENTER)
            dialog.setMargin(18f)
            dialog.setCancelable(false)
            // This is set before the check below, so this dialog always gets a CalcKeyboard
            // whatever TDialog's default is.
            dialog.useCalcKeyboard = true
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(
            R.layout.dialog_wish_input_amount, InputAmountDialogInit(amount, date_, context, listener)
        )
            .show()
    }

    /**
     * Bottom-placed and cancelable, with no slide animations; unlike the other functions, its
     * content is bound inline rather than through a binder class.
     */
    fun showDateDialog(context: Context, date_: String, listener: (String) -> Unit) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setCancelable(true)
            dialog.setNavBarColor(SkinManager.bgCard())
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The block runs with a receiver that supplies getView and setOnClickListener; its dialog
        // parameter shadows the outer val.
        dialog.covert(R.layout.dialog_date) { dialog ->
            val datePicker = getView<DatePickerView>(R.id.date_picker)
            // The picker starts at date_ converted by the calendar() extension, so date_ must be
            // in a form that extension accepts.
            datePicker.resetDate(date_.calendar())
            setOnClickListener(R.id.tv_confirm) {
                val (y, m, d) = datePicker.getSelectedDate()
                // Year, then month and day each passed through lpad(), then a literal 000000 are
                // joined into one digit string with no separators.
                val newDate = "$y${m.lpad()}${d.lpad()}000000"
                // The listener runs before dismiss; the dialog closes only through confirm or
                // cancel here, or by outside cancel since it is cancelable.
                listener.invoke(newDate)
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
        }
            .show()
    }

    /**
     * Centered with slide animations, an 18f margin and no cancel. PunchDialogBinder takes its
     * arguments in a different order from this function (wishBean_ first, context last), and
     * dismissListener_ receives a Double.
     */
    fun showPunchDialog(
        context: Context, partBean: WishPartBean, wishBean_: WishBean
        , isPlanOk: Boolean, dismissListener_: (Double) -> Unit
    ) {
        val dialog = TDialog(context)
        // Attach the dialog to the hosting activity's window before configuring it
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            dialog.setGravity(Gravity.CENTER)
            dialog.setMargin(18f)
            dialog.setCancelable(false)
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(
            R.layout.dialog_wish_punch,
            PunchDialogBinder(wishBean_, partBean, isPlanOk, dismissListener_, context)
        )
            .show()
    }
}

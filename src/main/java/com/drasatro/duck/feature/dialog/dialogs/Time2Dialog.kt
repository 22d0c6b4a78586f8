/*
 * Launchers for bottom-anchored pickers covering date-time, time, year-month, year, custom ranges,
 * month days and export ranges. Each public function creates a TDialog and runs the private attach
 * extension to bind it to the host activity's window and set gravity, slide animations and, in
 * most cases, the nav bar colour. It then hands a layout resource and a binder object to covert
 * before calling show. The binder receives the caller's arguments and listener, and results come
 * back only through that listener. The two short showDateTimeDialog overloads forward to the full
 * version.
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
import java.util.Calendar

object Time2Dialog {
    val TAG = Time2Dialog::class.java.simpleName

    // Attaches the dialog to the hosting activity's window; config runs before the night-mode dim and keyboard setup
    private inline fun TDialog.attach(config: TDialog.() -> Unit): TDialog {
        // When the context is not an Activity, nothing inside runs, config included. The dialog
        // then comes back with no gravity, animation or night dim applied.
        val activity = context as? Activity
        if (activity != null) {
            init = true
            KeyboardUtils.hideSoftInput(activity)
            window = activity.window
            decorView = activity.window.decorView
            // This cast throws if the decor view's root is not a ViewGroup.
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            config()
            // Only an untouched default is raised. For example, 0.4 becomes 0.6 at night, while a
            // value of 0.5 set in config stays 0.5.
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            // The keyboard is built after config, so a useCalcKeyboard set inside config takes
            // effect.
            if (useCalcKeyboard) {
                calcKeyboard = CalcKeyboard(context)
            }
        }
        return this
    }

    /**
     * Full date-time picker. The optional predicate goes to DateTimeDialogBinder along with the
     * listener, which receives the picked value as a String.
     */
    fun showDateTimeDialog(
        context: Context,
        utcDate: String,
        startDay: Int,
        showTime: Boolean = false,
        predicate: ((String) -> Boolean)? = null,
        listener: (String) -> Unit
    ) {
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_bill_date, DateTimeDialogBinder(utcDate, showTime, predicate, startDay, listener))
            .show()
    }

    /**
     * Uses the same layout as the date-time dialog but a different binder. It can be opened with
     * no preset calendar or title.
     */
    fun showTimeDialog(
        context: Context,
        showDate: Boolean = false,
        showTime: Boolean = false,
        inputCalendar: Calendar? = null,
        startDay: Int = 0,
        title: String? = null,
        listener: (String) -> Unit,
    ) {
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_bill_date, Time2DialogShowTimeDialog2(showDate, showTime, title, inputCalendar, listener))
            .show()
    }

    fun showYearMonthDialog(
        context: Context,
        date: String,
        startDay: Int,
        dismissListener: (() -> Unit)? = null,
        listener: (Int, Int, Array<String>) -> Unit,
    ) {
        val content = YearMonthDialogInit(date, startDay, listener)
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
                // The explicit this is required. Without it, the name inside this lambda resolves
                // to the function parameter instead of the dialog property.
                this.dismissListener = dismissListener
            }
            .covert(R.layout.dialog_year_month, content)
            .show()
    }


    fun showYearDialog(
        context: Context,
        year: Int,
        startDay: Int,
        listener: (Int, Array<String>) -> Unit,
    ) {
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_year, YearDialogInit(year, startDay, listener))
            .show()
    }



    /**
     * Index 0 of customLimit is the start and index 1 the end, which are the slots the start and
     * end selectors work with.
     */
    fun showCustomDateDialog(
        context: Context,
        customLimit: Array<String>, // start, end
        title: String = "选择日期",
        listener: (Int, Array<String>) -> Unit,
    ) {
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_custom_date, CustomDateDialogBinder(title, customLimit, context, listener))
            .show()
    }

    fun showSelectMonthDayDialog(
        context: Context,
        date: String,
        title: String,
        listener: (Int) -> Unit
    ) {
        // This is the only launcher here that sets no navBarColor, so TDialog's own value is used.
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
            }
            .covert(R.layout.dialog_month_start_day2, Time2DialogShowSelectMonthDayDialog2(title, date, listener))
            .show()

    }

    /**
     * A null customLimit is passed straight to the binder.
     */
    fun showExportDateDialog(
        context: Context,
        customLimit: Array<String>?,
        listener: (Array<String>) -> Unit
    ) {
        TDialog(context)
            .attach {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_export_date, Time2DialogShowExportDateDialog2(customLimit, listener))
            .show()
    }

    /**
     * Equivalent to the full version with showTime set to false and no predicate.
     */
    fun showDateTimeDialog(
        context: Context,
        utcDate: String,
        startDay: Int,
        listener: (String) -> Unit
    ) {
        showDateTimeDialog(context, utcDate, startDay, false, null, listener)
    }

    /**
     * Equivalent to the full version with no predicate.
     */
    fun showDateTimeDialog(
        context: Context,
        utcDate: String,
        startDay: Int,
        showTime: Boolean,
        listener: (String) -> Unit
    ) {
        showDateTimeDialog(context, utcDate, startDay, showTime, null, listener)
    }

}

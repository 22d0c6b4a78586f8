/*
 * Handles the year-month dialog's confirm tap: it reads both pickers, passes the year, the month
 * and that month's limit array to the listener, then dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.widget.wheelview.MonthPickerView
import com.drasatro.duck.widget.wheelview.YearPickerView

internal class YearMonthConfirmClick(private val listener: (Int, Int, Array<String>) -> Unit, private val pvMonthlyYear: YearPickerView, private val pvMonthlyMonth: MonthPickerView, private val startDay: Int, private val dialog: TDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        val year = pvMonthlyYear.year
        // One is added because the month the listener and getMonthLimit receive is one higher than
        // the picker's month value.
        val month = pvMonthlyMonth.month + 1
        val monthLimit = DuckUtils.getMonthLimit(pvMonthlyYear.year, pvMonthlyMonth.month + 1, startDay)
        listener.invoke(year, month, monthLimit)
        dialog.dismiss()
    }
}

/*
 * Redraws the year-month span label when a year is selected, pairing that year with the month
 * picker's current month plus one.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.widget.wheelview.MonthPickerView

internal class YearMonthYearSelected(private val pvMonthlyMonth: MonthPickerView, private val startDay: Int, private val tvDateSpan: TextView) : (Int) -> Unit {
    override fun invoke(year: Int) {
        YearMonthDialogInit.refreshDateSpan(startDay, tvDateSpan, year, pvMonthlyMonth.month + 1)
    }
}

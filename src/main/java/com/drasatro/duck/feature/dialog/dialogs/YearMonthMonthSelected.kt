/*
 * Redraws the year-month span label when a month is selected, pairing the selected index plus one
 * with the year picker's current year.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.widget.wheelview.YearPickerView

internal class YearMonthMonthSelected(private val pvMonthlyYear: YearPickerView, private val startDay: Int, private val tvDateSpan: TextView) : (Int) -> Unit {
    override fun invoke(it: Int) {
        YearMonthDialogInit.refreshDateSpan(startDay, tvDateSpan, pvMonthlyYear.year, it + 1)
    }
}

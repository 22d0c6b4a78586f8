/*
 * Moves the year-month dialog back to the period containing the current time when tapped.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.widget.wheelview.MonthPickerView
import com.drasatro.duck.widget.wheelview.YearPickerView

internal class YearMonthCurrentClick(private val startDay: Int, private val pvMonthlyYear: YearPickerView, private val pvMonthlyMonth: MonthPickerView, private val tvDateSpan: TextView) : (View) -> Unit {
    override fun invoke(it: View) {
        // The month limit for curTime() is computed first. Its begin date is where both pickers
        // scroll, and scrollToCalendar then redraws the span label to match.
        val calendar = TimeUtils.getCalendar(DuckUtils.getMonthLimit(curTime(), startDay)[0])
        YearMonthDialogInit.scrollToCalendar(pvMonthlyYear, pvMonthlyMonth, startDay, tvDateSpan, calendar)
    }
}

/*
 * Click handler that scrolls the year picker back to today. It takes the first element of
 * DuckUtils.getMonthLimit for the current time and startDay. It converts that to a Calendar and
 * hands it to YearDialogInit.scrollToCalendar with the picker and span label.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.widget.wheelview.YearPickerView

internal class Time2DialogShowYearDialog2_1(
    private val startDay: Int,
    private val pvYear: YearPickerView,
    private val tvDateSpan: TextView
) : (View) -> Unit {
    override fun invoke(it: View) {
        YearDialogInit.scrollToCalendar(
            pvYear,
            startDay,
            tvDateSpan,
            TimeUtils.getCalendar(DuckUtils.getMonthLimit(curTime(), startDay)[0])
        )
    }
}

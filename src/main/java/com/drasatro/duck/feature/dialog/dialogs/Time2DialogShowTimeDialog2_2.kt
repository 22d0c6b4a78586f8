/*
 * Date wheel listener that refreshes the weekday label. Only the Date argument is read: it is
 * loaded into a Calendar reused across calls and passed to DateUtil.getWeek2.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar
import java.util.Date

internal class Time2DialogShowTimeDialog2_2(
    private val calendar: Calendar,
    private val tvWeek: TextView
) : Function5<DatePickerView, Int, Int, Int, Date, Unit> {
    override fun invoke(
        view: DatePickerView,
        year: Int,
        month: Int,
        day: Int,
        date: Date
    ) {
        calendar.time = date
        tvWeek.text = "- ${DateUtil.getWeek2(calendar)} -"
    }
}

/*
 * Moves the date and time wheels to one Calendar and rewrites the weekday label from it. This runs
 * when the dialog opens and again from the "now" handler, so all three views stay in step.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar

internal class Time2DialogShowTimeDialog2_resetDate_1(
    private val datePickerView: DatePickerView,
    private val timePickerView: TimePickerView,
    private val tvWeek: TextView
) : (Calendar) -> Unit {
    override fun invoke(date: Calendar) {
        datePickerView.resetDate(date)
        timePickerView.resetDate(date)
        tvWeek.text = "- ${DateUtil.getWeek2(date)} -"
    }
}

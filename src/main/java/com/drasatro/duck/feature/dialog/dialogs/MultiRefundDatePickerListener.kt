/*
 * Date-wheel callback for the multi-refund dialog. It writes the picked day into the time picker's
 * calendar, so the hour and minute already set there stay intact. It then stores the combined
 * moment, in storage format, into a Ref holder that the time listener also writes.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

internal class MultiRefundDatePickerListener internal constructor(
    private val timePicker: TimePickerView,
    private val dateTime: Ref.ObjectRef<String>
) : Function5<DatePickerView, Int, Int, Int, Date, Unit> {
    override fun invoke(
        view: DatePickerView,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        date: Date
    ) {
        timePicker.calendar.set(Calendar.YEAR, year)
        // monthOfYear is 1-based while Calendar.MONTH is 0-based, so a picked 3 is stored as 2.
        timePicker.calendar.set(Calendar.MONTH, monthOfYear - 1)
        timePicker.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        dateTime.element =
            TimeUtils.getStorageFormat().format(timePicker.calendar.time)
    }
}

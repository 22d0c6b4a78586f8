package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar
import java.util.Date

/**
 * A picked date is written into the time picker's calendar, keeping its hour and minute, and the
 * combined moment is handed to setDateTime in storage format.
 */
internal class DateSelectListener(
    private val timePicker: TimePickerView,
    private val setDateTime: (String) -> Unit
) : (DatePickerView, Int, Int, Int, Date) -> Unit {
    override fun invoke(view: DatePickerView, year: Int, monthOfYear: Int, dayOfMonth: Int, date: Date) {
        timePicker.calendar.set(Calendar.YEAR, year)
        // The picker's month is 1-based, Calendar.MONTH 0-based.
        timePicker.calendar.set(Calendar.MONTH, monthOfYear - 1)
        timePicker.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        setDateTime(TimeUtils.getStorageFormat().format(timePicker.calendar.time))
    }
}

/**
 * A picked hour and minute are written into the date picker's calendar, keeping its date, and the
 * combined moment is handed to setDateTime in storage format.
 */
internal class TimeSelectListener(
    private val datePicker: DatePickerView,
    private val setDateTime: (String) -> Unit
) : (TimePickerView, Int, Int) -> Unit {
    override fun invoke(view: TimePickerView, hour: Int, minute: Int) {
        datePicker.calendar.set(Calendar.HOUR_OF_DAY, hour)
        datePicker.calendar.set(Calendar.MINUTE, minute)
        setDateTime(TimeUtils.getStorageFormat().format(datePicker.calendar.time))
    }
}

/*
 * Reacts to the hour and minute wheel by writing the time into the date picker's calendar. It
 * formats that calendar with the storage format and hands the text to setDateTime along with the
 * start and end date state.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.RepeatTypeView
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * 小时分钟选择拨轮监听
 */
internal class TimePickedListener(
    private val datePicker: DatePickerView,
    private val tvSelectedTime: Ref.ObjectRef<TextView>,
    private val tvStartTime: TextView,
    private val startDate: Ref.ObjectRef<String?>,
    private val repeatTypeView: RepeatTypeView,
    private val endDate: Ref.ObjectRef<String?>,
    private val ivDeleteEndTime: ImageView,
    private val preciseTime: Boolean
) : (TimePickerView, Int, Int) -> Unit {

    override fun invoke(p1: TimePickerView, hour: Int, minute: Int) {
        // HOUR_OF_DAY is the 24-hour field, so 14 means 2 PM; the date fields already in the
        // calendar are left as they are.
        datePicker.calendar.set(Calendar.HOUR_OF_DAY, hour)
        datePicker.calendar.set(Calendar.MINUTE, minute)
        val formatTime = TimeUtils.getStorageFormat().format(datePicker.calendar.time)
        // tvSelectedTime is read on each call, so a text view placed in the Ref later is the one
        // passed on.
        setDateTime(
            tvStartTime,
            startDate,
            repeatTypeView,
            endDate,
            ivDeleteEndTime,
            preciseTime,
            tvSelectedTime.element,
            formatTime
        )
    }
}

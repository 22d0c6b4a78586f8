/*
 * Reacts to the date wheel in one of two modes fixed at construction. The secondary constructor
 * sets updateCustom and isSelectStart and passes null for every view argument, so invoke only
 * forwards year, month, day and the current isSelectStart flag. The primary constructor leaves
 * updateCustom null, so invoke writes the date into the time picker's calendar and passes the
 * formatted text to setDateTime.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.RepeatTypeView
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * 日期选择拨轮监听
 */
internal class DatePickedListener(
    private val timePicker: TimePickerView?,
    private val tvSelectedTime: Ref.ObjectRef<TextView>?,
    private val tvStartTime: TextView?,
    private val startDate: Ref.ObjectRef<String?>?,
    private val repeatTypeView: RepeatTypeView?,
    private val endDate: Ref.ObjectRef<String?>?,
    private val ivDeleteEndTime: ImageView?,
    private val preciseTime: Boolean
) : (DatePickerView, Int, Int, Int, Date) -> Unit {

    private var updateCustom: ((Int, Int, Int, Boolean) -> Unit)? = null
    private var isSelectStart: Ref.BooleanRef? = null

    constructor(updateCustom: (Int, Int, Int, Boolean) -> Unit, isSelectStart: Ref.BooleanRef) :
        this(null, null, null, null, null, null, null, false) {
        this.updateCustom = updateCustom
        this.isSelectStart = isSelectStart
    }

    override fun invoke(
        p1: DatePickerView,
        year: Int,
        month: Int,
        dayOfMonth: Int,
        date: Date
    ) {
        // Returning here keeps the custom mode away from the !! on the null view arguments below.
        updateCustom?.let {
            it(year, month, dayOfMonth, isSelectStart!!.element)
            return
        }
        timePicker!!.calendar.set(Calendar.YEAR, year)
        // Calendar.MONTH counts from 0, so a month of 3 is stored as 2, which is March.
        timePicker.calendar.set(Calendar.MONTH, month - 1)
        timePicker.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // Only the date fields were changed, so any hour and minute already in the calendar carry
        // into the formatted value.
        val formatTime = TimeUtils.getStorageFormat().format(timePicker.calendar.time)
        setDateTime(
            tvStartTime!!,
            startDate!!,
            repeatTypeView!!,
            endDate!!,
            ivDeleteEndTime!!,
            preciseTime,
            tvSelectedTime!!.element,
            formatTime
        )
    }
}

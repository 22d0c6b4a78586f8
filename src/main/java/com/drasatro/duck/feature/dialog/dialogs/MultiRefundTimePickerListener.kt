/*
 * Time-wheel counterpart of the date listener. It sets hour and minute on the date picker's
 * calendar, keeping its day, and writes the storage-format string into the same shared Ref holder.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class MultiRefundTimePickerListener internal constructor(
    private val datePicker: DatePickerView,
    private val dateTime: Ref.ObjectRef<String>
) : Function3<TimePickerView, Int, Int, Unit> {
    override fun invoke(view: TimePickerView, hour: Int, minute: Int) {
        datePicker.calendar.set(Calendar.HOUR_OF_DAY, hour)
        datePicker.calendar.set(Calendar.MINUTE, minute)
        dateTime.element =
            TimeUtils.getStorageFormat().format(datePicker.calendar.time)
    }
}

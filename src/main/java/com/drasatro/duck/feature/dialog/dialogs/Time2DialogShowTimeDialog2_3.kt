/*
 * Confirm handler that builds one digit string from the visible wheels, then calls the listener
 * and dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.lpad
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView

internal class Time2DialogShowTimeDialog2_3(
    private val showDate: Boolean,
    private val datePickerView: DatePickerView,
    private val showTime: Boolean,
    private val timePickerView: TimePickerView,
    private val listener: (result: String) -> Unit,
    private val dialog: TDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The date part is added only when showDate is true. The time part is the hour and minute
        // through lpad plus "00", or "000000" when time is hidden. With showDate false, the result
        // holds only the time digits.
        val result = buildString {
            if (showDate) {
                append(datePickerView.getSelectedDate().let {
                    "${it.first}${it.second.lpad()}${it.third.lpad()}"
                })
            }
            if (showTime) {
                timePickerView.getSelectedTime().apply {
                    append("${first.lpad()}${second.lpad()}00")
                }
            } else append("000000")
        }
        // The listener runs before the dismiss.
        listener.invoke(result)
        dialog.dismiss()
    }
}

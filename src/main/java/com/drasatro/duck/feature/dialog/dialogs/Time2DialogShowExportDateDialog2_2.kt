/*
 * Confirm handler that runs the export range in two clicks. The first click stores the start date
 * and retitles the dialog. It shows the chosen start and moves the wheel to the stored end. The
 * second click checks the order, stores the end, closes the dialog and reports both dates.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class Time2DialogShowExportDateDialog2_2(
    val datePicker: DatePickerView,
    val firstStep: Ref.BooleanRef,
    val start: Ref.ObjectRef<String>,
    val holder: TDialogViewHolder,
    val end: Ref.ObjectRef<String>,
    val dialog: TDialog,
    val listener: (Array<String>) -> Unit
) : (View) -> Unit {
    override fun invoke(it: View) {
        // The date string is the year, then the month and day passed through lpad, with "000000"
        // appended as the time part.
        val date = datePicker.getSelectedDate().let {
            "${it.first}${it.second.lpad()}${it.third.lpad()}000000"
        }
        if (firstStep.element) {
            firstStep.element = false
            start.element = date
            holder.setText(R.id.tv_title, "选择结束日期")
            holder.setText(R.id.tv_date_span, "起始日期：${start.element.formatTime(TimeUtils.getCHYearMonthDayFormat())}")
            datePicker.resetDate(end.element.calendar())
        } else {
            // The dates are compared as plain strings, and both come from the builder above. An
            // end equal to the start passes, so a single-day range is accepted; an earlier end
            // shows a toast and keeps the dialog open.
            if (start.element > date) {
                toast { "结束日期不能早于起始日前" }
                return
            }

            end.element = date
            // The dialog is dismissed before the listener gets the [start, end] pair.
            dialog.dismiss()
            listener.invoke(arrayOf(start.element, end.element))
        }
    }
}

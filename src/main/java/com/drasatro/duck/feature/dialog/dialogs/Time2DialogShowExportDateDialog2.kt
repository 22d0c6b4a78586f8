/*
 * Sets up the two-step export date range dialog. It seeds the date wheel from the first entry of
 * customLimit, or uses the current time for both ends when customLimit is null. It then wires the
 * "all time" and confirm buttons. Start, end and the step flag are Ref boxes shared with the
 * confirm handler, so values it writes survive between clicks.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.curTime
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class Time2DialogShowExportDateDialog2(
    private val customLimit: Array<String>?,
    private val listener: (Array<String>) -> Unit
) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val datePicker: DatePickerView = holder.getView(R.id.pv_date)
        val limit = customLimit?.also {
            datePicker.resetDate(it[0].calendar())
        } ?: arrayOf(curTime(), curTime())
        // Start and end are boxed so the confirm handler can replace them. End also tells that
        // handler where to move the wheel for the second step.
        val start = Ref.ObjectRef<String>()
        start.element = limit[0]
        val end = Ref.ObjectRef<String>()
        end.element = limit[1]

        datePicker.resetDate(limit[0].calendar())

        // This stays true until the first confirm click; the handler then clears it to switch from
        // picking the start to picking the end.
        var firstStep = Ref.BooleanRef()
        firstStep.element = true

        holder.setOnClickListener(intArrayOf(R.id.tv_all_time),
            Time2DialogShowExportDateDialog2_1(dialog, listener))

        holder.setOnClickListener(intArrayOf(R.id.btn_confirm),
            Time2DialogShowExportDateDialog2_2(datePicker, firstStep, start, holder, end, dialog, listener))


    }
}

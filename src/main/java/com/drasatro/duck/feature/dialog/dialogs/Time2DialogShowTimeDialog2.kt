/*
 * Configures a combined date and time picker dialog. Wheel visibility follows showDate and
 * showTime, and both wheels plus the weekday label are set from inputCalendar or the current time.
 * A selection listener keeps the weekday label current. Confirm builds the result string, and
 * "select now" resets everything through the same resetDate function.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar

/**
 * show 日期选择
 */
internal class Time2DialogShowTimeDialog2(
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val title: String?,
    private val inputCalendar: Calendar?,
    private val listener: (result: String) -> Unit
) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val datePickerView: DatePickerView = holder.getView(R.id.pv_date)
        val timePickerView: TimePickerView = holder.getView(R.id.pv_time)
        val tvWeek: TextView = holder.getView(R.id.tv_week)
        // The label is hidden first and shown again below only when showDate is true. INVISIBLE
        // keeps its layout space in time-only mode.
        tvWeek.visibility = View.INVISIBLE
        val spaceLeft: View = holder.getView(R.id.space_left)
        val spaceRight: View = holder.getView(R.id.space_right)
        datePickerView.visibility = if (showDate) View.VISIBLE else View.GONE
        timePickerView.visibility = if (showTime) View.VISIBLE else View.GONE
        // The side spacers appear only in time-only mode, for example showDate=false and
        // showTime=true; every other combination hides them.
        val spaceShow = !showDate && showTime
        spaceLeft.visibility = if (spaceShow) View.VISIBLE else View.GONE
        spaceRight.visibility = if (spaceShow) View.VISIBLE else View.GONE

        title?.let {
            holder.getView<TextView>(R.id.tv_title).text = title
        }

        val resetDate = Time2DialogShowTimeDialog2_resetDate_1(datePickerView, timePickerView, tvWeek)

        inputCalendar?.let {
            resetDate.invoke(inputCalendar)
        } ?: run {
            resetDate.invoke(Calendar.getInstance())
        }

         tvWeek.apply {
             if (showDate) visibility = View.VISIBLE
        }

        // This Calendar is separate from the input and is reused by the listener each time the
        // wheel moves.
        val calendar = Calendar.getInstance()
        datePickerView.setOnSelectedListener(Time2DialogShowTimeDialog2_2(calendar, tvWeek))

        holder.setOnClickListener(intArrayOf(R.id.btn_confirm),
           Time2DialogShowTimeDialog2_3(showDate, datePickerView, showTime, timePickerView, listener, dialog))

        holder.setOnClickListener(intArrayOf(R.id.tv_select_now),
           Time2DialogShowTimeDialog2_4(resetDate))
    }
}

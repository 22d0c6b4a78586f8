/*
 * Shows a date picker and a time picker, seeded from utcDate after conversion to local time, with
 * a weekday label that follows the selected date. The "now" button resets all three views
 * together. Confirm builds a yyyyMMddHHmm00-style string and lets the optional predicate veto it,
 * leaving the dialog open. It then logs an analytics event that classifies the chosen day against
 * today and against a boundary derived from startDay, and finally calls the listener and
 * dismisses.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.getCalendar
import com.drasatro.duck.util.local
import com.drasatro.duck.util.lpad
import com.drasatro.duck.widget.wheelview.DatePickerView
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar

internal class DateTimeDialogBinder(
    private val utcDate: String,
    private val showTime: Boolean,
    private val predicate: ((dateStr: String) -> Boolean)?,
    private val startDay: Int,
    private val listener: (String) -> Unit,
) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {

        val pvDate = holder.getView<DatePickerView>(R.id.pv_date)
        val pvTime = holder.getView<TimePickerView>(R.id.pv_time)
        val tvWeek = holder.getView<TextView>(R.id.tv_week)
        TLog.e(Time2Dialog.TAG, pvDate.toString())

        // Keeps both pickers and the weekday label consistent whenever the date is replaced.
        fun resetDate(date: Calendar) {
            pvDate.resetDate(date)
            pvTime.resetDate(date)
            tvWeek.text = "- ${DateUtil.getWeek2(date)} -"
        }

        TLog.e("logcat", "utc:$utcDate")
        val localDate = utcDate.local()
        TLog.e("logcat", "local:$localDate-${getCalendar().timeZone.rawOffset}")
        val localCalendar = TimeUtils.getCalendar(localDate)
        resetDate(localCalendar)

        // 绑定日期选择
        pvDate.setOnSelectedListener { _, _, _, _, date ->
            localCalendar.time = date
            tvWeek.text = "- ${DateUtil.getWeek2(localCalendar)} -"
        }

        // The picker is only hidden, so confirm still reads its hour and minute into the result.
        if (!showTime) pvTime.visibility = View.GONE

        holder.setOnClickListener(R.id.tv_select_now) {
            // 重置选中时间为当前
            resetDate(Calendar.getInstance())
        }

        holder.setOnClickListener(R.id.tv_confirm) {
            val selectedDate = pvDate.getSelectedDate()
            val selectedTime = pvTime.getSelectedTime()

            // Year, then padded month, day, hour and minute, with seconds always "00".
            val result = selectedDate.run {
                "$first" + second.lpad() + third.lpad() + "${selectedTime.first.lpad()}${selectedTime.second.lpad()}00"
            }
            TLog.e(Time2Dialog.TAG, "result:$result")

            val currentTime = TimeUtils.getCurrentTime()
            // A false verdict returns before the listener and dismiss, so the dialog stays open.
            if (predicate != null && !predicate.invoke(result)) {
                return@setOnClickListener
            }

            val sysCurTime = TimeUtils.format(currentTime, TimeUtils.getyyyyMMddFormat())
            val selectTime = selectedDate.run { "$first" + second.lpad() + third.lpad() }
            // Compares yyyyMMdd strings: positive means today sorts after the selection, so an
            // earlier day was picked; zero means the same day.
            val isLate = sysCurTime.compareTo(selectTime)
            // The first eight characters serve as a day boundary; selections on or after it get
            // the first event label.
            val lastDay = DuckDateHelper.getFutureTime(startDay).substring(0, 8)
            if ((selectTime.compareTo(lastDay) >= 0)) {
                UMUtils.onEvent("create_date_confirm", "未来账单")
            } else {
                if (isLate > 0) {
                    UMUtils.onEvent("create_date_confirm", "向前修改")
                } else if (isLate < 0) {
                    UMUtils.onEvent("create_date_confirm", "向后修改")
                } else {
                    UMUtils.onEvent("create_date_confirm", "保持不变")
                }
            }

            listener(result)
            dialog.dismiss()
        }

    }
}

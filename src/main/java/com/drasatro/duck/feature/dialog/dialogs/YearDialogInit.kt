/*
 * Sets up the year dialog once its views exist. It scrolls the year picker to the period holding
 * the given year and fills the span label. It then wires handlers for the current button, the
 * wheel selection and the confirm button. The companion helpers move the picker and format the
 * label for this setup and can be reused by handlers.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.YearPickerView
import java.util.Calendar

internal class YearDialogInit(private val year: Int, private val startDay: Int, private val listener: (Int, Array<String>) -> Unit) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val pvYear = holder.getView(R.id.pv_year) as YearPickerView
        val tvDateSpan = holder.getView(R.id.tv_date_span) as TextView
        // The picker starts at the begin date of the year's period, which is entry zero of the
        // limit array, and not at the raw year value.
        val calendar = TimeUtils.getCalendar(DuckUtils.getYearLimit(year, startDay)[0])

        scrollToCalendar(pvYear, startDay, tvDateSpan, calendar)
        refreshDateSpan(startDay, tvDateSpan, pvYear.year)

        holder.setOnClickListener(intArrayOf(R.id.tv_current), Time2DialogShowYearDialog2_1(startDay, pvYear, tvDateSpan))

        pvYear.setOnSelectedListener(Time2DialogShowYearDialog2_2(startDay, tvDateSpan))

        holder.setOnClickListener(intArrayOf(R.id.tv_confirm), YearDialogConfirmClick(listener, pvYear, startDay, dialog))
    }

    companion object {
        fun scrollToCalendar(pvYear: YearPickerView, startDay: Int, tvDateSpan: TextView, calendar: Calendar) {
            pvYear.resetDate(calendar)
            refreshDateSpan(startDay, tvDateSpan, pvYear.year)
        }

        /**
         * Entries zero and one of the limit array are the period's begin and end, shown as
         * slash-formatted year-month-day dates joined by a dash.
         */
        fun refreshDateSpan(startDay: Int, tvDateSpan: TextView, year: Int) {
            val yearLimit = DuckUtils.getYearLimit(year, startDay)
            val begin = TimeUtils.format(yearLimit[0], TimeUtils.getSlashYearMonthDayFormat())
            val end = TimeUtils.format(yearLimit[1], TimeUtils.getSlashYearMonthDayFormat())
            tvDateSpan.text = StringBuilder().append(begin).append("-").append(end).toString()
        }
    }
}

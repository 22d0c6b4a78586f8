/*
 * Sets up the year-month dialog. It finds the year and month pickers and the span label, then
 * scrolls both pickers to the begin date of the period holding the given date. It attaches
 * handlers for the current button, for each wheel and for the confirm button. Each wheel handler
 * reads the other picker's live value, so the label always reflects the pair on screen. The
 * companion helpers are where pickers are moved and the label is formatted, both during setup and
 * from handlers.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.MonthPickerView
import com.drasatro.duck.widget.wheelview.YearPickerView
import java.util.Calendar

internal class YearMonthDialogInit(private val date: String, private val startDay: Int, private val listener: (Int, Int, Array<String>) -> Unit) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val pvMonthlyYear = holder.getView(R.id.pv_monthly_year) as YearPickerView
        val pvMonthlyMonth = holder.getView(R.id.pv_monthly_month) as MonthPickerView
        val tvDateSpan = holder.getView(R.id.tv_date_span) as TextView
        // The initial scroll uses the period's begin date, which is entry zero of the limit array,
        // and not the raw date string.
        val calendar = TimeUtils.getCalendar(DuckUtils.getMonthLimit(date, startDay)[0])

        scrollToCalendar(pvMonthlyYear, pvMonthlyMonth, startDay, tvDateSpan, calendar)
        refreshDateSpan(startDay, tvDateSpan, pvMonthlyYear.year, pvMonthlyMonth.month + 1)

        holder.setOnClickListener(intArrayOf(R.id.tv_current), YearMonthCurrentClick(startDay, pvMonthlyYear, pvMonthlyMonth, tvDateSpan))

        pvMonthlyYear.setOnSelectedListener(YearMonthYearSelected(pvMonthlyMonth, startDay, tvDateSpan))

        pvMonthlyMonth.setOnSelectedListener(YearMonthMonthSelected(pvMonthlyYear, startDay, tvDateSpan))

        holder.setOnClickListener(intArrayOf(R.id.tv_confirm), YearMonthConfirmClick(listener, pvMonthlyYear, pvMonthlyMonth, startDay, dialog))
    }

    companion object {
        fun scrollToCalendar(pvMonthlyYear: YearPickerView, pvMonthlyMonth: MonthPickerView, startDay: Int, tvDateSpan: TextView, calendar: Calendar) {
            pvMonthlyYear.resetDate(calendar)
            pvMonthlyMonth.resetDate(calendar)
            refreshDateSpan(startDay, tvDateSpan, pvMonthlyYear.year, pvMonthlyMonth.month + 1)
        }

        /**
         * month is one-based here, because every caller adds one to the month picker's value
         * before passing it in.
         */
        fun refreshDateSpan(startDay: Int, tvDateSpan: TextView, year: Int, month: Int) {
            val monthLimit = DuckUtils.getMonthLimit(year, month, startDay)
            val begin = TimeUtils.format(monthLimit[0], TimeUtils.getSlashMonthDayFormat())
            val end = TimeUtils.format(monthLimit[1], TimeUtils.getSlashMonthDayFormat())
            tvDateSpan.text = StringBuilder().append(begin).append("-").append(end).toString()
        }
    }
}

/*
 * Scrolls the calendar to the chosen year and month, using dataManager.startDay as the day. It
 * sets tv_date to year + 年 + month + 月 with no zero padding, so month 7 shows as 7月.
 */
package com.drasatro.duck.feature.calendar

import android.widget.TextView
import com.drasatro.duck.R
import com.haibin.calendarview.CalendarView

internal class CalendarMonthSelectionListener(
    private val calendarFragment: CalendarFragment,
) : (Int, Int, Array<String>) -> Unit {
    override fun invoke(year: Int, month: Int, arData: Array<String>) {
        val calendarFragment = calendarFragment
        calendarFragment.view!!.findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(year, month, calendarFragment.dataManager.startDay)
        calendarFragment.view!!.findViewById<TextView>(R.id.tv_date).text = "$year" + "年" + month + "月"
    }
}

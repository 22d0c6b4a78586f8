/*
 * Fills the fragment's calendarMap with schemes for three consecutive months around the given
 * calendar. For each month it reads that month's days from the fragment's CalendarView and
 * converts them through fragment.getScheme. The passed calendar is changed in place.
 */
package com.drasatro.duck.feature.calendar

import com.drasatro.duck.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

class ResetSchemeLoadAction(
    private val calendar: java.util.Calendar,
    private val fragment: CalendarFragment) : () -> Unit {

    // Collects the schemes of the previous, current and next month
    override fun invoke() {
        calendar.add(java.util.Calendar.MONTH, -1)
        fragment.calendarMap.putAll(getSchemeByCalendar(calendar,fragment))
        calendar.add(java.util.Calendar.MONTH, 1)
        fragment.calendarMap.putAll(getSchemeByCalendar(calendar,fragment))
        // The net shift is one month forward, so the caller's calendar ends a month ahead:
        // starting in March reads February, March and April, and ends on April.
        calendar.add(java.util.Calendar.MONTH, 1)
        fragment.calendarMap.putAll(getSchemeByCalendar(calendar,fragment))
    }

    private fun getSchemeByCalendar(c: java.util.Calendar,fragment: CalendarFragment): Map<String, Calendar> {
        return fragment
            .view!!.findViewById<CalendarView>(R.id.calendarView)
            .getCalendars(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH))
            .let { fragment.getScheme(it) }
    }
}

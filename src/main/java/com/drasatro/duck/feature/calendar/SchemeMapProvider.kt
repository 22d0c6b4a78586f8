/*
 * When invoked, hands a mutable copy of the stored calendars to fragment.getScheme and returns its
 * map.
 */
package com.drasatro.duck.feature.calendar

import com.haibin.calendarview.Calendar

class SchemeMapProvider(
    private val fragment: CalendarFragment,
    private val calendars: List<Calendar>
) : () -> Map<String, Calendar> {

    override fun invoke(): Map<String, Calendar> {
        return fragment.getScheme(calendars.toMutableList())
    }
}

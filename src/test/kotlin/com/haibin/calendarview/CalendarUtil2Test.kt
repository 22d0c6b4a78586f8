package com.haibin.calendarview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The calendar's month pages follow the book's start day: a period runs from startDay to the day before the next one. */
class CalendarUtil2Test {
    private fun day(year: Int, month: Int, day: Int) = Calendar().apply {
        this.year = year
        this.month = month
        this.day = day
    }

    @Test
    fun monthTableFlagsTheDaysOfThePeriodFromTheStartDay() {
        // February 2024 with periods starting on the 15th, weeks on Monday: 15 Feb (a Thursday) .. 14 Mar.
        val table = CalendarUtil2.getMonthTable(2024, 2, day(2024, 2, 20), java.util.Calendar.MONDAY, 15)
        assertEquals(42, table.size)
        assertEquals("20240215", table[3].toString())
        assertFalse(table[2].isCurrentMonth)
        assertTrue(table[3].isCurrentMonth)
        assertEquals("20240314", table[31].toString())
        assertTrue(table[31].isCurrentMonth)
        assertFalse(table[32].isCurrentMonth)
        assertEquals(29, table.count { it.isCurrentMonth })
        assertTrue(table.single { it.isCurrentDay } == day(2024, 2, 20))
    }

    @Test
    fun dayBeforeTheStartDayBelongsToThePreviousPeriodsPage() {
        assertEquals(0, CalendarUtil2.getPosition(day(2024, 2, 10), 2024, 1, 15))
        assertEquals(1, CalendarUtil2.getPosition(day(2024, 2, 15), 2024, 1, 15))
    }
}

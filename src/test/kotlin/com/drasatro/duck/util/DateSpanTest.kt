package com.drasatro.duck.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** Week and month periods follow the book's week start (1 Monday .. 7 Sunday) and month start day. */
class DateSpanTest {
    private fun millis(y: Int, m: Int, d: Int, h: Int = 12) =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, 0) }.timeInMillis

    @Test
    fun weekSpanStartsOnTheChosenWeekDay() {
        // Sunday 19 May 2024: a Monday week is 13..19 May, a Sunday week 19..25 May.
        val sunday = millis(2024, 5, 19)
        assertEquals(millis(2024, 5, 13, 0) to millis(2024, 5, 20, 0) - 1, sunday.weekSpan(1))
        assertEquals(millis(2024, 5, 19, 0) to millis(2024, 5, 26, 0) - 1, sunday.weekSpan(7))
    }

    @Test
    fun monthSpanStartsOnTheBookStartDay() {
        // 5 March 2024 with start day 10 falls in 10 February .. 9 March.
        assertEquals(millis(2024, 2, 10, 0) to millis(2024, 3, 10, 0) - 1, millis(2024, 3, 5).monthSpan(10))
        // Start day 31 is clamped to the month's last day: 29 February .. 30 March.
        assertEquals(millis(2024, 2, 29, 0) to millis(2024, 3, 31, 0) - 1, millis(2024, 3, 15).monthSpan(31))
    }
}

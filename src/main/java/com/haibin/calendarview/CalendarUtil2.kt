/*
 * Computes month grids for a calendar whose "month" is a cycle that starts on startDay of each
 * calendar month and ends the day before the next start. A startDay past a month's last day is
 * clamped to that last day. getMonthTableStartOffset and getMonthTable build a 42-cell, six-row
 * grid and mark the cycle's days with isCurrentMonth. The row, line-count and first-day helpers
 * rebuild that grid and read those marks. Pager positions count calendar months from
 * minYear/minYearMonth, and a date before startDay belongs to the previous month's cycle.
 */
package com.haibin.calendarview

import android.util.Log
import java.util.Calendar
import kotlin.math.ceil

object CalendarUtil2 {
    /**
     * Milliseconds in 24 hours, used by getMonthCount to turn a time span into a number of days.
     */
    private val ONE_DAY = 24 * 60 * 60 * 1000L

    const val TAG = "CalendarUtils3"

    /**
     * Moves date to startDay within its current month, or to the month's last day when startDay is
     * past it; for example, startDay 31 in a 30-day month gives day 30.
     */
    fun setDay(date: Calendar, startDay:Int) {
        val daysInMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH)
        if (startDay > daysInMonth) {
            // 如果几号不存在，设置为该月最后一天
            date.set(Calendar.DAY_OF_MONTH, daysInMonth)
        } else {
            date.set(Calendar.DAY_OF_MONTH, startDay)
        }
    }

    /**
     * Applies the same clamping as setDay but returns the day number; month is 1-based here, hence
     * month - 1 for java.util.Calendar.
     */
    fun getDay(year: Int, month: Int, startDay: Int): Int {
        val date = Calendar.getInstance().apply {
            set(year, month - 1, 1, 12, 0, 0)
        }
        val daysInMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH)
        return when {
            startDay > daysInMonth -> {
                // 如果几号不存在，设置为该月最后一天
               daysInMonth
            }
            else -> startDay
        }
    }

    /**
     * java.util.Calendar months are 0-based, so one is added to get the 1-based month.
     */
    fun convert(date: Calendar): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = date.get(Calendar.YEAR)
        calendar.month = date.get(Calendar.MONTH) + 1
        calendar.day = date.get(Calendar.DAY_OF_MONTH)
        return calendar
    }

    /**
     * Only the year and month carry over: the result is the 1st of that month at 12:00, so callers
     * that need the day must set it again.
     */
    fun convert(calendar: com.haibin.calendarview.Calendar): Calendar {
        return Calendar.getInstance().apply {
            set(calendar.year, calendar.month - 1, 1, 12, 0, 0)
        }
    }

    // needWeek 计算逻辑填充方式修改，可任意更改每周起始日
    fun getMonthTableStartOffset(year:Int, month:Int, weekStart:Int, startDay: Int): Int {
        // 获取当前月份的第一天是星期几
        val date = Calendar.getInstance().apply {
            set(year, month - 1, 1, 12, 0, 0)
        }
        // The offset is the weekday of the clamped start date, counted from weekStart, and equals
        // the number of cells before it in the first row.
        setDay(date, startDay)
        val fdw = date.get(Calendar.DAY_OF_WEEK)
        // 计算填充的偏移量
        return when (weekStart) {
            Calendar.SUNDAY -> fdw - 1 // 星期天为每周的开始
            // With a Monday week start and the start day on a Wednesday (DAY_OF_WEEK 4), the
            // offset is 4 - 2 = 2, and Sunday (1) is special-cased to 6. The else branch fits a
            // Saturday week start: Saturday gives 0, and Sunday through Friday give 1 to 6.
            Calendar.MONDAY -> if (fdw == Calendar.SUNDAY) 6 else fdw - weekStart // 星期一为每周的开始
            else -> if (fdw == Calendar.SATURDAY) 0 else fdw // 默认情况
        }
    }

    private fun getWeekViewStartOffset(year:Int, month:Int, day:Int, weekStart:Int, startDay: Int): Int {
        // 获取当前月份的第一天是星期几
        val date = Calendar.getInstance().apply {
            set(year, month - 1, 1, 12, 0, 0)
        }
        setDay(date, startDay)
        val fdw = date.get(Calendar.DAY_OF_WEEK)
        // 计算填充的偏移量
        return when (weekStart) {
            Calendar.SUNDAY -> fdw - 1 // 星期天为每周的开始
            Calendar.MONDAY -> if (fdw == Calendar.SUNDAY) 6 else fdw - weekStart // 星期一为每周的开始
            else -> if (fdw == Calendar.SATURDAY) 0 else fdw // 默认情况
        }
    }

    // 返回一个包含7 * 6 个日期的数组
    fun getMonthTable(year:Int, month:Int, curCalendar: com.haibin.calendarview.Calendar? = null, weekStart:Int, startDay: Int): List<com.haibin.calendarview.Calendar> {

        // Starts from the clamped cycle start day; lastDayOfMonth is the length of that first
        // calendar month and is used below to detect a clamped start.
        val firstDayOfMonth = Calendar.getInstance()
        firstDayOfMonth.set(year, month - 1, 1, 12, 0, 0)
        setDay(firstDayOfMonth, startDay)
        val lastDayOfMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH)
        // 计算填充的偏移量
        val offset = getMonthTableStartOffset(year, month, weekStart, startDay)
        // 设置起始日期
        val monthTable = firstDayOfMonth
        // Steps back offset days plus one more, because the loop adds a day before reading each
        // cell; with offset 2, the first cell is two days before the start day.
        monthTable.add(Calendar.DAY_OF_MONTH, -offset - 1) // 减一，因为要从前一天开始
        // 填充月份日历表
        var isThismonth = false
        // isThismonth turns on at the cycle's start day and isMonth at its last day; the cells
        // from start to end, both included, get isCurrentMonth.
        var isMonth = false
        return (0 until 42).map {
            monthTable.add(Calendar.DAY_OF_MONTH, 1) // 增加一天
            val calendar = com.haibin.calendarview.Calendar().apply {
                this.year = monthTable.get(Calendar.YEAR)
                this.month = monthTable.get(Calendar.MONTH) + 1
                this.day = monthTable.get(Calendar.DAY_OF_MONTH)
            }
            if (calendar == curCalendar) {
                calendar.isCurrentDay = true
            }
            // The end check runs before the start check in each step, so the start day itself
            // never closes the cycle. maxN is the length of the month the cell lies in.
            if (isThismonth) {
                // 下一周期起始日的前一天为本周期的最后一天
                val maxN = monthTable.getActualMaximum(Calendar.DAY_OF_MONTH)
                // The last day is startDay - 1 in the next month. startDay 1 ends on that month's
                // last day. A startDay past maxN ends on maxN - 1, because maxN is the clamped
                // next start; for example, startDay 31 ends on the 27th of a 28-day month.
                if (startDay == 1) {
                    if (maxN == calendar.day) {
                        calendar.isCurrentMonth = true
                        isMonth = true
                    }
                } else {
                    if (startDay > maxN) {
                        if (maxN - 1 == calendar.day) {
                            calendar.isCurrentMonth = true
                            isMonth = true
                        }
                    } else if (startDay - 1 == calendar.day) {
                        calendar.isCurrentMonth = true
                        isMonth = true
                    }
                }
            }
            // A clamped start opens the cycle on the last day; for example, startDay 31 in a
            // 30-day month opens it on day 30.
            if (calendar.day == startDay || startDay >= lastDayOfMonth && calendar.day == lastDayOfMonth) {
                isThismonth = true
            }
            // isMonth never resets, so cells after the end marker stay unmarked even when a later
            // day matches startDay again.
            if (isThismonth && !isMonth) {
                calendar.isCurrentMonth = true
            }
            calendar
        }
    }

    fun getBeforeCurrentAfterMonthCalendars(year:Int, month:Int, curCalendar: com.haibin.calendarview.Calendar? = null, weekStart:Int, startDay: Int): Triple<List<com.haibin.calendarview.Calendar>, List<com.haibin.calendarview.Calendar>, List<com.haibin.calendarview.Calendar>> {
        // Use Calendar instance to manage the dates easily
        val calendar = Calendar.getInstance()
        // Fixed on the 1st, so the month steps below cannot spill into another month.
        calendar.set(year, month - 1, 1, 12, 0, 0)

        // Get the year and month of the previous month
        calendar.add(Calendar.MONTH, -1) // Move to the previous month
        val beforeYear = calendar.get(Calendar.YEAR)
        val beforeMonth = calendar.get(Calendar.MONTH) + 1 // Adjusting for 0-indexed month

        // Move on to the next month
        calendar.add(Calendar.MONTH, 2) // Move two months since we started one month back
        val afterYear = calendar.get(Calendar.YEAR)
        val afterMonth = calendar.get(Calendar.MONTH) + 1 // Adjusting for 0-indexed month

        // Get the month tables
        val beforeMonthTable = getMonthTable(beforeYear, beforeMonth, curCalendar, weekStart, startDay)
        val currentMonthTable = getMonthTable(year, month, curCalendar, weekStart, startDay)
        val afterMonthTable = getMonthTable(afterYear, afterMonth, curCalendar, weekStart, startDay)

        // Return the results as a triple of lists
        return Triple(beforeMonthTable, currentMonthTable, afterMonthTable)
    }

    /**
     * A date before startDay falls in the previous month's cycle unless it is the last day of its
     * month, which is a clamped start; with startDay 15, the 10th maps to the prior month's table.
     */
    fun getMonthTable(calendar: com.haibin.calendarview.Calendar, curCalendar: com.haibin.calendarview.Calendar? = null, weekStart:Int, startDay: Int): List<com.haibin.calendarview.Calendar> {
        val c = convert(calendar)
        val lastDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        // 未到起始日的日期属于上一个周期
        if (calendar.day < startDay && lastDayOfMonth != calendar.day) {
            c.add(Calendar.MONTH, -1) // Move to the previous month
        }
        return getMonthTable(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, curCalendar, weekStart, startDay)
    }

    fun getMonthTable(position: Int, delegate: CalendarViewDelegate): List<com.haibin.calendarview.Calendar> {
        // Position 0 is minYearMonth of minYear; for example, minYearMonth 11 and position 3 give
        // monthIndex 13, which is month 2 of minYear + 1.
        val monthIndex = delegate.minYearMonth + position - 1
        val calculatedYear = delegate.minYear + monthIndex / 12
        // Equals monthIndex % 12 + 1.
        val calculatedMonth = (position + delegate.minYearMonth - 1) % 12 + 1
        return getMonthTable(calculatedYear, calculatedMonth, delegate.mSelectedCalendar, delegate.weekStart, delegate.startDay)
    }

    fun getMonthViewLine(year:Int, month:Int, weekStart:Int, mode: Int, startDay: Int): Int {
        // Mode 0 keeps a fixed six rows; other modes use only the rows the cycle needs, for
        // example an offset of 2 plus 31 days is 33 cells, which is five rows.
        if (mode == 0) return 6
        // 计算填充的偏移量
        val offset = getMonthTableStartOffset(year, month, weekStart, startDay)
        Log.e(TAG, "startOffset:$offset")
        // 获取当前月份日历表有多少天
        val monthCount = getMonthCount(year, month, startDay)
        Log.e(TAG, "monthCount:$monthCount")
        // 计算月视图的行数
        return ceil((offset + monthCount) / 7.0).toInt()
    }

    fun getMonthCount(year:Int, month:Int, startDay: Int): Int {
        val date = Calendar.getInstance().apply {
            set(year, month - 1, 1, 12, 0, 0)
        }
        // Both ends sit at 12:00 on the clamped start day, and rounding the span to whole days
        // absorbs an hour lost or gained to daylight saving.
        setDay(date, startDay)
        val minTime = date.timeInMillis
        date.add(Calendar.MONTH,1)
        // Needed again because add keeps a clamped day: startDay 31 clamped to the 28th and moved
        // one month stays on the 28th until it is reset to the 31st.
        setDay(date, startDay)
        return Math.round((date.timeInMillis - minTime).toDouble() / ONE_DAY).toInt()
    }

    fun getLineInMonthTable(calendar: com.haibin.calendarview.Calendar, weekStart:Int, startDay: Int): Int {
        val monthTable = getMonthTable(calendar, null, weekStart, startDay)
        val index = monthTable.indexOf(calendar)
        // Returns the 1-based row of the date in its cycle's grid.
        return (index / 7) + 1
    }

    fun getLineCount(calendar: com.haibin.calendarview.Calendar, weekStart:Int, startDay: Int): Int {
        val monthTable = getMonthTable(calendar, null, weekStart, startDay)
        // Returns the 1-based row that holds the cycle's last day; last throws if no cell is
        // marked.
        return monthTable.last{ it.isCurrentMonth }.let { monthTable.indexOf(it) / 7 + 1 }
    }

    fun getFirstCalendarFromMonthViewPager(position: Int, delegate: CalendarViewDelegate): com.haibin.calendarview.Calendar {
        // The first marked cell is the cycle's start day.
        return getMonthTable(position, delegate).first { it.isCurrentMonth }
    }

    fun getPreCalendar(calendar: com.haibin.calendarview.Calendar): com.haibin.calendarview.Calendar {
        // convert returns the 1st, so the real day is restored before stepping; add rolls over
        // month and year ends.
        val c = convert(calendar).apply {
            set(Calendar.DAY_OF_MONTH, calendar.day)
            add(Calendar.DAY_OF_MONTH, -1)
        }
        return convert(c)
    }

    fun getNextCalendar(calendar: com.haibin.calendarview.Calendar): com.haibin.calendarview.Calendar {
        val c = convert(calendar).apply {
            set(Calendar.DAY_OF_MONTH, calendar.day)
            add(Calendar.DAY_OF_MONTH, 1)
        }
        return convert(c)
    }

    fun getPosition(
        calendar: com.haibin.calendarview.Calendar,
        minYear :Int,
        minYearMonth :Int,
        startDay: Int
    ): Int {
        val c = convert(calendar)
        val lastDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        // 未到起始日的日期属于上一个周期
        val monthIdx = (calendar.year - minYear) * 12 + calendar.month - minYearMonth
        return if (calendar.day < startDay && lastDayOfMonth != calendar.day) {
            monthIdx - 1
        } else monthIdx
    }
}

/*
 * Keeps today's and yesterday's year, month and day as shared mutable state, and turns dates into
 * accounting periods that begin on a configurable day of the month rather than the 1st. Months are
 * 1-based throughout, unlike Calendar.MONTH. checkIfNeedRefresh must run for the cached fields to
 * follow the clock, because formatDate and getCurrentMonth read them directly. Period bounds come
 * back as two-element arrays of start and end strings, and the yearly helpers build twelve month
 * starts and feed each one into getMonthLimit.
 */
package com.drasatro.duck.util

import com.drasatro.duck.event.Event
import com.drasatro.duck.util.ext.post
import java.util.Calendar

object DuckDateHelper {

    // 全局
    var curCalendar: Calendar = Calendar.getInstance()
    var curYear = curCalendar.get(Calendar.YEAR)
    var curMonth = curCalendar.get(Calendar.MONTH) + 1
    var curDay = curCalendar.get(Calendar.DAY_OF_MONTH)

    var yesterdayCalendar: Calendar = Calendar.getInstance().apply { add(Calendar.DATE,-1) }

    var yYear = yesterdayCalendar.get(Calendar.YEAR)
    var yMonth = yesterdayCalendar.get(Calendar.MONTH) + 1
    var yDay = yesterdayCalendar.get(Calendar.DAY_OF_MONTH)

    private val WEEK = arrayOf("周日","周一", "周二","周三","周四","周五","周六")

    /**
     * Only the day of month is compared with the clock; when it differs, both cached calendars and
     * their fields are recomputed, then an Event is posted so listeners can reload.
     */
    fun checkIfNeedRefresh(){
        if (curDay == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
            // 还是当天
        }else {
            // 日期已变化，刷新当前日期和昨天的日期并发送事件
            curCalendar = Calendar.getInstance()
            curYear = curCalendar.get(Calendar.YEAR)
            curMonth = curCalendar.get(Calendar.MONTH) + 1
            curDay = curCalendar.get(Calendar.DAY_OF_MONTH)

            yesterdayCalendar = Calendar.getInstance().apply { add(Calendar.DATE,-1) }

            yYear = yesterdayCalendar.get(Calendar.YEAR)
            yMonth = yesterdayCalendar.get(Calendar.MONTH) + 1
            yDay = yesterdayCalendar.get(Calendar.DAY_OF_MONTH)

            setCalendar(Calendar.getInstance())

            Event(Event.TYPE_DISPATCH_T_DATA).post()
        }
    }

    /**
     * With startDay 1 the range is the calendar year; with startDay 5 it runs from January 5 of
     * year to January 4 of the next year at 23:59:59.
     */
    fun getYearLimit(year: Int, startDay: Int): Array<String>{
        return arrayOf("$year${"01"}${startDay.lpad()}000000",
            if (startDay == 1) "${year}1231235959"
            else "${year+1}${"01"}${(startDay - 1).lpad()}235959")
    }

    /**
     * E.g. January 3 with startDay 10 and fromTotal false gives curYear - 1, while fromTotal true
     * always gives curYear.
     */
    fun getLineChartThisYear(fromTotal: Boolean, startDay: Int):Int{
        // 如果是1月 如果没有过起始日，返回上一年
        return if (!fromTotal && curMonth == 1 && curDay < startDay) curYear - 1 else curYear
    }

    fun getYearMonth(date: String, startDay: Int):Pair<Int, Int>{
        // 如果是1月 如果没有过起始日，返回上一年
        // 不是1月 没有过起始日，返回上一月
        var year = date.getYear()
        var month = date.getMonth()
        val day = date.getDay()
        // E.g. March 3 with startDay 10 gives (year, 2) and January 3 gives (year - 1, 12); days
        // on or after startDay keep their own month.
        if (month == 1 && day < startDay) {
            year--
            month = 12
        }else if (day < startDay){
            month--
        }

        return (year to month)
    }

    fun getCurWeekLimit():Array<String>{
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // Weeks start on Monday: Calendar numbers Sunday 1 and Monday 2, so Wednesday (4) moves
        // back 2 days while Sunday moves back 6.
        val offset = if (dayOfWeek == Calendar.SUNDAY) -6 else Calendar.MONDAY - dayOfWeek
        calendar.add(Calendar.DATE, offset)
        val start = calendar.string().dayMin()
        calendar.add(Calendar.DATE, 6)
        val end = calendar.string().dayMax()
        return arrayOf(start, end)
    }

    fun getMonthLimit(year: Int, month: Int, startDay: Int):Array<String>{
        val calendar = Calendar.getInstance()
        // clear resets every field, so the current time of day does not carry into the period
        // start.
        calendar.clear()
        calendar.set(Calendar.YEAR,year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.setMaxDay(startDay)
        val start = calendar.string().dayMin()

        // The end is the day before the startDay position of the next month, so consecutive
        // periods meet without a gap.
        calendar.add(Calendar.MONTH, 1)
        calendar.setMaxDay(startDay)
        calendar.add(Calendar.DATE,-1)
        val end = calendar.string().dayMax()

        return arrayOf(start,end)
    }

    fun getMonthLimit(date: String, startDay: Int):Array<String>{
        val calendar = date.calendar()
        val day = date.getDay()

        // The last day of a month is exempt, so with startDay 31 the 30th of April does not step
        // back to March.
        if (startDay > day && calendar.getActualMaximum(Calendar.DAY_OF_MONTH) != day){
            // 开始日期大于当天且不是自然月的最后一天，当时间为上个月
            calendar.add(Calendar.MONTH, -1)
        }

        calendar.setMaxDay(startDay)
        val start = calendar.string().dayMin()

        calendar.add(Calendar.MONTH, 1)
        calendar.setMaxDay(startDay)
        calendar.add(Calendar.DATE,-1)
        val end = calendar.string().dayMax()

        return arrayOf(start,end)
    }

    /**
     * Follows the same steps as getMonthLimit(date, startDay).
     */
    fun getMonthLimitNew(date: String, startDay: Int):Array<String>{
        val calendar = date.calendar()
        val day = date.getDay()

        if (startDay > day && calendar.getActualMaximum(Calendar.DAY_OF_MONTH) != day){
            // 开始日期大于当天且不是自然月的最后一天，当时间为上个月
            calendar.add(Calendar.MONTH, -1)
        }

        calendar.setMaxDay(startDay)
        val start = calendar.string().dayMin()

        calendar.add(Calendar.MONTH, 1)
        calendar.setMaxDay(startDay)
        calendar.add(Calendar.DATE,-1)
        val end = calendar.string().dayMax()

        return arrayOf(start,end)
    }

    fun getYearAllMonth(year: Int, startDay: Int):Array<String>{
        val calendar = Calendar.getInstance()
        // Starts at January 1 midnight of year; each pass places the calendar on startDay via
        // setMaxDay, records it and advances one month, giving twelve period starts.
        calendar.set(year, 0, 1, 0,0,0)
        val arr = Array(12){""}
        var index = 0
        for (i in 0 until 12){
            calendar.setMaxDay(startDay)
            arr[index++] = calendar.string()
            calendar.add(Calendar.MONTH, 1)
        }
        return arr
    }

    /**
     * Follows the same steps as getYearAllMonth.
     */
    fun getYearAllMonthNew(year: Int, startDay: Int):Array<String>{
        val calendar = Calendar.getInstance()
        calendar.set(year, 0, 1, 0,0,0)
        val arr = Array(12){""}
        var index = 0
        for (i in 0 until 12){
            calendar.setMaxDay(startDay)
            arr[index++] = calendar.string()
            calendar.add(Calendar.MONTH, 1)
        }
        return arr
    }

    fun getLimitAllDay(limitArr: Array<String>):Array<String>{
        val (start,end) = limitArr[0] minMax limitArr[1]
        val calendar = start.calendar()
        // One is added to start dayCount end so both bounds are listed, one string per consecutive
        // day from start.
        val count = (start dayCount end) + 1
        val arr = Array(count){""}
        var index = 0
        for (i in 0 until count){
            arr[index++] = calendar.string()
            calendar.add(Calendar.DATE, 1)
        }
        return arr
    }

    fun getCurrentMonth(startDay: Int): Int {
        var month = curMonth
        if (curDay < startDay){
            month -= 1
        }
        // E.g. January 3 with startDay 10 makes month 0, which wraps to 12.
        return if (month == 0) 12 else month
    }

    fun formatDate(date: String):String{
        val calendar = date.calendar()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Dates in the current year omit the year; yesterday is tested before today, and any other
        // date shows its weekday, indexed by DAY_OF_WEEK - 1 because Calendar numbers Sunday as 1.
        val yearDate = if (year == curYear) "${month.lpad()}月${day.lpad()}日" else "$year/${month.lpad()}/${day.lpad()}"
        return "$yearDate ${if (yYear == year && yMonth == month && yDay == day) "昨天"
        else if (curYear == year && curMonth == month && curDay == day) "今天"
        else WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]}"
    }

    fun getYearAllMonthLimit(year: Int, startDay: Int): Array<Array<String>>{
        val arr = getYearAllMonth(year, startDay)
        // Each month start goes through getMonthLimit, giving twelve start and end pairs.
        return arr.map { getMonthLimit(it, startDay) }.toTypedArray()
    }

    fun getYearAllMonthLimitNew(year: Int, startDay: Int): Array<Array<String>>{
        val arr = getYearAllMonthNew(year, startDay)
        return arr.map { getMonthLimitNew(it, startDay) }.toTypedArray()
    }

    fun getFutureTime(startDay: Int):String{
        val end = DuckUtils.getMonthLimit(TimeUtils.getCurrentTime(), startDay)[1]

        val calendar = end.calendar()
        // One second past the current period's end bound, formatted for storage.
        calendar.add(Calendar.SECOND, 1)

        return TimeUtils.getStorageFormat().format(calendar.time)
    }

}

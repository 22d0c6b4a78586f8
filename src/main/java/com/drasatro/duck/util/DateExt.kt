/*
 * Works with compact time strings ordered year, month, day, then time, so plain string comparison
 * is chronological and the first eight characters give the day. String helpers build day and month
 * spans, count days, months or years between two strings, and shift between UTC and local time by
 * the zone and DST offsets. Long helpers turn milliseconds into week, month and year bounds
 * through Calendar, with monthZero and weekZero resetting a calendar to a period's start at
 * midnight and getMaxDay clamping the start day to the month's length. The tail repeats the
 * helpers as plain functions under separate JVM names.
 */
package com.drasatro.duck.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * 86,400,000 milliseconds, which still fits in an Int.
 */
const val ONE_DAY = 3600000 * 24
const val ONE_HOUR = 60 * 60 * 1000
const val ONE_MINUTE = 60 * 1000

/**
 * Shared and mutable; utcToLocal locks on it while reusing it, and setCalendarOf can replace it.
 */
var calendar: Calendar = Calendar.getInstance()

/**
 * UTC时间转本地时间
 */
fun utcToLocal(utcTime: String): String {
    return synchronized(calendar) {
        // An unparseable string throws out of here, unlike localToUTC, which returns its input
        // unchanged.
        calendar.time = TimeUtils.getStorageFormat().parse(utcTime)

        // The offsets apply at the parsed instant, so DST is taken into account: in a UTC+8 zone
        // without DST, 20240101000000 becomes 20240101080000.
        val rawOffset = calendar[Calendar.ZONE_OFFSET]
        val dstOffset = calendar[Calendar.DST_OFFSET]
        calendar.add(Calendar.MILLISECOND, rawOffset + dstOffset)
        TimeUtils.getStorageFormat().format(calendar.time)
    }
}

fun isDaylight(zone: TimeZone, date: java.util.Date): Boolean {
    // useDaylightTime asks whether the zone has DST rules at all; inDaylightTime asks whether the
    // given date falls inside them.
    return zone.useDaylightTime() && zone.inDaylightTime(date)
}
/**
 * 本地时间
 */
fun curTime() : String = TimeUtils.getCurrentTime()

/**
 * UTC时间
 */
fun curUTCTime() : String = TimeZoneUtils.getCurrentUTCTime()

/**
 * A null other date gives false; either string shorter than eight characters throws.
 */
fun String.isSameDay(otherDate : String?) : Boolean {
    val day = this.substring(0,8)
    val otherDay = otherDate?.substring(0, 8)
    return day == otherDay
}

/**
 * Two dates match when they fall in the same period of getMonthLimit for the given start day,
 * compared by that period's first day.
 */
fun String.isSameMonth(otherDate : String?, startDay :Int) : Boolean {
    val month = DuckUtils.getMonthLimit(this,startDay)[0].substring(0,8)
    val otherMonth = DuckUtils.getMonthLimit(otherDate, startDay)[0].substring(0,8)
    return month == otherMonth
}

fun String.utc() : String = localToUTC(this)

fun String.local() : String = utcToLocal(this)

/**
 * 时间字符串转calendar
 * @return 对应的日历
 */
fun String.calendar() : Calendar = TimeUtils.getCalendar(this)

/**
 * 时间字符串转换为年 （字符串需要满足时间格式）
 * @return 年
 */
fun String.getYear() : Int = substring(0,4).toInt()

/**
 * 时间字符串转换为月 （字符串需要满足时间格式）
 * @return 月
 */
fun String.getMonth() : Int = substring(4,6).toInt()

/**
 * 时间字符串转换为日 （字符串需要满足时间格式）
 * @return 日
 */
fun String.getDay() : Int = substring(6,8).toInt()

/**
 * 时间字符串转换为年月日 （字符串需要满足时间格式）
 * @return 年月日
 */
fun String.getYMD() : Triple<Int,Int,Int>{
    return Triple(getYear(), getMonth(), getDay())
}

/*
 * 设置最大的天
 * 如设置 max = 31时，一月份最后一天就是31号, 二月份最后一天为28或29
 */
fun Calendar.setMaxDay(day : Int){
    val max = getActualMaximum(Calendar.DAY_OF_MONTH)
    if (day > max){
        set(Calendar.DAY_OF_MONTH, max)
    }else{
        set(Calendar.DAY_OF_MONTH, day)
    }
}

/**
 * 根据传入的日历得到格式化后的时间字符串
 *
 * @return String 时间字符串
 */
fun Calendar.string() : String{
    return TimeUtils.getStorageFormat().format(time)
}

/**
 * 是否在某一时间段内
 *
 * @param dateSpan
 * @return
 */
fun String.inDateSpan(dateSpan: Array<String>): Boolean {
    // Both ends are inclusive, and the comparison is chronological only if all three strings share
    // the same fixed-width format.
    return this >= dateSpan[0] &&
            this <= dateSpan[1]
}

/**
 * 根据开始结束时间获取日列表 yyyyMMddHHmmss
 */
fun Array<String>.getDayList(): List<Array<String>> {
    val list: MutableList<Array<String>> = ArrayList()
    // Fewer than two bounds, or a bound shorter than eight characters, yields an empty list.
    if (size >= 2 && this[0].length >= 8 && this[1].length >= 8) {
        // Whatever order the bounds come in, pair.second is the start of the earlier day and
        // pair.first the end of the later one, so the loop walks forward from the earlier day.
        val pair = if (this[0].substring(0, 8) > this[1]
                .substring(0, 8))
            (this[0].substring(0, 8) + "235959") to
                    (this[1].substring(0, 8) + "000000")
        else
            (this[1].substring(0, 8) + "235959") to
                    (this[0].substring(0, 8) + "000000")

        val min = pair.first
        val max = pair.second
        val cal = max.calendar()
        // The range is inclusive, giving dayCount + 1 entries: bounds 20240103… and 20240101…
        // produce the days 01, 02 and 03.
        for (i in 0 .. min.dayCount(max)) {
            val pairDay = TimeUtils.getStorageFormat().format(cal.time).daySpan()
            list.add(arrayOf(pairDay.first, pairDay.second))
            cal.add(Calendar.DATE, 1)
            println(pairDay)
        }
    }
    return list
}

/**
 * 根据时间获取所在年份的月列表
 */
fun Array<String>.getMonthList(): List<Array<String>> {
    val list: MutableList<Array<String>> = ArrayList()
    if (isNotEmpty() && this[0].length >= 4) {
        // Only the first element's year is read; each of the twelve months gets its own start/end
        // pair from getMonthLimit.
        val year = this[0].substring(0, 4).toInt()
        for (i in 1..12) {
            // year, month ,startDay
            val limit = DuckUtils.getMonthLimit(year, i, 31)
            list.add(limit)
        }
    }
    return list
}


fun String.daySpan() : Pair<String,String>{
    // Throws if the string is shorter than eight characters, as do dayMin, dayMax and daySpanArr.
    val startDay = substring(0, 8) + "000000"
    val endDay = substring(0, 8) + "235959"
    return startDay to endDay
}

fun String.daySpanArr() : Array<String> = arrayOf(substring(0, 8) + "000000", substring(0, 8) + "235959")

fun String.monthSpan(startDay: Int) : Pair<String,String> {
    val arr = DuckUtils.getMonthLimit(this, startDay)
    return arr[0] to arr[1]
}

fun String.dayMin() : String = substring(0, 8) + "000000"
fun String.dayMax() : String = substring(0, 8) + "235959"

/**
 * Counts whole days between the two dates in either order, ignoring time of day: 20240101… and
 * 20240103… give 2, and a string shorter than eight characters gives 0.
 */
infix fun String.dayCount(date: String) : Int{
    if (date.length < 8 || length < 8){
        return 0
    }
    val (min, max) = dayMin().minMax(date.dayMin())
    // Rounding to the nearest day absorbs a daylight saving hour.
    return Math.round((max.calendar().timeInMillis- min.calendar().timeInMillis) / ONE_DAY.toDouble()).toInt()
}

infix fun String.minMax(other : String) : Pair<String,String>{
    return (if (this > other) other to this else this to other)
}

fun String.monthCount(date: String) : Int{
    if (date.length < 6 || length < 6){
        return 0
    }
    // Ordering the later value first keeps the result non-negative: 202403… against 202312… gives
    // (2024·12+3) − (2023·12+12) = 3.
    val (min, max) = if (this > date) this to date else date to this
    return (min.substring(0,4).toInt() * 12 + min.substring(4,6).toInt()) -
            (max.substring(0,4).toInt() * 12 + max.substring(4,6).toInt())
}

fun String.yearCount(date: String) : Int{
    if (date.length < 4 || length < 4){
        return 0
    }
    // Only the years are compared, so 20231231… and 20240101… count as one year apart.
    val (min, max) = if (this > date) this to date else date to this
    return min.substring(0,4).toInt()- max.substring(0,4).toInt()
}

/**
 * 本地时间转UTC时间
 *
 * @param localTime
 * @return
 */
fun localToUTC(localTime: String): String {
    var date: java.util.Date? = null
    // A parse failure prints the trace and the input comes back unchanged.
    try {
        date = TimeUtils.getStorageFormat().parse(localTime)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    if (date == null) {
        return localTime
    }
    val time = date.time
    val calendarUTC = Calendar.getInstance()
    calendarUTC.timeInMillis = time
    // Subtracts the offsets in effect at that instant: in a UTC+8 zone without DST, 20240101080000
    // becomes 20240101000000.
    calendarUTC.add(Calendar.MILLISECOND, -(calendarUTC[Calendar.ZONE_OFFSET] + calendarUTC[Calendar.DST_OFFSET]))
    return TimeUtils.getStorageFormat().format(calendarUTC.time)
}

/**
 * Pads to two digits: 5 gives "05" and 12 gives "12".
 */
fun lpad(num: Int): String{
    return if (num >= 10) num.toString() else "0$num"
}

/**
 * yyyyMMddHHmmss格式化为单独的格式 如: MM
 * @param sdf 格式化对象
 * @return 格式化单个时间段后的字符串.
 */
fun String.formatTime(sdf : SimpleDateFormat) : String {
    // The receiver is parsed with the storage format first; a parse failure throws.
    return sdf.format(TimeUtils.getStorageFormat().parse(this))
}

fun Long.calendar() : Calendar{
    return Calendar.getInstance().apply {
        timeInMillis = this@calendar
    }
}

/**
 * Months are counted from 1 for January 1970 in the calendar's zone, so March 2024 gives 54·12 + 3
 * = 651.
 */
fun Long.monthStamp(startDay: Int = 1) : Int {
    return Calendar.getInstance().run {
        this.timeInMillis = this@monthStamp
        monthZero(startDay)
        (get(Calendar.YEAR) - 1970) * 12 + ( get(Calendar.MONTH) + 1 )
    }
}

/**
 * With startWeek 1, Monday 1970-01-12 00:00 UTC (950,400,000 ms) gives (950,400,000 − 345,600,000)
 * / 604,800,000 = 1.
 */
fun Long.weekStamp(startWeek: Int = 1) : Int{
    // Epoch day 0 was a Thursday; shifting by three days plus startWeek puts week boundaries on the
    // start day (1 Monday to 7 Sunday), UTC.
    return ((this - ONE_DAY.toLong() * (3 + startWeek)) / (ONE_DAY * 7)).toInt()
}

fun Long.weekSpan(startWeek: Int = 1) : Pair<Long,Long>{
    val calendar = calendar().apply { weekZero(startWeek) }
    // Setting DAY_OF_WEEK stays inside the calendar's current week, which depends on its first day
    // of week, so it can land after this instant; stepping back a week keeps the start at or
    // before it.
    if (this < calendar.timeInMillis){
        calendar.add(Calendar.DATE, - 7)
    }
    val min = calendar.timeInMillis
    calendar.add(Calendar.DATE, + 7)
    // The end is one millisecond before the next period starts, so adjacent spans never overlap.
    calendar.add(Calendar.MILLISECOND, -1)
    val max = calendar.timeInMillis
    return min to max
}

fun Long.monthSpan(startDay: Int = 1) : Pair<Long,Long>{
    val calendar = calendar().apply { monthZero(startDay) }
    // With startDay 15 and an instant on 10 March, monthZero gives 15 March, which is after the
    // instant, so the span becomes 15 February to 14 March 23:59:59.999.
    if (this < calendar.timeInMillis){
        calendar.add(Calendar.MONTH, -1)
        // Re-clamping restores a start day that the month shift cut short, e.g. startDay 31 moved
        // from 31 March lands on 29 February 2024 and stays there.
        calendar.set(Calendar.DATE, getMaxDay(calendar, startDay))
    }
    val min = calendar.timeInMillis
    calendar.add(Calendar.MONTH, 1)
    // Adding a month from 29 February gives 29 March, and the clamp moves it back to the 31st when
    // startDay is 31.
    calendar.set(Calendar.DATE, getMaxDay(calendar, startDay))
    calendar.add(Calendar.MILLISECOND, -1)
    val max = calendar.timeInMillis
    return min to max
}

fun Long.yearSpan(startMonth: Int = 1, startDay: Int = 1) : Pair<Long,Long>{
    // Setting the day to 1 first keeps a date such as 31 January from rolling past the chosen
    // month.
    val calendar = calendar().apply { set(Calendar.DATE, 1); set(Calendar.MONTH, startMonth - 1) }
    calendar.run {
        monthZero(startDay)
        if (this@yearSpan < timeInMillis){
            add(Calendar.YEAR, -1)
        }
        val min = timeInMillis
        // add returns Unit, so the chained apply blocks still reach the calendar through the
        // enclosing run receiver. The day is re-clamped so that a year added to a 29 February
        // start lands on the right day.
        calendar.add(Calendar.YEAR, 1).apply { set(Calendar.DATE, getMaxDay(calendar, startDay)) }
            .apply { add(Calendar.MILLISECOND, -1) }.apply {
                val max = timeInMillis
                return min to max
            }
    }
}

/**
 * 将日历置为当月起始日的零点
 */
fun Calendar.monthZero(startDay: Int = 1) : Calendar{
    // Stays inside the calendar's current month even when the start day is after the present date;
    // monthSpan and yearSpan step back themselves.
    this.set(Calendar.DATE, getMaxDay(this, startDay))
    this.set(Calendar.HOUR_OF_DAY, 0);
    this.set(Calendar.MINUTE, 0);
    this.set(Calendar.SECOND, 0);
    this.set(Calendar.MILLISECOND, 0);
    return this
}

/**
 * @param startWeek 周一 - 周天(1-7)
 */
fun Calendar.weekZero(startWeek: Int = 1) : Calendar{
    // Maps 1 (Monday) to 6 onto Calendar.MONDAY to SATURDAY, and 7 onto Calendar.SUNDAY, which is
    // 1.
    this.set(Calendar.DAY_OF_WEEK,if (startWeek != 7) startWeek + 1 else 1)
    this.set(Calendar.HOUR_OF_DAY, 0);
    this.set(Calendar.MINUTE, 0);
    this.set(Calendar.SECOND, 0);
    this.set(Calendar.MILLISECOND, 0);
    return this
}

/**
 * 获取星期
 * @return 1(周一)-7(周天)
 */
fun Calendar.getWeek() : Int = get(Calendar.DAY_OF_WEEK).let { if (it - 1 == 0) 7 else it - 1 }

/**
 * Returns the smaller of startDay and the month's length: startDay 31 in April gives 30.
 */
fun getMaxDay(date: Calendar, startDay: Int) : Int {
    val max = date.getActualMaximum(Calendar.DAY_OF_MONTH)
    return if (startDay > max){
        max
    }else startDay
}

// The same helpers called with the receiver as the first argument, and as the property forms the
// callers read. Their JVM names differ from the extensions' so both can live in this file.

@JvmName("getCalendarOf")
fun getCalendar(): Calendar = calendar

/**
 * Swaps the calendar that utcToLocal locks on and reuses.
 */
@JvmName("setCalendarOf")
fun setCalendar(value: Calendar) {
    calendar = value
}

val String.day: Int
    @JvmName("dayOf") get() = getDay()

val Calendar.week: Int
    @JvmName("weekOf") get() = getWeek()

val String.month: Int
    @JvmName("monthOf") get() = getMonth()

@JvmName("lpadOf")
fun Int.lpad(): String = lpad(this)

@JvmName("utcToLocalOf")
fun String.utcToLocal(): String = utcToLocal(this)

@JvmName("utcOf")
fun utc(time: String): String = time.utc()

@JvmName("localOf")
fun local(time: String): String = time.local()

@JvmName("calendarOf")
fun calendar(time: String): Calendar = time.calendar()

@JvmName("stringOf")
fun string(calendar: Calendar): String = calendar.string()

@JvmName("formatTimeOf")
fun formatTime(time: String, sdf: SimpleDateFormat): String = time.formatTime(sdf)

@JvmName("getYearOf")
fun getYear(time: String): Int = time.getYear()

@JvmName("getMonthOf")
fun getMonth(time: String): Int = time.getMonth()

@JvmName("getDayOf")
fun getDay(time: String): Int = time.getDay()

@JvmName("dayMinOf")
fun dayMin(time: String): String = time.dayMin()

@JvmName("dayMaxOf")
fun dayMax(time: String): String = time.dayMax()

@JvmName("daySpanOf")
fun daySpan(time: String): Pair<String, String> = time.daySpan()

@JvmName("isSameDayOf")
fun isSameDay(time: String, otherDate: String?): Boolean = time.isSameDay(otherDate)

@JvmName("dayCountOf")
fun dayCount(time: String, date: String): Int = time dayCount date

@JvmName("monthCountOf")
fun monthCount(time: String, date: String): Int = time.monthCount(date)

@JvmName("yearCountOf")
fun yearCount(time: String, date: String): Int = time.yearCount(date)

/**
 * The default startWeek 1 puts week boundaries on Monday, as in the extension.
 */
@JvmName("weekStampOf")
fun weekStamp(millis: Long, startWeek: Int = 1): Int = millis.weekStamp(startWeek)

@JvmName("weekSpanOf")
fun weekSpan(millis: Long, startWeek: Int = 1): Pair<Long, Long> = millis.weekSpan(startWeek)

@JvmName("monthSpanOf")
fun monthSpan(millis: Long, startDay: Int = 1): Pair<Long, Long> = millis.monthSpan(startDay)

@JvmName("yearSpanOf")
fun yearSpan(millis: Long, startMonth: Int = 1, startDay: Int = 1): Pair<Long, Long> =
    millis.yearSpan(startMonth, startDay)

/**
 * Mutates and returns the calendar passed in rather than a copy.
 */
@JvmName("monthZeroOf")
fun monthZero(calendar: Calendar, startDay: Int = 1): Calendar = calendar.monthZero(startDay)

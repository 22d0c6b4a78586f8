/*
 * Backs the 4x4 calendar widget's grid by turning one widget's stored settings and the shared bill
 * data into one day cell per position. onDataSetChanged reads the widget row, builds the month
 * table with CalendarUtil2 and sets the cell count. It then has getScheme attach expense and
 * income totals, heatmap levels, corner flags and repay markers to each current-month day.
 * getCount and getViewAt serve calendars and size, so they depend on onDataSetChanged having run.
 * The display switches and colours live in static fields of Basic4x4ItemView, which every item
 * view of the process shares.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.capital.CreditManager
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getDay
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.local
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.filterCapital
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.matchJsonValue
import com.drasatro.duck.util.ext.parseDebt
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarUtil2
import kotlin.math.ceil

class Basic4x4Factory(val context: Context, val intent: Intent?) :
    RemoteViewsService.RemoteViewsFactory {
    companion object {
        var WIDGET_ID = 0
    }

    /**
     * Assigned only in onDataSetChanged; getViewAt and getItemId index into it, so they rely on
     * that call having run first.
     */
    lateinit var calendars: List<Calendar>
    /**
     * Number of cells up to the last current-month day, rounded up to whole weeks; cells after it
     * are never requested.
     */
    var size: Int = 0
    val dataManager = StaticDataManager.getInstance()
    /**
     * Filled by putAll after each refresh, keyed by calendar.toString(); a later refresh replaces
     * entries with equal keys and adds new ones.
     */
    var calendarMap: MutableMap<String, Calendar> = mutableMapOf()
    var selectedCalendar = Calendar()
    /**
     * Falls back to 0 when the intent is null or carries no "widgetId" extra.
     */
    var widgetId: Int = intent?.getIntExtra("widgetId", 0) ?: 0
    var bookId = ""

    /**
     * color8 down to color4 paint heatmap levels 1 to 5 (below the split), color3 down to color1
     * paint levels 6 to 8; getScheme may overwrite all eight from the widget's textColor.
     */
    var color1 = Color.parseColor("#EFB255")
    var color2 = Color.parseColor("#F2C37A")
    var color3 = Color.parseColor("#F5D199")
    var color4 = Color.parseColor("#FFD54F")
    var color5 = Color.parseColor("#FFDD72")
    var color6 = Color.parseColor("#FFE695")
    var color7 = Color.parseColor("#FFEEB9")
    var color8 = Color.parseColor("#FFF7DC")

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        val widgetBean = WidgetDBHelper.query(widgetId)
        bookId = widgetBean.bookId
        // The stored data must hold a date, a '#', then the filter digits; arr[1] needs at least
        // one '#' to exist.
        val arr = widgetBean.data.split("#")
        val strDate = arr[0]
        val iFilter = arr[1]
        // Each digit present switches on one mode, so a filter of "13" turns on showIE and
        // showRepay but leaves showHeatmap false; these flags are static and reach every item
        // view.
        Basic4x4ItemView.showIE=iFilter.contains("1")
        Basic4x4ItemView.showHeatmap=iFilter.contains("2")
        Basic4x4ItemView.showRepay=iFilter.contains("3")
        TLog.e("logcat", "app4x4@ intent-date:${strDate}   widgetID:$widgetId filter:$iFilter")

        val startCalendar = Calendar().apply {
            year = strDate.getYear()
            month = strDate.getMonth()
            day = strDate.getDay()
        }
        // Today's date goes through the same calendar format string so that getYear, getMonth and
        // getDay parse it like the stored date.
        val endCalendar = Calendar().apply {
            var curTime = curTime()
            var strCurDate = curTime.formatTime(TimeUtils.getCalendarFormat())
            year = strCurDate.getYear()
            month = strCurDate.getMonth()
            day = strCurDate.getDay()
        }
        // The book's startDay falls back to 1 when the book cannot be found.
        calendars = CalendarUtil2.getMonthTable(
            startCalendar,
            endCalendar,
            2,
            BookDBHelper.queryByIdFilterDelete(widgetBean.bookId)?.startDay ?: 1
        )
        // Index of the last day that belongs to the current month
        var last = -1
        // Scans backwards so the first current-month hit is the latest day of the month in the
        // table.
        val iterator = calendars.listIterator(calendars.size)
        while (iterator.hasPrevious()) {
            if (iterator.previous().isCurrentMonth) {
                last = iterator.nextIndex()
                break
            }
        }
        // For example, last = 30 gives ceil(31 / 7.0) = 5 rows, so size = 35; if no cell is in the
        // current month, last stays -1 and size becomes 0.
        size = (ceil((last + 1) / 7.0) * 7).toInt()
        val calendarMap = getScheme(widgetBean, calendars, strDate)
        // Only the cell whose string equals the stored date is marked selected, creating its
        // scheme if needed; the other cells keep their schemes but lose the selected mark.
        calendarMap.forEach { (_, calendar) ->
            if (calendar.toString() == strDate) {
                selectedCalendar = calendar
                calendar.ifNullNewScheme.isSelected=true
            } else {
                calendar.scheme?.isSelected = false
            }
        }
        this.calendarMap.putAll(calendarMap)
        TLog.e("logcat", "app4x4@ onDataSetChanged-end : $size")
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.item_calendar)
    }

    override fun getCount(): Int {
        return size
    }

    override fun getViewAt(position: Int): RemoteViews {
        // position stays below size, which never exceeds calendars.size because it is rounded up
        // from an index inside the table to a multiple of 7.
        return Basic4x4ItemView(context, calendars[position], widgetId)
    }


    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the scheme's hash, so they change whenever a day's data changes; hasStableIds
        // returns false to match.
        return calendars[position].scheme?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun onDestroy() {

    }

    fun getScheme(
        widgetBean: WidgetBean,
        calendars: List<Calendar>,
        selectedDate: String
    ): Map<String, Calendar> {
        // The bill window runs from the start of the first table cell to the end of the last one,
        // both converted to UTC to compare with bill.createDate.
        val bookId = widgetBean.bookId
        val minDate = utc(dayMin(calendars[0].toString()))
        val maxDate = utc(dayMax(calendars[calendars.size - 1].toString()))
        TLog.e("logcat", "getScheme:$minDate-$maxDate")
        val result = HashMap<String, Calendar>()
        val textColor = widgetBean.textColor
        if (!textColor.isNullOrEmpty()) {
            // textColor is a comma list of at least four entries: entry 0 colours levels 1 to 5,
            // entry 2 colours levels 6 to 8, entry 3 becomes the heatmap text colour, and entry 1
            // is not read here.
            var arr = textColor.split(",")
            var color80 = arr[0].hex2Color()
            var color20 = arr[2].hex2Color()
            color8 = color80
            color7 = color80
            color6 = color80
            color5 = color80
            color4 = color80
            color3 = color20
            color2 = color20
            color1 = color20
            Basic4x4ItemView.heatmapTextColor = arr[3].hex2Color()
        }
        // Reset on every refresh so that a widget whose background changes away from one
        // containing "000000" drops the night flag.
        Basic4x4ItemView.isNight = false
        var backgroundColor = widgetBean.backgroundColor
        if (!backgroundColor.isNullOrEmpty()) {
            Basic4x4ItemView.isNight = backgroundColor.contains("000000")
        }
        val bills = dataManager.bills
        val list = arrayListOf<Bill>().apply {
            bills.forEach { bill ->
                if (bill.filterCapital() == true && bill.accountBookId == bookId) {
                    bill.createDate.let {
                        if (it in minDate..maxDate) {
                            add(bill)
                        }
                    }
                }
            }
        }
        val repayMap = calcRepay(dataManager.bookMap[bookId])
        TLog.e("logcat", "repayMap.size:${repayMap.map { it.key }.joinToString(",")}")
        val billMap =
            list.groupBy { (it.createDate.local()).substring(0, 8) }
        // Three 6 by 7 grids mirror the table, with row index / 7 and column index % 7, so the
        // table may hold at most 42 cells. filter marks cells that get heatmap styling (expense or
        // selected), filterIE marks unselected expense days, and filterI marks unselected income
        // days.
        val filter = Array(6) { BooleanArray(7) }
        val filterIE = Array(6) { BooleanArray(7) }
        val filterI = Array(6) { BooleanArray(7) }
        var days = mutableListOf<Double>()
        calendars.forEachIndexed { index, calendar ->
            if (calendar.isCurrentMonth) {
                val x = index % 7
                val y = index / 7
                var isSelected = calendar.toString() == selectedDate
                if (isSelected) {
                    filter[y][x] = true
                }
                val billList = billMap[calendar.toString()]
                // Clears the scheme left from an earlier refresh, so a day whose bills were
                // removed shows nothing.
                calendar.scheme = null
                if (billList.isNullOrEmpty()) {
                    filter[y][x] = isSelected
                    filterIE[y][x] = false
                    filterI[y][x] = false
                    calendar.setScheme(null)
                    result.remove(calendar.toString())
                } else {
                    var expense = 0.0
                    var income = 0.0
                    billList.forEach { bill ->
                        when (bill.attribute) {
                            1 -> {
                                expense = add(expense, bill.getRealAmount())
                            }
                            2 -> {
                                income = add(income, bill.amount)
                            }
                            3 -> {
                                calendar.ifNullNewScheme.apply {
                                    typeFlags = addFlags(typeFlags, 1 shl 4)
                                }.let {
                                    bill.childList?.let { childList ->
                                        if (childList.isNotEmpty()) {
                                            val childBill = childList[0]
                                            if (childBill.attribute == 1) {
                                                expense =
                                                    add(expense, childBill.getRealAmount())
                                            } else if (childBill.attribute == 2) {
                                                income = add(income, childBill.amount)
                                            }
                                        }
                                    }
                                    calendar.setScheme(it)
                                }
                            }

                            4 -> {
                                income = add(income, bill.refundIncomeAmount!!)
                                calendar.ifNullNewScheme.apply {
                                    typeFlags = addFlags(typeFlags, 1 shl 5)
                                }.let {
                                    calendar.setScheme(it)
                                }
                            }
                        }

                    }
                    // Reset before the checks below, because both grids may hold true from the
                    // empty-list branch of a previous pass only if the index repeats, which keeps
                    // each cell's value tied to this day alone.
                    filterIE[y][x] = false
                    filterI[y][x] = false
                    if (expense > 0) {
                        calendar.ifNullNewScheme.apply {
                            // Expense sets bits 0 and 1, while income sets only bit 1.
                            typeFlags = addFlags(typeFlags, 1 shl 0, 1 shl 1)
                            this.expense = expense
                        }.let {
                            calendar.setScheme(it)
                        }
                        // Only days with positive expense feed the percentile, so income-only days
                        // never shift the heatmap scale.
                        days.add(expense)
                        filter[y][x] = true
                        filterIE[y][x] = !isSelected
                    }
                    if (income > 0) {
                        calendar.ifNullNewScheme.apply {
                            typeFlags = addFlags(typeFlags, 1 shl 1)
                            this.income = income
                        }.let {
                            calendar.setScheme(it)
                        }
                        filterI[y][x] = !isSelected
                    }
                }

            }
        }
        // The 80th percentile of daily expenses splits the heatmap into a lower and an upper scale
        val splitExpense = if (days.size > 0) days.sorted()[(days.size * 0.8).toInt()] else 0.0
        // diff can only be used when expense exceeds splitExpense, which implies max >
        // splitExpense, so the upper-scale division never divides by zero.
        val max = if (days.size > 0) days.maxOrNull()!! else 0.0
        val diff = max - splitExpense
        calendars.forEachIndexed { index, calendar ->
            if (calendar.isCurrentMonth) {
                val x = index % 7
                val y = index / 7
                if (filter[y][x]) {
                    calendar.ifNullNewScheme.apply {
                        heatmapFlags = calcHeatmapRoundCorners(filter, x, y)
                        expenseFlags = calcIERoundCorners(filterIE, x, y)
                        // With splitExpense = 100, an expense of 30 gives rate 0.3 and level 2
                        // with color7. With max = 200, an expense of 150 gives (150 - 100) / 100 =
                        // 0.5 and level 7 with color2.
                        if (expense <= splitExpense) {
                            val rate = if (splitExpense > 0) expense / splitExpense else 0.0
                            if (rate <= 0.2) {
                                heatmapLevel = 1
                                heatmapColor = color8
                            } else if (rate <= 0.4) {
                                heatmapLevel = 2
                                heatmapColor = color7
                            } else if (rate <= 0.6) {
                                heatmapLevel = 3
                                heatmapColor = color6
                            } else if (rate <= 0.8) {
                                heatmapLevel = 4
                                heatmapColor = color5
                            } else {
                                heatmapLevel = 5
                                heatmapColor = color4
                            }
                        } else {
                            val rate = (expense - splitExpense) / diff
                            if (rate <= 0.33) {
                                heatmapLevel = 6
                                heatmapColor = color3
                            } else if (rate <= 0.67) {
                                heatmapLevel = 7
                                heatmapColor = color2
                            } else {
                                heatmapLevel = 8
                                heatmapColor = color1
                            }
                        }

                    }.let {
                        calendar.setScheme(it)
                    }
                }
                // Income corner flags are computed against the income grid alone, independently of
                // the heatmap grid.
                if (filterI[y][x]) {
                    calendar.ifNullNewScheme.apply {
                        incomeFlags = calcIERoundCorners(filterI, x, y)
                    }.let {
                        calendar.setScheme(it)
                    }
                }
                TLog.e("logcat", "calendar.toString():$calendar")
                // The repay map is looked up with the cell date followed by six zeros, or with the
                // bare cell date.
                if (repayMap["${calendar}000000"] != null || repayMap[calendar.toString()] != null) {
                    calendar.ifNullNewScheme.apply {
                        // Bit 2 marks a repay day. Type 5 and 6 keys are cut to eight characters,
                        // while type 2 keys come straight from the credit entry's repay dates, so
                        // both key forms are tried.
                        typeFlags = addFlags(typeFlags, 1 shl 2)
                    }.let {
                        calendar.setScheme(it)
                    }
                }
                // Every current-month cell enters the result, even when its scheme stayed null.
                result[calendar.toString()] = calendar
            }
        }
        return result
    }

    /**
     * Bits 0 to 3 mark the top-left, top-right, bottom-left and bottom-right corners that have no
     * filled neighbour on both adjoining sides; bits 4 and 6 mark an open left side, and bits 5
     * and 7 mark an open right side. For a top-row cell with only a right neighbour filled,
     * results 0, 2, 4 and 6 are set, and the other four stay 0.
     */
    fun calcHeatmapRoundCorners(arr: Array<BooleanArray>, x: Int, y: Int): Int {
        val results = IntArray(8)
        if ((y == 0 || !arr[y - 1][x]) && (x == 0 || !arr[y][x - 1])) {
            results[0] = 1 shl 0
        }
        if ((y == 0 || !arr[y - 1][x]) && (x == 6 || !arr[y][x + 1])) {
            results[1] = 1 shl 1
        }
        if ((y == 5 || !arr[y + 1][x]) && (x == 0 || !arr[y][x - 1])) {
            results[2] = 1 shl 2
        }
        if ((y == 5 || !arr[y + 1][x]) && (x == 6 || !arr[y][x + 1])) {
            results[3] = 1 shl 3
        }
        if (x == 0 || !arr[y][x - 1]) {
            results[4] = 1 shl 4
        }
        if (x == 6 || !arr[y][x + 1]) {
            results[5] = 1 shl 5
        }
        if (x == 0 || !arr[y][x - 1]) {
            results[6] = 1 shl 6
        }
        if (x == 6 || !arr[y][x + 1]) {
            results[7] = 1 shl 7
        }
        return addFlags(
            0, results[0], results[1], results[2], results[3],
            results[4], results[5], results[6], results[7]
        )
    }

    /**
     * Only horizontal neighbours matter: bit 0 is set when the left side is open and bit 1 when
     * the right side is open, so a run of consecutive days rounds only at its ends.
     */
    fun calcIERoundCorners(arr: Array<BooleanArray>, x: Int, y: Int): Int {
        return addFlags(
            0, if (x == 0 || !arr[y][x - 1]) 1 shl 0 else 0,
            if (x == 6 || !arr[y][x + 1]) 1 shl 1 else 0,
        )
    }

    /**
     * Builds a map from date key to the accounts due on that date, each with a Triple of the
     * account and two amounts; accounts sharing a key are appended to one list in order. Type 2
     * accounts need a repaymentDay in creditJson, and types 5 and 6 need a repayDate and a
     * negative theoryAmount. A null book yields an empty map.
     */
    fun calcRepay(book: Book?): Map<String, List<Triple<CapitalAccount, Double, Double>>> {
        val billRepayMap = linkedMapOf<String, MutableList<Triple<CapitalAccount, Double, Double>>>()
        var capitals = arrayListOf<CapitalAccount>()
        book?.getCapitalList()?.forEach {
            when (it.type) {
                //信用账户
                2 -> {
                    var creditJson = it.creditJson
                    if (creditJson != null) {
                        var repaymentDay = creditJson.matchJsonValue("repaymentDay")
                        if (!repaymentDay.isNullOrEmpty()) {
                            capitals.add(it)
                        }
                    }
                }
                //花呗、京东白条
                5, 6 -> {
                    var creditJson = it.creditJson
                    if (creditJson != null) {
                        var repayDate = creditJson.matchJsonValue("repayDate")
                        if (!repayDate.isNullOrEmpty() && it.theoryAmount < 0) {
                            capitals.add(it)
                        }
                    }
                }
            }
        }
        TLog.e("logcat","capitals-size:${capitals.joinToString { it.name  }}")
        capitals.forEach {
            when (it.type) {
                //信用还款
                2 -> CreditManager.getInstance().creditMap[it.localId]?.apply {
                    val curTime = curTime()
                    // Once the current time has passed lastRepayDate, the next due date
                    // curRepayDate is used; the Triple then carries the billed and unbilled
                    // amounts.
                    val key = if (curTime > lastRepayDate) curRepayDate else lastRepayDate
                    (billRepayMap[key] ?: arrayListOf()).apply {
                        add(Triple(it, billingAmount, unBillingAmount))
                    }.let {
                        billRepayMap[key] = it
                    }
                }
                //花呗、京东白条
                5, 6 -> {
                    var debt = it.parseDebt()
                    if (debt != null && debt.repayDate != null) {
                        // The key keeps only the first eight characters of repayDate, and the
                        // Triple carries theoryAmount with 0.0 as its second amount.
                        val key = debt.repayDate!!.substring(0, 8)
                        (billRepayMap[key] ?: arrayListOf()).apply {
                            add(Triple(it, it.theoryAmount, 0.0))
                        }.let {
                            billRepayMap[key] = it
                        }
                    }
                }
            }
        }
        return billRepayMap
    }
}

/*
 * Computes and stores budget data for an account book. Budgets live as a JSON array of Budget2 in
 * Book.budgetJson; Gson reads them, and saveBudget writes them back and then posts refresh events.
 * Per-period amounts and on/off flags are kept as sparse records keyed by period index, and each
 * record holds until the next record with a higher index; the save, zip, flat and getIndex*
 * helpers maintain and read that form. getIndex turns a budget's ct and the book's startDay into
 * the current period index, and getDateSpanByIndex turns any index back into start and end date
 * strings. getRemindAmount, getExpenseAmount and getBills filter StaticDataManager's in-memory
 * bills by that span, the amount methods replaying periods from getStartIndex, and the report
 * methods run this off the caller's thread and pass results to optional listeners.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Budget
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.Event
import com.drasatro.duck.event.UpdateBudgetEvent
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.TimeZoneUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.minZero
import com.drasatro.duck.util.monthCount
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.yearCount
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import kotlin.concurrent.thread
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps no mutable state of its own: each method reads or writes the Book and Budget2 objects
 * passed in, BookDBHelper, or StaticDataManager's shared bills and category map.
 */
object Budget2DataHelper {

    const val TAG = "Budget2DataHelper"

    /**
     * The anonymous TypeToken subclass carries the full generic type, so Gson builds Budget2
     * elements instead of untyped maps. When budgetJson is null the result is null, and callers
     * treat that as an empty list.
     */
    private fun getBudgetList(book: Book): MutableList<Budget2>? =
        book.budgetJson?.let { Gson().fromJson<MutableList<Budget2>>(it, object : TypeToken<MutableList<Budget2>>() {}.type) }

    /**
     * Returns null when the book is not found or has no budget JSON; otherwise returns the first
     * budget in list order whose et is empty, or null if none has.
     */
    fun getBudgeting(bookId: String): Budget2? {
        val book = BookDBHelper.queryById(bookId) ?: return null
        return getBudgetList(book)?.firstOrNull { it.et.isEmpty()}
    }

    /**
     * Reconciles the incoming budget with every stored entry whose et is empty, appends it when no
     * such entry exists, then writes the whole list back to the book. With del set, every empty-et
     * entry is dropped and the incoming budget is not added.
     */
    fun saveBudget(bookId: String, budget: Budget2, del: Boolean = false) {
        val book = BookDBHelper.queryById(bookId)
        TLog.e("Budget2DataHelper", "saveBudget-json:${book.budgetJson}")
        val budgetList = getBudgetList(book) ?: mutableListOf()
        TLog.e("Budget2DataHelper", "saveBudget-isEmpty:${budgetList.isNullOrEmpty()}-${budgetList.size}")
        TLog.e("Budget2DataHelper", "budgetList-size:${budgetList.size}")
        // Set once any stored entry with an empty et is met, whatever branch handles it; it stays
        // false only when there is no such entry, and then the budget is added as a new element.
        var isDel = false
        // 遍历副本，循环中会删除元素
        budgetList.toList().forEachIndexed { index, item ->
            if (item.et.isEmpty()) {
                // Deleting ignores the content of the incoming budget; only the removal of the
                // matched entries is saved.
                if (del) {
                    budgetList.remove(item)
                } else {
                    // An incoming budget whose et is still empty replaces the stored entry at the
                    // same position.
                    if (budget.et.isEmpty()) {
                        budgetList[index] = budget
                        TLog.e("Budget2DataHelper", "save:修改")
                    } else {
                        // When c.t is 0, the stored entry is dropped if TimeUtils.getTimeSpan over
                        // et and ct gives 1 or less; for other types it is dropped if getIndex
                        // reports period 0. A budget with null c fails the c?.t == 0 test, reaches
                        // getIndex, which returns 0 for null c, and so is removed.
                        val curIndex = if (budget.c?.t == 0) (TimeUtils.getTimeSpan(budget.et, budget.ct, TimeUtils.getStorageFormat(), 86400000).toInt() <= 1) else getIndex(budget, book.startDay) == 0
                        if (curIndex) {
                            budgetList.remove(item)
                            TLog.e("Budget2DataHelper", "save:删除")
                        } else {
                            budgetList[index] = budget
                            TLog.e("Budget2DataHelper", "save:完成")
                        }
                    }
                }
                isDel = true
            }
        }
        // Reached with isDel false only when the list held no empty-et entry, including when the
        // book had no JSON at all.
        if (!isDel) {
            TLog.e("Budget2DataHelper", "save:新建")
            budgetList.add(budget)
        }
        // The full list, including entries that were not touched, is serialised again and replaces
        // budgetJson.
        val json = Gson().toJson(budgetList)
        book.budgetJson = json
        BookDBHelper.markUpdateByBudget(book)
        TLog.e("Budget2DataHelper", "save-json:$json")
        // Both notifications are posted after markUpdateByBudget has been called, one through the
        // default EventBus and one through the app's own Event type.
        EventBus.getDefault().post(UpdateBudgetEvent())
        Event(Event.TYPE_REFRESH_BUDGET).post()
    }

    /**
     * 保存分组金额
     * @param isNewGroup 是否是新的分组（第一周期）
     * @param amount 金额
     * @param group 分组
     * @param index 当前周期
     */
    fun saveGroupAmount(isNewGroup: Boolean, amount: Double, group: Budget2.Group, index: Int) {
        // A new group overwrites its first record instead of adding one, so group.ar must already
        // hold at least one element, or the ar[0] access fails.
        if (isNewGroup) {
            group.ar[0].a = amount
            group.ar[0].i = index
        } else {
            // Every record whose i equals index gets the new amount. When none matches, a record
            // is appended, and zipAr then puts it in index order.
            var isNew = true
            group.ar.forEach {
                if (it.i == index) {
                    it.a = amount
                    isNew = false
                }
            }
            if (isNew) {
                group.ar.add(Budget2.AmountRecord(index, amount))
            }
        }
        // zipAr sorts and compacts in place. Example: ar [(0,100),(2,200)] saved with amount 100
        // at index 2 becomes [(0,100),(2,100)], then [(0,100)], since period 2 now repeats period
        // 0.
        zipAr(group.ar)
    }

    /**
     * 保存预算金额记录
     */
    fun saveCategoryAmount(isNew: Boolean, amount: Double?, budget: Budget2, index: Int) {
        // A null amount clears any records at this index and stores 0.0 there, so this period and
        // later ones read 0 until the next record. zipAr drops the new record again when the
        // previous kept value was already 0.0.
        if (amount == null) {
            budget.ar = budget.ar.filter { it.i != index }.toMutableList()
            budget.ar.add(Budget2.AmountRecord(index, 0.0))
        } else {
            // As in saveGroupAmount, the new-budget path writes budget.ar[0] directly and needs at
            // least one existing record.
            if (isNew) {
                budget.ar[0].apply {
                    this.a = amount
                    this.i = index
                }
            } else {
                var isNew = true
                budget.ar.forEach {
                    if (it.i == index) {
                        it.a = amount
                        isNew = false
                    }
                }
                if (isNew) {
                    budget.ar.add(Budget2.AmountRecord(index, amount))
                }
            }
        }

        zipAr(budget.ar)
    }

    /**
     * 保存周期开启状态记录
     */
    fun saveCategoryOpen(isNew: Boolean, open: Int, budget: Budget2, index: Int) {
        // Same scheme as saveCategoryAmount, for the on/off flags in budget.or; a new budget needs
        // or[0] to exist.
        if (isNew) {
            budget.or[0].apply {
                this.o = open
                this.i = index
            }
        } else {
            var isNew = true
            budget.or.forEach {
                if (it.i == index) {
                    it.o = open
                    isNew = false
                }
            }
            if (isNew) {
                budget.or.add(Budget2.OpenRecord(index, open))
            }
        }

        zipOr(budget.or)
    }

    /**
     * Compacts open records so that only changes of o remain: the list is sorted by i, and a
     * record is kept only when its o differs from the record just before it, kept or not. The list
     * object is cleared and refilled, so callers holding it see the result.
     */
    fun zipOr(or: MutableList<Budget2.OpenRecord>) {
        var lastValue: Int? = null
        val newArray = mutableListOf<Budget2.OpenRecord>()
        // Example: [(0,1),(1,1),(2,0),(3,0),(4,1)] becomes [(0,1),(2,0),(4,1)]; getIndexOpen
        // returns the same value for every index before and after. The first record is always kept
        // because lastValue starts as null.
        or.sortedBy { it.i }.forEachIndexed { index, item ->
            if (lastValue == null || lastValue != item.o) {
                newArray.add(item)
            }
            lastValue = item.o
        }
        or.clear()
        or.addAll(newArray)
    }

    /**
     * Same compaction for amount records. lastValue starts as null, and null never equals a
     * Double, so the lowest-index record always survives. Example: [(3,50),(0,50),(5,80)] sorts to
     * [(0,50),(3,50),(5,80)] and becomes [(0,50),(5,80)].
     */
    fun zipAr(ar: MutableList<Budget2.AmountRecord>) {
        var lastValue: Double? = null
        val newArray = mutableListOf<Budget2.AmountRecord>()
        ar.sortedBy { it.i }.forEachIndexed { index, item ->
            if (lastValue != item.a) {
                newArray.add(item)
            }
            lastValue = item.a
        }
        ar.clear()
        ar.addAll(newArray)
    }

    /**
     * Expands open records into one record per period from 0 to index, each carrying the most
     * recent o at or before that period, and 0 before the first record. Example: [(0,1),(3,0)]
     * with index 4 gives o values 1,1,1,0,0. Records above index are dropped, and a negative index
     * empties the list.
     */
    fun flatOr(or: MutableList<Budget2.OpenRecord>, index: Int) {
        var lastValue = 0
        val newArray = mutableListOf<Budget2.OpenRecord>()
        // firstOrNull means that when several records share an i, only the first in list order
        // counts.
        for (i in 0..index) {
            or.firstOrNull { it.i == i }?.let {
                lastValue = it.o
            }
            newArray.add(Budget2.OpenRecord(i, lastValue))
        }
        or.clear()
        or.addAll(newArray)
    }

    /**
     * Dense expansion of amount records, as flatOr does, with 0.0 before the first record.
     * Example: [(1,100)] with index 2 gives amounts 0.0, 100.0, 100.0.
     */
    fun flatAr(ar: MutableList<Budget2.AmountRecord>, index: Int) {
        var lastValue = 0.0
        val newArray = mutableListOf<Budget2.AmountRecord>()
        for (i in 0..index) {
            ar.firstOrNull { it.i == i }?.let {
                lastValue = it.a
            }
            newArray.add(Budget2.AmountRecord(i, lastValue))
        }
        ar.clear()
        ar.addAll(newArray)
    }

    /**
     * Reads the amount in force at index: the record with the largest i not above index. Example:
     * [(0,100),(3,250)] gives 100 for index 2 and 250 for index 5. Returns 0.0 for a null list or
     * when every record lies after index.
     */
    fun getIndexAmount(ar: MutableList<Budget2.AmountRecord>?, index: Int): Double {
        return ar?.filter { it.i <= index }.let {
            it?.maxByOrNull { it.i }?.a ?: 0.0
        }
    }

    /**
     * The open flag in force at index, read the same way as getIndexAmount; it is 0 when no record
     * is at or before index.
     */
    fun getIndexOpen(or: MutableList<Budget2.OpenRecord>, index: Int): Int {
        return or.filter { it.i <= index }.let {
            if (it.isEmpty()) 0 else it.maxByOrNull { it.i }?.o ?: 0
        }
    }

    /**
     * Returns 0 at once for type 0; a null budget or another type matches neither branch and also
     * yields 0. The result is never negative, because of the clamp below.
     */
    fun getIndex2(budget: Budget2?, startDay: Int): Int {
        if (budget?.c?.t == 0) {
            return 0
        }
        var curIndex = 0
        // Monthly: months elapsed since ct, converted to local time, plus one when ct's day lies
        // before startDay and today has reached startDay.
        if (budget?.c?.t == 1) {   // 按月
            /* 计算周期 */
            val cd = budget.ct
            val today = TimeUtils.getCurrentTime()
            val curYear = TimeUtils.getYear(today)
            val curMonth = TimeUtils.getMonth(today)
            val curDay = TimeUtils.getDay(today)
            val cdLocal = TimeZoneUtils.utcToLocal(cd)
            val year = TimeUtils.getYear(cdLocal)
            val month = TimeUtils.getMonth(cdLocal)
            val day = TimeUtils.getDay(cdLocal)
            // Example: ct local 2024-01-10, startDay 15, today 2024-03-20: (0*12)+(3-1)=2, and 11
            // <= 15 <= 20 adds one, giving 3.
            curIndex = (curYear - year) * 12 + (curMonth - month)
            if (day + 1 <= startDay && startDay <= curDay) {
                curIndex++
            }
            TLog.e("Budget2DataHelper", "----------> getIndex")
            TLog.e("Budget2DataHelper", "startDay:$startDay")
            TLog.e("Budget2DataHelper", "curYear:$curYear\tcurMonth:$curMonth\tcurDay:$curDay")
            TLog.e("Budget2DataHelper", "year:$year\tmonth:$month\tday:$day")
            TLog.e("Budget2DataHelper", "index:$curIndex")
            TLog.e("Budget2DataHelper", "----------> getIndex")
        } else if (budget?.c?.t == 2) { // 按年
            /* 计算周期 */
            val cd = budget.ct
            val today = TimeUtils.getCurrentTime()
            val curYear = TimeUtils.getYear(today)
            val curMonth = TimeUtils.getMonth(today)
            val curDay = TimeUtils.getDay(today)
            val cdLocal = TimeZoneUtils.utcToLocal(cd)
            val year = TimeUtils.getYear(cdLocal)
            val month = TimeUtils.getMonth(cdLocal)
            val day = TimeUtils.getDay(cdLocal)
            // Yearly: only the difference of years, with the same day-of-month test as the monthly
            // case; the month of ct and of today is not compared.
            curIndex = curYear - year
            if (day + 1 <= startDay && startDay <= curDay) {
                curIndex++
            }
            TLog.e("Budget2DataHelper", "----------> getIndex")
            TLog.e("Budget2DataHelper", "startDay:$startDay")
            TLog.e("Budget2DataHelper", "curYear:$curYear\tcurMonth:$curMonth\tcurDay:$curDay")
            TLog.e("Budget2DataHelper", "year:$year\tmonth:$month\tday:$day")
            TLog.e("Budget2DataHelper", "index:$curIndex")
            TLog.e("Budget2DataHelper", "----------> getIndex")
        }
        if (curIndex < 0) {
            curIndex = 0
        }
        TLog.e("Budget2DataHelper", "curIndex:$curIndex")
        return curIndex
    }

    /**
     * Current period index from the budget's ct and the book's startDay. It is 0 for a null
     * budget, a null c, type 0 or any type other than 1 or 2. ct is read by position, so it must
     * start with yyyyMMdd digits; the "01000000" suffix suggests a 14-digit yyyyMMddHHmmss string.
     */
    fun getIndex(budget: Budget2?, startDay: Int): Int {
        val bc = budget?.c ?: return 0
        var index = 0
        val cycleType = bc.t
        val cd = budget.ct
        /* 计算周期 */
        val today = curTime()
        // curDay is the day of ct, not of today; lastDay is the length of ct's month, worked out
        // from the first of that month.
        val curDay = cd.substring(6, 8).toInt()
        val lastDay = TimeUtils.getCalendar(cd.substring(0, 6) + "01000000").getActualMaximum(Calendar.DAY_OF_MONTH)
        // 本月最大天数小于设置的开始天数，则使用本月最大天数开始
        val month = if (startDay < lastDay) startDay else lastDay
        val cdLocal = cd.substring(0, 6) + lpad(month) + "000000"
        // targetLastDay and targetDay describe today: the length of the current month and the
        // current day.
        val targetLastDay = TimeUtils.getCalendar(today).getActualMaximum(Calendar.DAY_OF_MONTH)
        val targetDay = today.substring(6, 8).toInt()
        // 按月：算月差。按年：算年差
        when (cycleType) {
            1 -> { // 按月
                index = monthCount(today, cdLocal) // 月差
                // The decrement needs a positive index, so it never makes the index negative by
                // itself.
                if (curDay >= startDay && (targetDay < startDay && targetDay != targetLastDay) && index > 0) { // 特殊情况，当月差不满1月，开始天数是今年中的某天，跨月时进行自减1月
                    index--
                } else if (startDay > curDay && curDay != lastDay && (targetDay >= startDay || (targetDay == targetLastDay && startDay >= targetDay))) { // 特殊情况，当月差在2月及以上，开始天数是今年中的某天，跨月时进行加1月
                    // The targetLastDay clause treats a startDay past the end of today's month as
                    // reached on its last day. Example: startDay 31 and today April 30 gives
                    // targetDay 30 == targetLastDay 30 with 31 >= 30, so the increment applies if
                    // ct's day is below 31 and not its month's last.
                    index++
                }
            }
            2 -> {   // 按年
                // sr is used as the month that starts the yearly period, and startDay as the day
                // within it.
                val cycleStartMonth = bc.sr
                index = yearCount(today, cdLocal) // 年差
                val todayM = today.substring(4, 8)
                // cdM, todayM and cdLocalM are four-character MMdd keys, compared as strings; that
                // order matches calendar order when lpad gives two digits. Example: sr 3, startDay
                // 1 gives "0301", and today "0228" sorts before it.
                val cdM = lpad(cycleStartMonth) + lpad(startDay)
                val cdLocalM = cdLocal.substring(4, 8)
                // The decrement applies when a full year is counted but today's date has not yet
                // reached the start date, and ct's day is at or after startDay.
                if (index > 0 && todayM < cdM && curDay >= startDay) { // 特殊情况，当年差不满1年，开始天数是今年中的某天，跨年时进行自减1年
                    if (cdM == "0229" && todayM == "0228") {  // 特殊情况：如果设置了2.29开始，则2.28该月到下次闰年之前一直为1个周期

                    } else {
                        index--
                    }
                }
                // For a start of 02-29, today 02-28 skips both adjustments, so the yearCount value
                // is kept in years without a leap day.
                if (cdM == "0229" && todayM == "0228") {  // 特殊情况：如果设置了2.29开始，则2.28该月到下次闰年之前一直为1个周期

                } else if (cdLocalM < cdM && todayM >= cdM) { // 特殊情况，当年差不满1年，开始天数是下一年中的某天，跨年时进行加1年
                    index++
                }
            }
        }
        return index
    }

    /**
     * The body is the same, line for line, as the Budget2 overload; a change to the period rules
     * has to be made in both for them to agree.
     */
    fun getIndex(budget: Budget?, startDay: Int): Int {
        val bc = budget?.c ?: return 0
        var index = 0
        val cycleType = bc.t
        val cd = budget.ct
        /* 计算周期 */
        val today = curTime()
        val curDay = cd.substring(6, 8).toInt()
        val lastDay = TimeUtils.getCalendar(cd.substring(0, 6) + "01000000").getActualMaximum(Calendar.DAY_OF_MONTH)
        // 本月最大天数小于设置的开始天数，则使用本月最大天数开始
        val month = if (startDay < lastDay) startDay else lastDay
        val cdLocal = cd.substring(0, 6) + lpad(month) + "000000"
        val targetLastDay = TimeUtils.getCalendar(today).getActualMaximum(Calendar.DAY_OF_MONTH)
        val targetDay = today.substring(6, 8).toInt()
        // 按月：算月差。按年：算年差
        when (cycleType) {
            1 -> { // 按月
                index = monthCount(today, cdLocal) // 月差
                if (curDay >= startDay && (targetDay < startDay && targetDay != targetLastDay) && index > 0) { // 特殊情况，当月差不满1月，开始天数是今年中的某天，跨月时进行自减1月
                    index--
                } else if (startDay > curDay && curDay != lastDay && (targetDay >= startDay || (targetDay == targetLastDay && startDay >= targetDay))) { // 特殊情况，当月差在2月及以上，开始天数是今年中的某天，跨月时进行加1月
                    index++
                }
            }
            2 -> {   // 按年
                val cycleStartMonth = bc.sr
                index = yearCount(today, cdLocal) // 年差
                val todayM = today.substring(4, 8)
                val cdM = lpad(cycleStartMonth) + lpad(startDay)
                val cdLocalM = cdLocal.substring(4, 8)
                if (index > 0 && todayM < cdM && curDay >= startDay) { // 特殊情况，当年差不满1年，开始天数是今年中的某天，跨年时进行自减1年
                    if (cdM == "0229" && todayM == "0228") {  // 特殊情况：如果设置了2.29开始，则2.28该月到下次闰年之前一直为1个周期

                    } else {
                        index--
                    }
                }
                if (cdM == "0229" && todayM == "0228") {  // 特殊情况：如果设置了2.29开始，则2.28该月到下次闰年之前一直为1个周期

                } else if (cdLocalM < cdM && todayM >= cdM) { // 特殊情况，当年差不满1年，开始天数是下一年中的某天，跨年时进行加1年
                    index++
                }
            }
        }
        return index
    }

    fun getCategoryRemindAmount(group: Budget2.Group, budget: Budget2, curIndex: Int) {
        // TODO: 分类预算金额
        val openRecorder = budget.or
        val si = getStartIndex(openRecorder, curIndex)
        if (group.si > si) {

        } else {

        }
    }

    /**
     * Maps comma-separated ids to categories in their given order, skipping ids missing from
     * categoryMap, and keeps at most the first 9. Example: "a,x,b" with x unknown gives [a, b].
     */
    fun getCategories(ids: String): MutableList<Category> {
        val map = StaticDataManager.getInstance().categoryMap
        val cacheArray = ids.split(",").mapNotNull { idString -> map[idString] }.toMutableList()
        // subList returns a view on cacheArray, not a separate list.
        return cacheArray.subList(0, 9.coerceAtMost(cacheArray.size))
    }

    /**
     * Same lookup as getCategories without the 9-item cap.
     */
    fun getAllCategories(ids: String): MutableList<Category> {
        val map = StaticDataManager.getInstance().categoryMap
        return ids.split(",").mapNotNull { idString -> map[idString] }.toMutableList()
    }

    /**
     * Tells whether period index uses the groups' summed amounts rather than the budget's own
     * amount. It runs the same flag logic as getRemindAmount, so both must change together.
     */
    fun useCalc(budget: Budget2?, index: Int): Boolean {
        val startIndex = getStartIndex(budget?.or, index) // 可用的开始周期（有的过去串联去掉了）
        var useCalc = false
        // startIndex is never above index, because getStartIndex only moves back from its
        // argument, so the loop runs at least once.
        for (ci in startIndex..index) {
            val groups = budget?.g?.filter { it.show(ci) }  // 未过去周期的分组，去掉已过去周期的分组数据
            val calcAmount = if (groups == null) 0.0 else groups.sumOf { getIndexAmount(it.ar, ci) } // 计算金额
            val remindAmount = getIndexAmount(budget?.ar, ci) // 输入金额
            // Once on, the flag stays on until a period where the budget has its own record whose
            // amount exceeds the groups' sum. Example: groups sum 600 in each period, budget ar
            // [(0,500),(2,700)]: period 0 switches on, period 1 keeps it, period 2 switches off.
            if (useCalc) {  // 使用计算
                val remindAmount2 = budget?.ar?.firstOrNull { it.i == ci }?.a // 该周期输入金额（如果有单独编辑过）
                if (remindAmount2 != null && remindAmount2 > calcAmount) { // 如果单独编辑了预算金额（预算金额大于计算金额），则不使用计算金额
                    useCalc = false
                }
            } else {    // 不使用计算
                // With no groups calcAmount is 0.0, so an entered amount of 0.0, or no record at
                // all, turns the flag on.
                useCalc = calcAmount >= remindAmount
            }
        }
        return useCalc
    }

    /**
     * Returns (total budget, total carried-over balance) for period index by replaying every
     * period from startIndex. Carry-over is tracked per group in inBalanceMap, plus outBalance for
     * the part outside the groups. totalBudget and totalBalance are overwritten in each pass, so
     * only the last period's values are returned; earlier periods only feed the balances.
     */
    fun getRemindAmount(budget: Budget2?, index: Int, book: Book): Pair<Double, Double> {
        val startIndex = getStartIndex(budget?.or, index) // 可用的开始周期（有的过去串联去掉了）
        // 分组范围内的结转金额
        val inBalanceMap = mutableMapOf<String, Double>()
        // 总预算金额
        var totalBudget = 0.0
        // 总结转金额
        var totalBalance = 0.0
        // 判断总预算当前计算出来的是否使用计算金额
        var useCalc = false
        // 范围外的结转金额
        var outBalance = 0.0
        for (ci in startIndex..index) {
            val groups = budget?.g?.filter { it.show(ci) }  // 未过去周期的分组，去掉已过去周期的分组数据
            val calcAmount = if (groups == null) 0.0 else groups.sumOf { getIndexAmount(it.ar, ci) } // 计算金额
            // Groups are keyed by their Gson JSON, so two groups that serialise the same share one
            // map entry, and a group's carry-over follows it across periods only while its content
            // stays the same.
            val groupKey = groups?.map { Gson().toJson(it) } ?: mutableListOf()
            val groupMap = mutableMapOf<String, Double>()
            groups?.forEach {
                groupMap[Gson().toJson(it)] = getIndexAmount(it.ar, ci)
            }
            val remindAmount = getIndexAmount(budget?.ar, ci) // 输入金额

            if (useCalc) {  // 使用计算
                val remindAmount2 = budget?.ar?.firstOrNull { it.i == ci }?.a // 该周期输入金额（如果有单独编辑过）
                if (remindAmount2 != null && remindAmount2 > calcAmount) { // 如果单独编辑了预算金额（预算金额大于计算金额），则不使用计算金额
                    useCalc = false
                }
            } else {    // 不使用计算
                useCalc = calcAmount >= remindAmount
            }
            // Each period gets its own date span; bills are matched when createDate lies between
            // the utc forms of both ends, ends included.
            val (inStartDate, inEndDate) = getDateSpanByIndex(budget, book.startDay, ci)

            val billMap = mutableMapOf<String, MutableList<Bill>>()
            var otherMutableList: MutableList<Bill> = mutableListOf()
            val inStartDate2 = utc(inStartDate)
            val inEndDate2 = utc(inEndDate)
            groups?.forEach { g ->
                val categoryIds = g.l.split(",").flattenChildIds()
                // A group's bills are those of this book in the span whose category is one of the
                // group's ids or a direct child of one.
                val list = StaticDataManager.getInstance().bills.filter {
                    it.accountBookId == book.localId &&
                            it.createDate >= inStartDate2 &&
                            it.createDate <= inEndDate2 &&
                            it.categoryId.isNullOrEmpty().not() &&
                            it.categoryId in categoryIds
                }.toMutableList()
                billMap[Gson().toJson(g)] = list
            }
            // categoryIds is null when the budget or its g is null; then no outside bills are
            // gathered.
            val categoryIds = groups?.map { it.l.split(",") }?.flatten()
            // 本周期总预算金额
            val cycleAmount: Double
            if (useCalc) {
                cycleAmount = calcAmount
                // In calculated mode the outside part starts over at 0 each time, and
                // otherMutableList stays empty for this period.
                outBalance = 0.0
            } else {
                // 范围外的账单
                if (categoryIds != null) {
                    // Outside bills are those with a category that is neither a group id nor a
                    // child of one; bills with a null or empty categoryId fall in neither set.
                    val collectionIds = categoryIds.flattenChildIds()
                    otherMutableList = StaticDataManager.getInstance().bills.filter {
                        it.accountBookId == book.localId &&
                                it.createDate >= inStartDate2 &&
                                it.createDate <= inEndDate2 &&
                                it.categoryId.isNullOrEmpty().not() &&
                                it.categoryId !in collectionIds
                    }.toMutableList()
                }
                // Manual mode budgets the whole period with the entered amount; the outside part
                // is derived from what exceeds the groups' sum.
                cycleAmount = remindAmount
            }
            // 分组范围内的消费
            val groupExpenseMap = mutableMapOf<String, Double>()
            groupKey.forEach {
                groupExpenseMap[it] = billMap[it]?.sumOf { b -> b.realAmount } ?: 0.0
            }
            // 范围外的消费
            val otherAmount = otherMutableList.sumOf { it.realAmount }
            // 分组范围内的预算金额（分组金额 + 结转金额）
            val groupBudgetMap = mutableMapOf<String, Double>()
            groupKey.forEach {
                groupBudgetMap[it] = add(groupMap[it] ?: 0.0, inBalanceMap[it] ?: 0.0)
            }
            // 范围外的预算金额
            val outBudget = add(minZero(sub(cycleAmount, calcAmount)), outBalance)
            // The period total is the sum of each group's amount plus its carry-over, plus the
            // outside budget; totalBalance sums only the carry-overs.
            totalBudget = add(groupKey.sumOf { groupBudgetMap[it] ?: 0.0 }, outBudget)
            totalBalance = add(groupKey.sumOf { inBalanceMap[it] ?: 0.0 }, outBalance)
            // 下周期范围内的结转金额
            groupKey.forEach {
                // Each group's carry-over into the next period comes from its budget minus its
                // spending in this period; the outside carry-over is worked out the same way on
                // the line below.
                inBalanceMap[it] = minZero(sub(groupBudgetMap[it] ?: 0.0, groupExpenseMap[it] ?: 0.0))
            }
            // 下周期范围外的结转金额
            outBalance = minZero(sub(outBudget, otherAmount))

            TLog.e("logcat", "====> ------------- 周期$ci --------------")
            TLog.e("logcat", "====> 是否使用计算金额：$useCalc")
            TLog.e("logcat", "====> 计算金额：$calcAmount")
            TLog.e("logcat", "====> 输入金额：$remindAmount")
            TLog.e("logcat", "====> -----------")
            TLog.e("logcat", "====> 之内账单：${billMap.size}")
            TLog.e("logcat", "====> 之内消费：$groupExpenseMap")
            TLog.e("logcat", "====> 之内预算金额：$groupBudgetMap")
            TLog.e("logcat", "====> 之内结转：$inBalanceMap")
            TLog.e("logcat", "====> -----------")
            TLog.e("logcat", "====> 之外账单：${otherMutableList.size}")
            TLog.e("logcat", "====> 之外消费：$otherAmount")
            TLog.e("logcat", "====> 之外预算金额：$outBudget")
            TLog.e("logcat", "====> 之外结转：$outBalance")
            TLog.e("logcat", "====> -----------")
            TLog.e("logcat", "====> 总预算金额：$totalBudget")
            TLog.e("logcat", "====> 总结转金额：$totalBalance")
        }
        return Pair(totalBudget, totalBalance)
    }

    /**
     * Returns (entered amount plus carry-in, carry-in) for one group at period index. Periods
     * before startIndex only track the entered amount; balances start at the later of
     * getStartIndex and group.si.
     */
    fun getRemindAmount(group: Budget2.Group, budget: Budget2?, index: Int, book: Book): Pair<Double, Double> {
        var startIndex = getStartIndex(budget?.or, index) // 可用的开始周期（有的过去串联去掉了）
        // group.si can push the start later than the open records allow, but never earlier.
        if (group.si > startIndex) { // 分组周期可能大于开始周期，若大于则使用分组周期开始
            startIndex = group.si
        }
        // 输入金额
        val remindAmounts = group.ar.filter { it.i <= index }.sortedByDescending { it.i }
        // 逐周期计算
        var totalAmount = 0.0
        // With index below startIndex, curAmount is never set, so the method returns (0.0, 0.0); a
        // negative index skips the loop and also returns (0.0, 0.0).
        var balance = 0.0
        if (index >= 0) {
            // 下周期结转金额
            var nextBalance = 0.0
            // 当前预算金额
            var curAmount = 0.0
            // Running from 0 lets totalAmount pick up records made before startIndex, so it equals
            // the amount in force at each period, as getIndexAmount would give.
            for (ci in 0..index) { // 从0开始顺序累计
                // 逐步获取输入金额，直到当前周期
                remindAmounts.forEach { (i, a) ->
                    if (ci == i) {
                        totalAmount = a
                    }
                }
                // Spending uses getExpenseAmount for the group, which counts only bills with
                // attribute 1.
                if (ci >= startIndex) {
                    // 计算账单
                    val expenseAmount = getExpenseAmount(group, budget, ci, book).first
                    // curAmount is this period's entered amount plus what the previous counted
                    // period passed on.
                    curAmount = add(totalAmount, nextBalance)
                    // 剩余金额
                    val balance2 = sub(curAmount, expenseAmount)
                    val balance3 = minZero(sub(curAmount, expenseAmount))
                    TLog.e("Budget2DataHelper","--> -------------- 周期$ci --------------")
                    TLog.e("Budget2DataHelper","--> 消费金额：$expenseAmount")
                    TLog.e("Budget2DataHelper","--> 当前预算金额：$curAmount")
                    TLog.e("Budget2DataHelper","--> 剩余金额：$balance2")
                    TLog.e("Budget2DataHelper","--> 下周期结转金额：$balance3")
                    // balance keeps the carry-in of the current period, and nextBalance becomes
                    // the clamped remainder handed to the next period.
                    balance = nextBalance
                    nextBalance = balance3
                }
                // At the target period the first element is replaced by curAmount, so the caller
                // receives amount plus carry-in, not the bare entered amount.
                if (ci == index) {
                    totalAmount = curAmount
                    break
                }
            }
        }
        return Pair(totalAmount, balance)
    }

    /**
     * Finds the earliest period whose amounts still carry into curIndex: it walks open records at
     * or below curIndex from newest to oldest and moves back to each non-zero record until it
     * meets a record with o == 0. A null list returns curIndex.
     */
    fun getStartIndex(or: MutableList<Budget2.OpenRecord>?, curIndex: Int): Int {
        if (or == null) {
            return curIndex
        }
        // Example: or [(0,1),(2,0),(3,1)], curIndex 5 → (3,1) moves the start to 3, then (2,0)
        // stops the walk, giving 3. With [(0,1)] and curIndex 4 the result is 0.
        var startIndex = curIndex // 结转不使用的情况下，开始周期等于当前周期
        val sortedOr = or.filter { it.i <= curIndex }.sortedByDescending { it.i }
        sortedOr.forEach {
            // Any value other than 0 counts as on; a 0 record at curIndex itself returns curIndex.
            if (it.o == 0) { // 遇到不结转的周期即停止
                return startIndex
            }
            startIndex = it.i // 已结转的周期，开始周期前移
        }
        return startIndex
    }

    /**
     * Returns (total realAmount, bill count) for the group in period index, counting only this
     * book's bills with attribute 1 whose category is a group id or a direct child of one.
     */
    fun getExpenseAmount(group: Budget2.Group, budget: Budget2?, index: Int, book: Book): Pair<Double, Int> {
        // 消费金额
        val (inStartDate, inEndDate) = getDateSpanByIndex(budget, book.startDay, index)
        val inStartDate2 = utc(inStartDate)
        val inEndDate2 = utc(inEndDate)
        // The id list comes from a split on commas, so an empty l gives a single empty id, and no
        // bill matches it because empty categoryIds are excluded.
        val groupCollectionIds = group.l.split(",").flattenChildIds()
        val list = mutableListOf<List<Bill>>()
        groupCollectionIds.forEach { id ->
        // 分组范围内计算的消费（有效账单）
            val array = StaticDataManager.getInstance().bills.filter {
                it.accountBookId == book.localId && it.createDate >= inStartDate2 && it.createDate <= inEndDate2 &&
                it.attribute == 1 &&
                it.categoryId.isNullOrEmpty().not() &&
                id == it.categoryId
            }.toMutableList()
            list += array
        }
        val bills = list.flatten()
        val categoryExpenseAmount = bills.sumOf { it.realAmount }

        return Pair(categoryExpenseAmount, bills.size)
    }

    /**
     * 返回结果包括自身
     */
    fun List<String>.flattenChildIds(): List<String> = toMutableList().apply {
        // Iterating a copy lets the loop append to the receiver list without
        // concurrent-modification errors, and keeps expansion to one level: children of children
        // are not added. Example: ["a","b"] where a has children c and d gives ["a","b","c","d"].
        ArrayList(this).forEach { id ->
            StaticDataManager.getInstance().categoryMap[id]?.childList?.forEach {
                add(it.localId)
            }
        }
    }

    /**
     * Counts all of the book's bills with attribute 1 in the period, whatever their category, and
     * returns (total realAmount, count).
     */
    fun getExpenseAmount(budget: Budget2?, index: Int, book: Book): Pair<Double, Int> {
        // 消费金额
        val (inStartDate, inEndDate) = getDateSpanByIndex(budget, book.startDay, index)
        val inStartDate2 = utc(inStartDate)
        val inEndDate2 = utc(inEndDate)

        // 范围内的消费
        val bills = StaticDataManager.getInstance().bills.filter {
            it.accountBookId == book.localId && it.createDate >= inStartDate2 && it.createDate <= inEndDate2
                    && it.attribute == 1
        }.toMutableList()
        val categoryExpenseAmount = bills.map { it.realAmount }.sum()

        return Pair(categoryExpenseAmount, bills.size)
    }

    /**
     * Returns [start, end] in TimeUtils' storage format for period index; the default is the
     * current period. For a null budget, null c or an unknown type both entries stay empty
     * strings.
     */
    fun getDateSpanByIndex(budget: Budget2?, startDay: Int, index: Int = getIndex(budget, startDay)): Array<String> {
        var ds = arrayOf("", "")
        val bc = budget?.c
        // offset is how many periods index lies from today's period, so index == getIndex(...)
        // describes the period containing today.
        val offset = -getIndex(budget, startDay) + index
        when (bc?.t) {
            0 -> {
                // Reached only when c.t is 0, which requires budget and c to be non-null. The span
                // runs from the start of ct's local day up to now, whatever the index.
                val cdLocal = TimeZoneUtils.utcToLocal(budget!!.ct)
                ds[0 ] = cdLocal.substring(0, 8) + "000000" // 最小为创建时间
                ds[1] = TimeUtils.getCurrentTime() // 最大为当前时间
            }
            // Monthly example: startDay 15, today 2024-03-10, offset -1: Feb 10, then back one
            // month because 10 < 15 gives Jan 10; start 2024-01-15 00:00:00, end 2024-02-14
            // 23:59:59.
            1 -> {  // 按月
                val cd = Calendar.getInstance()
                val day = cd.get(Calendar.DAY_OF_MONTH)
                cd.add(Calendar.MONTH, offset) // 获取当前月份的前/后 offset 个月
                // A day before startDay means today still belongs to the period that began last
                // month.
                if (day < startDay) {
                    cd.add(Calendar.MONTH, -1) // 获取上一个月
                }
                var lastDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)
                // Clamping keeps a startDay of 29–31 inside shorter months, for example the 29th
                // in February 2024 for startDay 31.
                cd.set(Calendar.DAY_OF_MONTH, if (startDay > lastDay) lastDay else startDay) // 最大天数不超过该月份的最大天数
                cd.set(Calendar.HOUR_OF_DAY, 0)
                cd.set(Calendar.MINUTE, 0)
                cd.set(Calendar.SECOND, 0)
                ds[0] = TimeUtils.getStorageFormat().format(cd.time)
                // The day is set to 1 before moving a month forward, so a day such as 31 cannot
                // roll into the month after next.
                cd.set(Calendar.DAY_OF_MONTH, 1)
                cd.add(Calendar.MONTH, 1) // 获取下个月
                lastDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)
                // The end is the day before the next start. With startDay 1 the day becomes 0,
                // which lenient Calendar resolves to the last day of the previous month: a March
                // 2024 start ends 2024-03-31 23:59:59. With startDay 31 and a 29-day next month
                // the end is the 28th, one day before the clamped 29th start.
                cd.set(Calendar.DAY_OF_MONTH, if (startDay > lastDay) lastDay - 1 else startDay - 1) // 最大天数不超过该月份的最大天数
                cd.set(Calendar.HOUR_OF_DAY, 23)
                cd.set(Calendar.MINUTE, 59)
                cd.set(Calendar.SECOND, 59)
                ds[1] = TimeUtils.getStorageFormat().format(cd.time)
            }
            // Yearly: same scheme on the year, with the period starting on day startDay of month
            // sr.
            2 -> {  // 按年
                val startMonth = bc!!.sr
                val cd = Calendar.getInstance()
                val day = cd.get(Calendar.DAY_OF_MONTH)
                val month = cd.get(Calendar.MONTH) + 1
                cd.add(Calendar.YEAR, offset) // 获取当前年份的前/后 offset 年
                // Today is still in last year's period when it falls before the start month, or in
                // the start month before startDay.
                if (month < startMonth || (month == startMonth && day < startDay)) {
                    cd.add(Calendar.YEAR, -1) // 获取上一年
                }

                // Calendar months count from 0, hence startMonth - 1.
                cd.set(Calendar.MONTH, startMonth - 1) // 设置 startMonth
                var lastDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)
                cd.set(Calendar.DAY_OF_MONTH, if (startDay > lastDay) lastDay else startDay) // 最大天数不超过该月份的最大天数
                cd.set(Calendar.HOUR_OF_DAY, 0)
                cd.set(Calendar.MINUTE, 0)
                cd.set(Calendar.SECOND, 0)
                ds[0] = TimeUtils.getStorageFormat().format(cd.time)

                cd.set(Calendar.DAY_OF_MONTH, 1)
                cd.add(Calendar.YEAR, 1) // 获取下一年
                lastDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)
                // Example: sr 1, startDay 1 with a start of 2024-01-01: the end becomes
                // 2025-01-00, resolved to 2024-12-31 23:59:59.
                cd.set(Calendar.DAY_OF_MONTH, if (startDay > lastDay) lastDay - 1 else startDay - 1) // 最大天数不超过该月份的最大天数
                cd.set(Calendar.HOUR_OF_DAY, 23)
                cd.set(Calendar.MINUTE, 59)
                cd.set(Calendar.SECOND, 59)
                ds[1] = TimeUtils.getStorageFormat().format(cd.time)
            }
        }
        return ds
    }

    /**
     * Reports to the listener, on the caller's thread, how many groups shown at index are
     * overspent and the sum of their negative differences. The value is null only when budget or g
     * is null.
     */
    fun getPartGroupOverspend(budget: Budget2?, book: Book, index: Int, groupOverspendListener: ((overspend: Pair<Int, Double>?) -> Unit)? = null) {
        // 分组总额
        val groupData = budget?.g?.filter { it.show(index) }?.map {
            val expenseAmount = getExpenseAmount(it, budget, index, book)
            val (totalAmount, balance) = getRemindAmount(it, budget, index, book)
            val categories = getCategories(it.l)
            Triple(Pair(it, expenseAmount), Pair(totalAmount, balance), categories)
        }

        var overspend: Pair<Int, Double>? = null
        // Each group's difference is sub(total budget with carry-in, spending). Only negative
        // results are counted, so a budget with groups but none overspent reports (0, 0.0).
        groupData?.map { sub(it.second.first, it.first.second.first) }?.filter { it < 0 }?.let {
            var sum = 0.0
            it.forEach { sum += it }
            overspend = Pair(it.size, sum)
        }

        // The listener is optional; with no listener the work is still done and only discarded.
        groupOverspendListener?.invoke(overspend)
    }

    /**
     * Builds all figures for one period and hands them to the listeners in this order: date span,
     * anchor, group overspend, totals, days, averages, progress, groups, end. With isThread the
     * block runs on a new, already started thread that is returned, and every listener is called
     * on that thread; otherwise it runs inline and null is returned.
     */
    fun getBudgetReportData(
        budget: Budget2?,
        book: Book,
        index: Int,
        isThread: Boolean = true,
        groupsListener: ((list: List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>) -> Unit)? = null,
        groupOverspendListener: ((overspend: Pair<Int, Double>?) -> Unit)? = null,
        anchorListener: ((Triple<String, String, Int>) -> Unit)? = null,
        totalListener: ((Triple<Double, Double, Double>) -> Unit)? = null,
        progressListener: ((Triple<Double, Double, Double>) -> Unit)? = null,
        remindDateListener: ((Triple<Int, Int, String>) -> Unit)? = null,
        aveDataListener: ((Triple<Double, Double, Boolean>) -> Unit)? = null,
        dateSpanListener: ((Array<String>) -> Unit)? = null,
        endListener: (() -> Unit)? = null
    ): Thread? {
        TLog.e("Budget2DataHelper", "getBudgetReportData")
        // Totals come from getRemindAmount, and spending from getBills, which keeps to the groups'
        // categories in calculated mode. Day counts add 1 to TimeUtils.getTimeSpan results. The
        // average per remaining day uses the remaining amount passed through minZero, and the
        // third aveData value flags a negative remainder. Progress is spending over budget, or 0.0
        // when the budget is not positive.
        val block: () -> Unit = {
            val dateSpan = getDateSpanByIndex(budget, book.startDay, index)
            dateSpanListener?.invoke(dateSpan)
            anchorListener?.invoke(Triple(dateSpan[0], dateSpan[1], index))
            getPartGroupOverspend(budget, book, index, groupOverspendListener)
            // 总预算金额、结转金额、消费金额
            val (totalBudget, totalBalance) = getRemindAmount(budget, index, book)
            val expenseAmount = getBills(budget, index, book).sumOf { it.realAmount }
            val remainAmount = sub(totalBudget, expenseAmount)
            totalListener?.invoke(Triple(totalBudget, expenseAmount, totalBalance))
            // 周期总天数与剩余天数
            val totalDays = TimeUtils.getTimeSpan(dateSpan[1], dateSpan[0], TimeUtils.getStorageFormat(), 86400000).toInt() + 1
            val remindDays = TimeUtils.getTimeSpan(dateSpan[1], TimeUtils.getCurrentTime(), TimeUtils.getStorageFormat(), 86400000).toInt() + 1
            remindDateListener?.invoke(Triple(remindDays, totalDays, dateSpan[1]))
            aveDataListener?.invoke(Triple(
                if (remindDays > 0) minZero(remainAmount) / remindDays else 0.0,
                if (totalDays > 0) expenseAmount / totalDays else 0.0,
                remainAmount < 0))
            progressListener?.invoke(Triple(totalBudget, expenseAmount, if (totalBudget > 0) expenseAmount / totalBudget else 0.0))
            groupsListener?.invoke(budget?.g?.filter { it.show(index) }?.map {
                // Each group yields ((group, (spending, bill count)), (amount plus carry-in,
                // carry-in), up to 9 categories), the same shape getPartGroupOverspend builds.
                Triple(Pair(it, getExpenseAmount(it, budget, index, book)), getRemindAmount(it, budget, index, book), getCategories(it.l))
            } ?: emptyList())
            endListener?.invoke()
        }
        TLog.e("Budget2DataHelper", "getBudgetReportData isThread:$isThread")
        // kotlin.concurrent.thread starts the thread at once; the caller can join it or ignore it.
        if (isThread) {
            return thread {
                block()
            }
        }
        // Inline mode returns only after every listener, including endListener, has run.
        block()
        return null
    }

    /**
     * The same computation as getBudgetReportData's block, without endListener, run in a coroutine
     * with no handle returned, so callers cannot wait for it or cancel it.
     */
    fun getBudgetData(
            budget: Budget2?,
            book: Book,
            index: Int,
            groupsListener: ((list: List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>) -> Unit)? = null,
            groupOverspendListener: ((overspend: Pair<Int, Double>?) -> Unit)? = null,
            anchorListener: ((Triple<String, String, Int>) -> Unit)? = null,
            totalListener: ((Triple<Double, Double, Double>) -> Unit)? = null,
            progressListener: ((Triple<Double, Double, Double>) -> Unit)? = null,
            remindDateListener: ((Triple<Int, Int, String>) -> Unit)? = null,
            aveDataListener: ((Triple<Double, Double, Boolean>) -> Unit)? = null,
            dateSpanListener: ((Array<String>) -> Unit)? = null) {
        // GlobalScope.launch with no context runs on Dispatchers.Default, so the listeners are
        // called on a background thread.
        GlobalScope.launch {
            val dateSpan = getDateSpanByIndex(budget, book.startDay, index)
            dateSpanListener?.invoke(dateSpan)
            anchorListener?.invoke(Triple(dateSpan[0], dateSpan[1], index))
            getPartGroupOverspend(budget, book, index, groupOverspendListener)
            // 总预算金额、结转金额、消费金额
            val (totalBudget, totalBalance) = getRemindAmount(budget, index, book)
            val expenseAmount = getBills(budget, index, book).sumOf { it.realAmount }
            val remainAmount = sub(totalBudget, expenseAmount)
            totalListener?.invoke(Triple(totalBudget, expenseAmount, totalBalance))
            // 周期总天数与剩余天数
            val totalDays = TimeUtils.getTimeSpan(dateSpan[1], dateSpan[0], TimeUtils.getStorageFormat(), 86400000).toInt() + 1
            val remindDays = TimeUtils.getTimeSpan(dateSpan[1], TimeUtils.getCurrentTime(), TimeUtils.getStorageFormat(), 86400000).toInt() + 1
            remindDateListener?.invoke(Triple(remindDays, totalDays, dateSpan[1]))
            aveDataListener?.invoke(Triple(
                if (remindDays > 0) minZero(remainAmount) / remindDays else 0.0,
                if (totalDays > 0) expenseAmount / totalDays else 0.0,
                remainAmount < 0))
            progressListener?.invoke(Triple(totalBudget, expenseAmount, if (totalBudget > 0) expenseAmount / totalBudget else 0.0))
            groupsListener?.invoke(budget?.g?.filter { it.show(index) }?.map {
                Triple(Pair(it, getExpenseAmount(it, budget, index, book)), getRemindAmount(it, budget, index, book), getCategories(it.l))
            } ?: emptyList())
        }
    }

    /**
     * Bills for period index: in calculated mode, unless allBudget is set, those in the shown
     * groups' categories and their direct children, with any attribute and unsorted. Otherwise all
     * of the book's attribute-1 bills in the span, largest realAmount first.
     */
    fun getBills(budget: Budget2?, index: Int, book: Book, allBudget: Boolean = false): MutableList<Bill> {
        val (startDate, endDate) = getDateSpanByIndex(budget, book.startDay, index)
        val useCalc = useCalc(budget, index)
        TLog.e("testAllAmount", "useCalc:$useCalc--allBudget:$allBudget")
        val groups = budget?.g?.filter { it.show(index) }
        // categoryIds is non-null only in calculated mode and when the budget has groups.
        val categoryIds: List<String>? = if (useCalc && !allBudget) groups?.map { it.l.split(",") }?.flatten().also {
            TLog.e("testAllAmount", "category-ids:$it")
        } else null

        val startDate2 = utc(startDate)
        val endDate2 = utc(endDate)

        // useCalc can be on with no groups when the entered amount is 0.0; categoryIds is then
        // null and the result is an empty list.
        return if (useCalc && !allBudget) {
            if (categoryIds == null) mutableListOf() else {
                val collectionIds = categoryIds.flattenChildIds()
                StaticDataManager.getInstance().bills.filter {
                    it.accountBookId == book.localId && it.createDate >=  startDate2 && it.createDate <= endDate2 &&
                            it.categoryId.isNullOrEmpty().not() &&
                            it.categoryId in collectionIds
                }.toMutableList()
            }
        } else {
            StaticDataManager.getInstance().bills.filter {
                it.accountBookId == book.localId && it.createDate >= startDate2 && it.createDate <= endDate2
                        && it.attribute == 1
            }.sortedByDescending { it.realAmount }.toMutableList()
        }
    }

    /**
     * General bill query for a book and a [start, end] span; dateSpan needs at least two entries,
     * and both ends are converted with utc.
     */
    fun getBills(bookId: String, dateSpan: Array<String>, categoryIds: String? = null, sortByAmount: Boolean = false, attr: Int? = null): MutableList<Bill> {
        val startDate = dateSpan[0]
        val endDate = dateSpan[1]
        val startDate2 = utc(startDate)
        val endDate2 = utc(endDate)
        // A null categoryIds matches any bill. Otherwise the string is split for each bill, bills
        // with a null categoryId are excluded, and child categories are not added. A null attr
        // matches any attribute.
        return StaticDataManager.getInstance().bills.filter {
            it.accountBookId == bookId && it.createDate >= startDate2 && it.createDate <= endDate2
                    && (categoryIds == null || it.categoryId?.let { it1 -> categoryIds.split(",").contains(it1) } ?: false)
                    && (attr == null || it.attribute == attr)
        }.let {
            // sortByAmount orders by realAmount, largest first; otherwise the order of
            // StaticDataManager's bills list is kept.
            if (sortByAmount) it.sortedWith(compareByDescending { b -> b.realAmount }).toMutableList() else it.toMutableList()
        }
    }
}

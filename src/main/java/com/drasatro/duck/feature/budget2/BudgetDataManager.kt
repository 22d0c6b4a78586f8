/*
 * Keeps each account book's budget figures in memory. For a book it loads the budget, finds the
 * index of the period that contains now, and keeps the book's qualifying expense bills from the
 * first period's start up to the end of today. It then splits those bills and amounts by period
 * index and builds a summary of what can still be spent now. reload(bookId) drives the work: it
 * reads the book and budget, then in a background coroutine, under a lock on this manager, fills
 * bills and curIndexMap and calls reloadTotal or reloadGroup. Each of those fills the date-span,
 * bill, amount and group maps and ends in reloadCurData. All maps are keyed by the book's localId.
 */
package com.drasatro.duck.feature.budget2

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.budget2.category.BudgetGroupBean
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.minZero
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.string
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.aveCurStr
import com.drasatro.duck.util.ext.allIds
import com.drasatro.duck.util.ext.post as postEvent

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton: the private constructor means getInstance is the only way to obtain it,
 * so every caller shares the same maps.
 */
class BudgetDataManager private constructor() {

    companion object{
        const val TAG = "BudgetDataManager"

        @Volatile
        private var instance: BudgetDataManager? = null

        fun getInstance(): BudgetDataManager {
            return instance ?: synchronized(this) {
                instance ?: BudgetDataManager().also { instance = it }
            }
        }
    }

    /**
     * Per book, the bills kept by reload's filter, covering period 0 up to the end of today.
     * getBillsIndexMap and getGroupBillsIndexMap split these by period.
     */
    var bills:MutableMap<String, List<Bill>> = mutableMapOf()

    /**
     * Per book, period index mapped to that period's (start, end) pair, as built by
     * getDateSpanIndexMap for the current index.
     */
    var dateSpanIndexMap:MutableMap<String, Map<Int, Pair<String, String>>> = mutableMapOf()

    /**
     * The two halves of getBillsIndexMap's result are stored as given: first in billsIndexMap,
     * second in excludeBillsIndexMap. reloadCurData reads only the first, for the current index.
     */
    var billsIndexMap:MutableMap<String,Map<Int,List<Bill>>> = mutableMapOf()
    var excludeBillsIndexMap:MutableMap<String,Map<Int,List<Bill>>> = mutableMapOf()

    /**
     * Per book and period index, three amounts that the logs label budget amount, carry-over
     * amount and expense amount. reloadCurData takes first minus third as the remaining budget.
     */
    var amountIndexMap:MutableMap<String,Map<Int,Triple<Double,Double,Double>>> = mutableMapOf()

    /**
     * Per book, the summary for the current period. reloadCurData replaces it on each run and
     * removes it when the budget's type has no summary.
     */
    var curIndexDataMap:MutableMap<String, CurIndexDataBean> = mutableMapOf()

    /**
     * Per book, the current period index. reloadTotal and reloadGroup return without doing
     * anything if the book has no entry here, so reload sets it before calling them.
     */
    var curIndexMap:MutableMap<String,Int> = mutableMapOf()

    /**
     * Per book and period index, the budget groups that apply to that period. Only reloadGroup
     * fills this, so it stays empty for budgets without groups.
     */
    var groupMap:MutableMap<String, Map<Int, List<BudgetBean.Group>>> = mutableMapOf()

    var groupAmountIndexMap:MutableMap<String,Map<Int,List<BudgetGroupBean>>> = mutableMapOf()

    val dataManager: StaticDataManager by lazy { StaticDataManager.getInstance() }

    /**
     * A null value is stored when a book has no budget, so a key holding null means "checked, no
     * budget", which differs from a missing key.
     */
    var budgetMap:MutableMap<String,BudgetBean?> = mutableMapOf()

    /**
     * Overwritten by every book's reload, so it holds the index of whichever book was processed
     * last; curIndexMap holds the value for each book.
     */
    var curIndex = 0

    /**
     * Each per-book reload uses post = true and posts its own event when it finishes, and this
     * method posts one more right away. That last event can arrive before the background work is
     * done.
     */
    fun reload(){
        val list = dataManager.books
        for (book in list){
            reload(book.localId)
        }
        postEvent(Event(Event.TYPE_REFRESH_BUDGET))
    }

    /**
     * Returns before the maps are updated when a budget exists. listener and the event then run
     * once the coroutine has finished. If the book is not found, neither listener nor the event
     * fires.
     */
    fun reload(bookId:String,post:Boolean = true,listener:(()->Unit)? = null){
        val book = BookDBHelper2.queryById(bookId)
        TLog.e(TAG,"reload-book:${book}")
        book ?: return
        val budget = BudgetDataHelper.getBudgeting(book)
        TLog.e(TAG,"reload-budget:${budget}   json:${book.budgetJson}")
        // The budget is stored even when it is null, so readers of budgetMap see the lack of a
        // budget without querying again.
        budgetMap[bookId] = budget
        // Without a budget nothing is computed. The listener and event still fire, synchronously,
        // so waiting callers are released.
        budget ?: run {
            listener?.invoke()
            if (post) postEvent(Event(Event.TYPE_REFRESH_BUDGET))
            return
        }

        // Runs outside the caller's scope, so the work is not cancelled along with any screen that
        // started it.
        GlobalScope.launch {
            // minZero keeps the index from going below zero, and later lookups into the index maps
            // by this key depend on that.
            val curIndex = BudgetCalcHelper.getIndex(budget,curTime(),book.startDay).minZero()
            val dateSpan = BudgetCalcHelper.getIndexDateSpan(budget,0,book.startDay) // 預算起始日期區間
            val curSpan = BudgetCalcHelper.getIndexDateSpan(budget,curIndex,book.startDay) // 當前日期 所在日期區間
            // Every write to the shared maps happens while holding the manager's monitor. Reloads
            // of different books therefore do not interleave their updates to these plain mutable
            // maps.
            withContext(Dispatchers.Default){ synchronized(this@BudgetDataManager) {
                this@BudgetDataManager.curIndex = curIndex
                curIndexMap[bookId] = curIndex
                // The range runs from the start of period 0 to the end of the current period. The
                // per-period maps can therefore cover every period up to the current one, with
                // carry-over included.
                val startUTCTime = dateSpan.first.utc()
                // 没有结束日期时，以一千年后作为结束时间
                val endUTCTime = curSpan.second.run { if (isEmpty())Calendar.getInstance().run {
                    add(Calendar.YEAR,1000)
                    string()
                } else utc() }

                // The end of today is an extra upper bound, so bills dated after today are left
                // out even when they fall inside the current period.
                val futureTime = curTime().dayMax().utc()

                TLog.e(TAG,"futureTime:$futureTime  startUTCTime:$startUTCTime  endUTCTime:$endUTCTime  ")
                // Keeps only this book's bills that have attribute 1, are not refundable and have
                // a positive realAmount, dated within the range and before the end of today.
                bills[bookId] = dataManager.bills.filter {
                    it.attribute == 1 && !it.isRefundable() && it.realAmount > 0.0
                            && it.accountBookId == bookId && it.createDate in startUTCTime..endUTCTime && it.createDate < futureTime}.toMutableList()
                TLog.e(TAG,"---------- 账本:${book.name}")
                TLog.e(TAG,"---------- json:${book.budgetJson}")
                TLog.e(TAG,"---------- 所有账单个数:${bills.size}")
                // A null or empty group list selects the total-only path. Any exception from the
                // group path is printed and swallowed, so the listener and event below still run.
                if (budget.g.isNullOrEmpty()){
                    reloadTotal(budget,book)
                }else{
                    try {
                        reloadGroup(budget,book)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } }
            // Invoked on the coroutine's thread after the lock is released, so the listener may
            // read the maps but should not assume it is on the main thread.
            listener?.invoke()
            if (post) postEvent(Event(Event.TYPE_REFRESH_BUDGET))
        }

    }

    /**
     * Needs curIndexMap and bills already set for the book, as reload does. Any exception is
     * printed and swallowed, which can leave some maps updated and others not.
     */
    fun reloadTotal(budget: BudgetBean,book: Book){
        try {
            if (book.localId == null)return
            if (curIndexMap[book.localId] == null)return
            val curIndex = curIndexMap[book.localId]!!
            // The span map must be built first, because the bill split below assigns each bill to
            // a period by these spans.
            dateSpanIndexMap[book.localId!!] = BudgetCalcHelper.getDateSpanIndexMap(budget,curIndex,book.startDay)

            val billsIndexPair = BudgetCalcHelper.getBillsIndexMap(bills[book.localId!!]!!,dateSpanIndexMap[book.localId!!]!!)
            billsIndexMap[book.localId!!] = billsIndexPair.first
            excludeBillsIndexMap[book.localId!!] = billsIndexPair.second

            // The amounts are computed from the bills already split per period. reloadCurData then
            // reads the entry at curIndex.
            amountIndexMap[book.localId!!] = BudgetCalcHelper.getAmountIndexMap(billsIndexMap[book.localId!!]!!,budget,curIndex)

            TLog.e(TAG, "---------- date span map")
            dateSpanIndexMap[book.localId!!]?.forEach {
                val indexDateSpan = it.value
                TLog.e(TAG, "index:${it.key}  ${indexDateSpan.first} - ${indexDateSpan.second}")
            }

            TLog.e(TAG, "---------- bills map")
            billsIndexMap[book.localId!!]?.forEach {
                TLog.e(TAG, "index:${it.key}  ${it.value.size}")
            }
            TLog.e(TAG, "---------- amount map")

            amountIndexMap[book.localId!!]?.forEach {
                TLog.e(TAG, "index:${it.key}  预算金额：${it.value.first}  结转金额：${it.value.second}  消费金额：${it.value.third}")
            }
            TLog.e(TAG, "---------- all:${bills.size} curIndex:${curIndex}")
            // Runs last, because it reads the span, bill and amount entries for curIndex written
            // just above.
            reloadCurData(book, curIndex, budget)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Unlike reloadTotal it has no try/catch of its own; reload's caller-side catch handles
     * failures.
     */
    fun reloadGroup(budget: BudgetBean, book: Book){
        if (budget.g == null)return
        if (book.localId.isNullOrEmpty() || !curIndexMap.contains(book.localId))return
        val curIndex = curIndexMap[book.localId]!!
        // The groups are resolved per period before any bill work, because the group bill split
        // below needs them.
        groupMap[book.localId!!] = BudgetCalcHelper.getGroupIndexMap(budget,curIndex)
        TLog.e(TAG, "---------------------- 分类组列表")
        groupMap[book.localId!!]?.forEach {
            TLog.e(TAG, "--------- 周期：【${it.key}】")
            it.value.forEach {group ->
                TLog.e(TAG, "----- n:${group.n}  l:${group.l}")
            }
        }
        TLog.e(TAG, "---------------------- 分类组列表")

        dateSpanIndexMap[book.localId!!] = BudgetCalcHelper.getDateSpanIndexMap(budget,curIndex,book.startDay)

        val billsIndexMapPair = BudgetCalcHelper.getBillsIndexMap(bills[book.localId!!]!!,dateSpanIndexMap[book.localId!!]!!)
        billsIndexMap[book.localId!!] = billsIndexMapPair.first
        excludeBillsIndexMap[book.localId!!] = billsIndexMapPair.second
        TLog.e(TAG, "---------------------- 分类组账单列表")
        billsIndexMap[book.localId!!]?.forEach {
            TLog.e(TAG, "--------- 周期：【${it.key}】")
            it.value.forEach {bill ->
                TLog.e(TAG, "----- 账单金额:${bill.amount}  -  分类ID:${bill.categoryId}")
            }
        }
        TLog.e(TAG, "---------------------- 分类组账单列表")


        // Takes the book's full filtered bill list, not billsIndexMap, and splits it by both
        // period and group.
        val groupBillsIndexMap = BudgetCalcHelper.getGroupBillsIndexMap(bills[book.localId!!]!!,dateSpanIndexMap[book.localId!!]!!,groupMap[book.localId!!]!!)

        // The first half replaces amountIndexMap with the same three-amount layout reloadTotal
        // produces, so reloadCurData works the same way on both paths; the second half holds
        // per-group figures.
        val groupAmountIndexMapPair = BudgetCalcHelper.getGroupAmountIndexMap(budget,curIndex,groupBillsIndexMap)
        amountIndexMap[book.localId!!] = groupAmountIndexMapPair.first
        groupAmountIndexMap[book.localId!!] = groupAmountIndexMapPair.second

        // Called before the logging below, so the summary is in place even if logging is slow.
        reloadCurData(book, curIndex, budget)

        TLog.e(TAG, "---------- date span map")
        dateSpanIndexMap[book.localId!!]?.forEach {
            val indexDateSpan = it.value
            TLog.e(TAG, "index:${it.key}  ${indexDateSpan.first} - ${indexDateSpan.second}")
        }

        TLog.e(TAG, "---------- bills map")
        billsIndexMap[book.localId!!]?.forEach {
            TLog.e(TAG, "index:${it.key}  ${it.value.size}")
        }

        TLog.e(TAG, "---------- 总预算金额")
        amountIndexMap[book.localId!!]?.forEach {
            TLog.e(TAG, "----> 周期:${it.key}")
            TLog.e(TAG, " 预算金额：${it.value.first}  结转金额：${it.value.second}  消费金额：${it.value.third}")
        }

        TLog.e(TAG, "---------- 分类组金额")
        groupAmountIndexMap[book.localId!!]?.forEach {
            TLog.e(TAG, "----> 周期:${it.key}")
            it.value.forEach { bean ->
                TLog.e(TAG, "分类组【${bean.name}】  预算金额：${bean.budgetAmount}  结转金额：${bean.carryOverAmount}  消费金额：${bean.expenseAmount}")
            }
        }

        TLog.e(TAG, "---------- 分类组")
        groupMap[book.localId!!]?.forEach {
            TLog.e(TAG, "----> 周期:${it.key}")
            it.value.forEach { bean ->
                TLog.e(TAG, "组名：${bean.n}")
                TLog.e(TAG, "金额：${bean.ar.joinToString("，"){ "周期[${it.i}]  金额[${it.a}]" } }")
                TLog.e(TAG, "分类组ID：${bean.l}")
            }
        }

        TLog.e(TAG, "---------- 分类组账单")
        groupBillsIndexMap.forEach { map ->
            TLog.e(TAG, "-----> 周期:${map.key}")
            map.value.forEach { p ->
                TLog.e(TAG, "--> 组名:${p.key.n}")
                TLog.e(TAG, "账单个数:${p.value.size}")
                p.value.forEachIndexed { index, bill ->
                    TLog.e(TAG, "账单[$index]分类ID：${bill.categoryId}\t\t金额：${bill.amount}")
                }
            }
        }

    }

    /**
     * Requires entries at curIndex in dateSpanIndexMap, billsIndexMap and amountIndexMap for the
     * book; the !! lookups throw if any is missing. Budget type c.t chooses the summary: 1, 3 and
     * 4 use days, 2 uses months, and any other type uses days only when c.ave is 1.
     */
    fun reloadCurData(book: Book, curIndex: Int, budget: BudgetBean) {
        TLog.e(TAG,"dateSpanIndexMap[book.localId]:${dateSpanIndexMap[book.localId]}")
        TLog.e(TAG,"dateSpanIndexMap[book.localId]!![curIndex]:${dateSpanIndexMap[book.localId]!![curIndex]}")
        val curIndexSpan = dateSpanIndexMap[book.localId]!![curIndex]!!
        val curAllBills = billsIndexMap[book.localId]!![curIndex]!!
        val amountIndexMapCurIndex = amountIndexMap[book.localId]!![curIndex]!!
        // Category ids of all groups are collected into one set, and bills are matched against
        // it.
        val containCategoryIds = mutableSetOf<String>()
        // 分类组预算合计不小于总预算时，只统计分类组内分类的账单
        val isOverResidueGroup = if (budget.g.isNullOrEmpty())false
        else {
            // The group check compares the sum of the groups' amounts for this period with the
            // total budget amount for the same period, both taken from flatAr at curIndex.
            val curIndexAmount = BudgetDataHelper.flatAr(budget.ar,curIndex)[curIndex]!!.toDouble()
            var groupCurIndexAmount = 0.00
            val curIndexGroups = groupMap[book.localId]!![curIndex]
            curIndexGroups?.forEach {
                val groupAmount = BudgetDataHelper.flatAr(it.ar,curIndex)[curIndex]!!
                groupCurIndexAmount += groupAmount.toDouble()
                // A group's l is a comma-separated list of category ids. Each id is looked up in
                // categoryMap and its allIds string is split on ", ", and ids not found are
                // dropped by mapNotNull.
                containCategoryIds.addAll(
                    it.l.split(",").mapNotNull { c -> dataManager.categoryMap[c]?.allIds?.split(", ") }.flatten())
            }
            // For example, a total of 1000 with groups of 600 and 400 gives 1000 >= 1000, so only
            // bills in the grouped categories count toward today's or this month's spending.
            groupCurIndexAmount >= curIndexAmount
        }
        // Current-period bills whose createDate falls within the given span, limited to the
        // grouped categories when isOverResidueGroup holds.
        fun less(span: Pair<String,String>) = curAllBills.filter {
            it.createDate in span.first..span.second && if (isOverResidueGroup)(it.categoryId in containCategoryIds) else true
        }

        when(budget.c.t){
            1,3,4->{
                // The period's length in days, used only for remindCountPresent.
                val remindCount = curIndexSpan.first.dayCount(curIndexSpan.second)  // 当前周期天数
                val todayRemindCount =  curTime().dayCount(curIndexSpan.second) + 1 // 今天还相差的天数
                var (span0,span1) = curTime().daySpan()
                span0 = span0.utc()
                span1 = span1.utc()
                val todayPay = less(span0 to span1).sumOf { it.realAmount }  // 今日已支出
                // Today's bills are already included in the period's expense (third), so adding
                // them back gives the amount available at the start of today.
                val spendable = amountIndexMapCurIndex.first.sub(amountIndexMapCurIndex.third) + todayPay // 可消费金额 = 剩余预算金额 + 今日已支出

                var remindAve = spendable / todayRemindCount // 剩余日均可消费金额 = (剩余预算金额 + 今日已支出) / 今天距离日期区间结束日还相差的天数
                TLog.e("reloadCurData","--------------》")
                TLog.e("reloadCurData","x:$spendable")
                TLog.e("reloadCurData","remindCount:$todayRemindCount")
                TLog.e("reloadCurData","remindAve:$remindAve")
                TLog.e("reloadCurData","todayPay:$todayPay")
                var curCanPay = remindAve - todayPay // 今日剩余可消费金额 = 剩余日均可消费金额 - 今日已消费金额
                var aveDown = false

                // Worked example: spendable = 300 over 3 days gives 100 a day. Spending 120 today leaves
                // -20, so the rest, (300 - 120) / 2 = 90, is spread over the remaining 2 days,
                // today's allowance becomes 0, and aveDown is set.
                if (curCanPay < 0.00) {
                    // When today's spending exceeds the daily share, what remains after today is
                    // spread over the days that follow. minZero keeps the new average from going
                    // below zero.
                    remindAve = ((spendable - todayPay) / (todayRemindCount - 1)).minZero()
                    curCanPay = 0.00
                    aveDown = true
                }

                val remindMonthAnchor = "剩余天数"
                val remindAveAnchor = "剩余日均可消费"

                // Only type 3 uses the budget's aveCurStr in the "can still spend" label; types 1
                // and 4 use the fixed "today" label.
                val isAverageOrDay = budget.c.t == 3
                CurIndexDataBean().apply {
                    this.remindCountAnchor = remindMonthAnchor
                    this.curCanPayAnchor = if (isAverageOrDay)"${budget.aveCurStr}还能消费" else "今日还能消费"
                    this.remindAveAnchor = remindAveAnchor

                    // The stored count excludes today: todayRemindCount counts today as well.
                    this.remindCount = todayRemindCount - 1
                    this.remindAve = remindAve
                    this.curCanPay = curCanPay
                    this.isAveDown = aveDown

                    // The local period length is meant here, not the bean's field: with 10 days
                    // left of 30, the value is 10 / 30 ≈ 0.33.
                    this.remindCountPresent = this.remindCount * 1F / remindCount
                    // The share of the daily average still open today; it is 0 once aveDown has
                    // zeroed curCanPay.
                    this.curPayPresent = (curCanPay / remindAve).toFloat()
                }.run {
                    this@BudgetDataManager.curIndexDataMap[book.localId!!] = this
                }
                TLog.e(TAG,"剩余天数：$todayRemindCount  剩余每天可消费：${remindAve}  今日剩余可消费：$curCanPay")
            }
            2->{
                // The number of whole months between now and the period end, as counted by
                // getMonthSpan; the current month is added on top of this below.
                val remindCount = TimeUtils.getMonthSpan(curTime(),curIndexSpan.second) // 当前日期和截止日期距离月数
                val curStartTime = curTime()
                // The current month's bounds, aligned to the book's startDay and converted with
                // utc, so "this month" follows the book's month start.
                val curIndexMonthSpanUTC = DuckDateHelper.getMonthLimit(curStartTime,book.startDay).map { it.utc() }

                val curMonthOfSpan = less(
                    curIndexMonthSpanUTC[0] to curIndexMonthSpanUTC[1]).sumOf { it.realAmount } // 本月日期区间已支出
                // This month's bills are added back so the monthly average is computed from what
                // was available at the start of the month.
                val spendable = amountIndexMapCurIndex.first.sub(amountIndexMapCurIndex.third) + curMonthOfSpan// 可消费金额 = 剩余预算金额 + 已支出
                // Worked example: spendable = 3000 with 2 months left gives 3000 / 3 = 1000 a month.
                // Spending 1200 this month gives -200, so the new average is (3000 - 1200) / 2 =
                // 900.
                var remindAve = spendable / (remindCount + 1)
                var monthRemindCanPay = remindAve - curMonthOfSpan
                TLog.e(TAG,"remindAve:$remindAve  curMonthPay:$curMonthOfSpan monthRemindCanPay:$monthRemindCanPay")

                var aveDown = false
                if (monthRemindCanPay < 0.0) {
                    // The remaining months share what is left after this month's spending.
                    remindAve = ((spendable - curMonthOfSpan) / remindCount).minZero() // 可消费金额 - 已支出 将作为（剩余月份的总和）来除
                    monthRemindCanPay = 0.0
                    aveDown = true
                }

                val remindMonthAnchor = "剩余月数"
                val curCanPayAnchor = "本月还能消费"
                val remindAveAnchor = "剩余月均可消费"

                CurIndexDataBean().apply {
                    this.remindCountAnchor = remindMonthAnchor
                    this.curCanPayAnchor = curCanPayAnchor
                    this.remindAveAnchor = remindAveAnchor

                    this.remindCount = remindCount
                    this.remindAve = remindAve
                    this.curCanPay = monthRemindCanPay
                    this.isAveDown = aveDown

                    // The remaining months are expressed as a fraction of a year, for example 3 /
                    // 12 = 0.25.
                    this.remindCountPresent = remindCount * 1F / 12F
                    this.curPayPresent = (monthRemindCanPay / remindAve).toFloat()
                }.run {
                    this@BudgetDataManager.curIndexDataMap[book.localId!!] = this
                }
                TLog.e(TAG,"剩余月数：$remindCount  剩余每月可消费：${remindAve}  本月剩余可消费：$monthRemindCanPay")
            }
            else->{
                // Other budget types get a day-based summary only when averaging is on (c.ave ==
                // 1). The arithmetic matches the 1, 3 and 4 branch.
                if (budget.c.ave == 1){
                    val remindCount = curIndexSpan.first.dayCount(curIndexSpan.second)  // 当前周期天数
                    val todayRemindCount =  curTime().dayCount(curIndexSpan.second) +1 // 今天还相差的天数
                    var (span0,span1) = curTime().daySpan()
                    span0 = span0.utc()
                    span1 = span1.utc()
                    val todayPay = less(span0 to span1).sumOf { it.realAmount }  // 今日已支出
                    val spendable = amountIndexMapCurIndex.first.sub(amountIndexMapCurIndex.third) + todayPay // 可消费金额 = 剩余预算金额 + 今日已支出

                    var remindAve = spendable / todayRemindCount // 剩余日均可消费金额 = (剩余预算金额 + 今日已支出) / 今天距离日期区间结束日还相差的天数
                    var curCanPay = remindAve - todayPay // 今日剩余可消费金额 = 剩余日均可消费金额 - 今日已消费金额
                    var aveDown = false

                    if (curCanPay < 0.00) {
                        remindAve = ((spendable - todayPay) / (todayRemindCount - 1)).minZero()
                        curCanPay = 0.00
                        aveDown = true
                    }

                    val isOverAverage = budget.c.ave == 1

                    val remindMonthAnchor = "剩余天数"
                    val remindAveAnchor = "剩余日均可消费"

                    CurIndexDataBean().apply {
                        this.remindCountAnchor = remindMonthAnchor
                        // The branch only runs when ave is 1, so this label always uses aveCurStr.
                        this.curCanPayAnchor = if (isOverAverage)"${budget.aveCurStr}还能消费" else "今日还能消费"
                        this.remindAveAnchor = remindAveAnchor

                        this.remindCount = todayRemindCount - 1
                        this.remindAve = remindAve
                        this.curCanPay = curCanPay
                        this.isAveDown = aveDown

                        this.remindCountPresent = this.remindCount * 1F / remindCount
                        this.curPayPresent = (curCanPay / remindAve).toFloat()
                    }.run {
                        this@BudgetDataManager.curIndexDataMap[book.localId!!] = this
                    }
                }else{
                    // Without averaging there is no current summary, and removing the entry stops
                    // an earlier one from being shown.
                    this.curIndexDataMap.remove(book.localId)
                }

            }
        }
    }
}

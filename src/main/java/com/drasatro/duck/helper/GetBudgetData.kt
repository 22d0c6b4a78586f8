/*
 * Computes a budget report for one period of a book and passes each part to a callback on
 * Dispatchers.Main as soon as it is ready. The order is date span and label, then group overspend,
 * totals, time left, suggested average, progress ratios and groups, and later values are built
 * from earlier ones. The calculations run in the caller's coroutine context. When there are no
 * groups, the totals come from BudgetDataHelper instead of Budget2DataHelper.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.DoubleUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.TimeZoneUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.minZero
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utcToLocal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getBudgetData(
    budget: Budget2?,
    book: Book,
    index: Int,
    dateSpanListener: (Array<String>) -> Unit,
    anchorListener: (Triple<String, String, Int?>) -> Unit,
    groupOverspendListener: (Pair<Int, Double>?) -> Unit,
    totalListener: (Triple<Double, Double, Double>) -> Unit,
    remindDateListener: (Triple<Int, Int, String>) -> Unit,
    aveDataListener: (Triple<Double, Double, Boolean>) -> Unit,
    progressListener: (Triple<Double, Double?, Double>) -> Unit,
    groupsListener: (List<Triple<Pair<Budget2.Group, Pair<Double, Int>>/*金额、使用次数*/, Pair<Double, Double>, List<Category>>>) -> Unit
) {
    // Day, month and average figures are computed only when index equals timeStamp; otherwise they
    // stay zero.
    val timeStamp = Budget2DataHelper.getIndex(budget, book.startDay)
    val nowStrTime = curTime()
    val nowUTCStrTime = curUTCTime()

    // Null when budget or its c is null, which sends each when below to its else branch, or to no
    // branch at all.
    val budgetCycle = budget?.c?.t
    //①子预算时间刻度 - 第一位为周期内的开始日期 - 第二位为周期内的结束日期
    val curDateSpan = Budget2DataHelper.getDateSpanByIndex(budget, book.startDay, index)
    //②锚定
    val anchorInfo = when (budgetCycle) {
        1 -> {
            Pair(
                "${TimeUtils.getMonth(curDateSpan[0])}月预算",
                "${TimeUtils.format(curDateSpan[0], TimeUtils.getSlashMonthDayFormat())}-${
                    TimeUtils.format(curDateSpan[1], TimeUtils.getSlashMonthDayFormat())
                }"
            )
        }
        2 -> {
            Pair(
                "年总预算",
                "${TimeUtils.format(curDateSpan[0], TimeUtils.getSlashYearMonthDayFormat())}-${
                    TimeUtils.format(curDateSpan[1], TimeUtils.getSlashYearMonthDayFormat())
                }"
            )
        }
        else -> {
            Pair(
                "总预算",
                TimeUtils.format(curDateSpan[0], TimeUtils.getSlashYearMonthDayFormat())
            )
        }
    }

    withContext(Dispatchers.Main) {
        dateSpanListener(curDateSpan)
        anchorListener(Triple(anchorInfo.first, anchorInfo.second, budgetCycle))
    }

    /*③分组信息*/
    val budgetGroups = budget?.g?.filter { it.show(index) }?.map {
        Triple(
            Pair(it, Budget2DataHelper.getExpenseAmount(it, budget, index, book)),
            Budget2DataHelper.getRemindAmount(it, budget, index, book),//组内预算额、组内支出额
            Budget2DataHelper.getCategories(it.l)
        )
    }?.toMutableList()

    // Budget minus spend for each group, keeping only negatives: budgets 100 and 50 with spend 120
    // and 40 give Pair(1, -20.0), no overspent group gives Pair(0, 0.0), and null groups give
    // null.
    val overspend = budgetGroups?.map {
        sub(
            it.second.first/*预算额*/,
            it.first.second.first/*当前支出额*/
        )
    }?.filter { it < 0 }?.run {
        Pair(
            size,
            sumOf { it }
        )
    }
    withContext(Dispatchers.Main) {
        groupOverspendListener(overspend)
    }

    TLog.e("Budget2DataHelper", "index:${index}")
    // True when budget is null or has no groups; it selects the book-level totals and is also
    // passed to getBills.
    val allBudget = budget?.g?.isEmpty() ?: true
    TLog.e("logcat", "allBudget:${allBudget}")

    val totalPredictionBudgetAndRemain = if (allBudget) {
        // Book-wide fallback: the budget amount comes from BudgetDataHelper, and the remainder is
        // that amount minus getAmountByIndex.
        val curBudget = BudgetDataHelper.getBudgeting(book.localId)
        val totalPredictionBudget =
            BudgetDataHelper.getRemindAmount(book.localId, curBudget, book.startDay, index)
        val totalPredictionRemain = sub(
            totalPredictionBudget,
            BudgetDataHelper.getAmountByIndex(curBudget, index)
        )
        //预算额 支出额+剩余额
        Pair(totalPredictionBudget, totalPredictionRemain)
    } else Budget2DataHelper.getRemindAmount(budget, index, book)
    //⑤根据索引（index）获取对应的账单（根据账单日期过滤）
    val bills = Budget2DataHelper.getBills(budget, index, book, allBudget)
    //account-amount / day-amount / month-amount
    val totalAmount = run {
        // account sums every bill, while day (cycle 1) and month (cycle 2) collect bills only when
        // index equals timeStamp.
        var account = 0.0
        var month = 0.0
        var day = 0.0
        bills.forEach {
            val amount = it.realAmount
            account = add(account, amount)
            if (timeStamp == index) {
                when (budgetCycle) {
                    1 -> {
                        /*当前消费金额*/
                        if (TimeZoneUtils.isSameDay(nowUTCStrTime, it.createDate))
                            day = add(day, amount)
                    }
                    2 -> {
                        // Compares the first six characters of the local current time with those
                        // of the bill's createDate converted to local time.
                        if (nowStrTime.substring(0, 6) == it.createDate.utcToLocal()
                                .substring(0, 6)
                        )
                            month = add(month, amount)
                    }
                }
            }
        }
        Triple(account, day, month)
    }
    // Budget amount minus all spending in the period; for example, 1000 budgeted and 700 spent
    // gives 300.
    val usedAmount = sub(totalPredictionBudgetAndRemain.first, totalAmount.first)
    TLog.e(
        "logcat",
        "pairTotalAmount:${totalPredictionBudgetAndRemain.first} -- second:${totalPredictionBudgetAndRemain.second}"
    )

    withContext(Dispatchers.Main) {
        totalListener(
            Triple(
                totalPredictionBudgetAndRemain.first,
                totalPredictionBudgetAndRemain.second,
                totalAmount.first
            )
        )
    }

    //提醒天数 第一位、周期天数 第二位、单位 第三位
    val remindDays = when (budgetCycle) {
        // Both values are day spans: from now to the span end, and from the span start to its end.
        1 -> {
            //周期结束日 - 当前日期
            val remind = TimeUtils.getTimeSpan(
                curDateSpan[1],
                nowStrTime,
                TimeUtils.getStorageFormat(),
                86400000
            )
            //周期结束日 - 周期开始日
            val cycle = TimeUtils.getTimeSpan(
                curDateSpan[1],
                curDateSpan[0],
                TimeUtils.getStorageFormat(),
                86400000
            )
            Triple(remind.toInt(), cycle.toInt(), "天")
        }
        2 -> {
            //周期结束日 - 当前日期
            val remind = TimeUtils.getMonthSpan(nowStrTime, curDateSpan[1])
            // Cycle 2 reports the months left until the span end, out of a fixed 12.
            Triple(remind, 12, "月")
        }
        else -> null
    }

    remindDays?.let {
        withContext(Dispatchers.Main) {
            remindDateListener(it)
        }
    }

    val average = run {
        //(剩余预算额,平均每日支出额, 支出是否超过预期)
        var left = 0.0
        var ave = 0.0
        var outOfRemind = false
        if (timeStamp == index) {
            when (budgetCycle) {
                // Cycle 0 suggests the whole budget amount as ave, with left as the budget minus
                // the spend passed through minZero.
                0 -> {
                    ave = totalPredictionBudgetAndRemain.first
                    left = DoubleUtils.minZero(DoubleUtils.sub(totalPredictionBudgetAndRemain.first, totalAmount.first))
                }
                1 -> {
                    divide(
                        add(
                            usedAmount,
                            totalAmount.second
                        ),
                        remindDays?.let { add(it.first.toDouble(), 1.0) }!!
                    )
                    // Spreads the money left before today's spending over the remaining days,
                    // including today: 300 left after 20 spent today, with 9 days to go, gives
                    // (300+20)/10 = 32, so left is 32 - 20 = 12.
                    ave = divide(
                        add(
                            usedAmount,
                            totalAmount.second
                        ),
                        remindDays!!.first.toDouble() + 1.0
                    )
                    left =
                        minZero(
                            sub(
                                ave,
                                totalAmount.second
                            )
                        )
                    // If today's spending is above the daily share, ave is recomputed over the
                    // remaining days without today and flagged: with 40 spent today, 280 left and
                    // 9 days, ave is 280/9 ≈ 31.1 and outOfRemind becomes true.
                    if (totalAmount.second > ave) {
                        ave =
                            divide(
                                usedAmount,
                                remindDays.first.toDouble()
                            )
                        outOfRemind = true
                    }
                }
                2 -> {
                    /*当月账单金额*/
                    ave = divide(
                        add(
                            usedAmount,
                            totalAmount.third
                        ),
                        remindDays?.let { add(it.first.toDouble(), 1.0) }!!
                    )
                    left = minZero(sub(ave, totalAmount.third))
                    if (totalAmount.third > ave) {
                        ave =
                            divide(
                                usedAmount,
                                remindDays!!.first.toDouble()
                            )
                        outOfRemind = true
                    }
                }
            }
        }
        ave = minZero(ave)
        TLog.e("Budget2DataHelper", "getBudgetReportData ave-result:$left-$ave")
        Triple(left, ave, outOfRemind)
    }
    withContext(Dispatchers.Main) {
        aveDataListener(average)
    }

    //消费&剩余&账单
    val process = Triple(
        /*剩余预算占比*/
        divide(usedAmount, totalPredictionBudgetAndRemain.first),
        /*剩余时间比例*/ remindDays?.let { divide(it.first.toDouble(), it.second.toDouble()) },
        /*未超支情况下当前进度*/ divide(average.first/*剩余日均预算额*/, average.second/*日均预算额*/)
    )
    withContext(Dispatchers.Main) {
        progressListener(process)
    }

    // Returns without calling groupsListener when budget or g is null; an empty filtered list is
    // still delivered.
    val groupList = budgetGroups ?: return

    withContext(Dispatchers.Main) {
        groupsListener(groupList)
    }
}

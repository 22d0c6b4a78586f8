/*
 * Computes the report figures for one budget period, chosen by index, and hands each figure to its
 * own listener as soon as it is ready. Every listener call is wrapped in runMainThread with the
 * isThread flag. The steps run in order: the period's date span and labels, per-group overspend,
 * totals, bill sums, remaining time, daily or monthly averages, and finally progress ratios.
 * endListener fires before the group list is sent, so a listener cannot expect the groups to
 * arrive first.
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
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.minZero
import com.drasatro.duck.util.runMainThread
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utcToLocal
import com.drasatro.duck.util.ext.realAmount

/**
 * Implements Function0, so the whole computation runs from one invoke() call. A null budget gives
 * no group list and no overspend, and its totals come from BudgetDataHelper.
 */
class BudgetReportDataBlock(
    private val budget: Budget2?, private val book: Book, private val index: Int,
    private val isThread: Boolean,
    private val dateSpanListener: ((Array<String>) -> Unit),
    private val anchorListener: ((Triple<String, String, Int?>) -> Unit),
    private val groupOverspendListener: (Pair<Int, Double>) -> Unit,
    private val totalListener: ((Triple<Double, Double, Double>) -> Unit),
    private val remindDateListener: ((Triple<Int, Int, String>) -> Unit),
    private val aveDataListener: ((Triple<Double, Double, Boolean>) -> Unit),
    private val progressListener: ((Triple<Double, Double?, Double>) -> Unit),
    private val endListener: (() -> Unit),
    private val groupsListener: ((MutableList<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, MutableList<Category>>>) -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        // Index of the period that holds today. Today's and this month's sums, and the averages,
        // are only worked out when this equals index.
        val currentIndex = Budget2DataHelper.getIndex(budget, book.startDay)
        val currentTime = TimeUtils.getCurrentTime()
        // UTC now is compared with each bill's createDate to pick out today's bills.
        val currentUTCTime = TimeZoneUtils.getCurrentUTCTime()

        val cycle = budget?.c

        val dateSpan = Budget2DataHelper.getDateSpanByIndex(budget, book.startDay, index)
        // Builds the title and range text. Cycle type 1 gives a month title with a month/day
        // range, and type 2 a yearly title with full start and end dates. Any other type,
        // including a null budget, gives a total title with only the start date. dateSpan must
        // hold the start at 0 and the end at 1.
        val anchorStrs = when (cycle?.t) {
            1 -> Pair(
                "${TimeUtils.getMonth(dateSpan[0])}月预算",
                "${
                    TimeUtils.format(
                        dateSpan[0], TimeUtils.getSlashMonthDayFormat()
                    )
                }-${
                    TimeUtils.format(
                        dateSpan[1], TimeUtils.getSlashMonthDayFormat()
                    )
                }"
            )
            2 -> Pair("年总预算", "${TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat())}-${
                TimeUtils.format(dateSpan[1], TimeUtils.getSlashYearMonthDayFormat())}")
            else -> Pair(
                "总预算",
                TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat())
            )
        }
        // The labels are pushed before any amount is computed.
        runMainThread(isThread) {
            dateSpanListener(dateSpan)
            anchorListener(Triple(anchorStrs.first, anchorStrs.second, cycle?.t))
        }

        // Holds one entry per group visible at this index (see show): the group with its expense
        // figures, its remaining figures, and the categories of its list l. Null when the budget
        // or its groups are null.
        val list =
            budget?.g?.filter { it.show(index) }?.map { group ->
                Triple(
                    Pair(
                        group,
                        Budget2DataHelper.getExpenseAmount(
                            group,
                            budget,
                            index,
                            book
                        )
                    ),
                    Budget2DataHelper.getRemindAmount(
                        group,
                        budget,
                        index,
                        book
                    ),
                    Budget2DataHelper.getCategories(group.l)
                )
            }?.toMutableList()

        // Takes remaining minus spent for each group; negative values are overspends, reported as
        // a count and a sum. For example, -50 and -20 give Pair(2, -70.0). With no overspent group
        // this is Pair(0, 0.0), which is still sent.
        val groupOverspend = list?.map {
            sub(
                it.second.first,
                it.first.second.first
            )
        }?.filter { it < 0 }?.let {
            Pair(
                it.size, it.sum()
            )
        }
        runMainThread(isThread) {
            groupOverspend?.let { groupOverspendListener(it) }
        }
        TLog.e("Budget2DataHelper", "index:${index}")

        // True for a null budget, null groups or an empty group list. In that case totals and
        // bills come from the period-wide budget in BudgetDataHelper rather than from the Budget2
        // groups.
        val allBudget = budget?.g?.isEmpty() ?: true
        TLog.e("logcat", "allBudget:${allBudget}")
        // total.first is the figure all spending below is measured against. On this path
        // total.second is that figure minus BudgetDataHelper's amount for the index.
        val total = if (allBudget) BudgetDataHelper.getBudgeting(book.localId).let {
            val remindAmount = BudgetDataHelper.getRemindAmount(
                book.localId,
                it, book.startDay, index
            )
            Pair(
                remindAmount,
                sub(
                    remindAmount,
                    BudgetDataHelper.getAmountByIndex(it, index)
                )
            )
        } else Budget2DataHelper.getRemindAmount(
            budget, index, book
        )
        val bills = Budget2DataHelper.getBills(budget, index, book, allBudget)
        TLog.e("testAllAmount1111", "bill-size:${bills.size}")

        var amount = 0.0
        var todayAmount = 0.0
        var monthAmount = 0.0
        // Sums every bill's real amount. Only when viewing the current period does it also sum
        // today's bills for cycle type 1, or this month's bills for type 2. The month is matched
        // on the first six characters of the two local time strings.
        bills.forEach {
            val realAmount = it.realAmount
            amount = add(amount, realAmount)
            if (currentIndex == index) {
                if (cycle?.t == 1) {
                    if (TimeZoneUtils.isSameDay(currentUTCTime, it.createDate)) {
                        todayAmount = add(todayAmount, realAmount)
                    }
                } else if (cycle?.t == 2) {
                    val currentMonth = currentTime.substring(0, 6)
                    val billMonth = utcToLocal(it.createDate).substring(0, 6)
                    if (currentMonth == billMonth) {
                        monthAmount = add(monthAmount, realAmount)
                    }
                }
            }
        }
        val amountStatistics = Triple(amount, todayAmount, monthAmount)
        // What is left of the budget; it becomes negative once spending exceeds total.first.
        val diffAmount = sub(total.first, amount)
        TLog.e(
            "logcat",
            "getBudgetReportData total-result:${total.first}-${total.second}-$amount"
        )
        runMainThread(isThread) {
            totalListener(Triple(total.first, total.second, amountStatistics.first))
        }

        // Remaining and total periods of the cycle: days for a monthly budget, months for a yearly one
        val dayInfo = when (cycle?.t) {
            // Whole days from now to the period end, and the period's full length in days. Both
            // use 86400000 ms per day and are truncated by toInt.
            1 -> Triple(
                TimeUtils.getTimeSpan(
                    dateSpan[1], currentTime, TimeUtils.getStorageFormat(), 86400000
                ).toInt(),
                TimeUtils.getTimeSpan(
                    dateSpan[1], dateSpan[0], TimeUtils.getStorageFormat(),
                    86400000
                ).toInt(), "天"
            )
            // Months from now to the period end, out of 12.
            2 -> Triple(TimeUtils.getMonthSpan(currentTime, dateSpan[1]), 12, "月")
            else -> null
        }

        dayInfo?.let {
            // Sent only for cycle types 1 and 2, because dayInfo is null otherwise.
            runMainThread(isThread) { remindDateListener(it) }
        }
        // The averages stay at these defaults for any period other than the current one, and for
        // cycle types other than 0, 1 and 2.
        var onceAve = 0.0
        var aveRemind = 0.0
        var aveExceeded = false

        var aveAmount: Double
        if (currentIndex == index) {
            // Type 0 has no sub-periods: the average is the whole total, and the remaining amount
            // is total minus spent, passed through DoubleUtils.minZero.
            if (cycle?.t == 0) {
                onceAve = total.first
                aveRemind = DoubleUtils.minZero(
                    DoubleUtils.sub(total.first, amount)
                )
            } else if (cycle?.t == 1) {
                // Example: 300 left after spending 50 today, with 4 days remaining, gives
                // (300+50)/5 = 70 a day and 70-50 = 20 still spendable today.
                aveAmount = todayAmount
                val divideResult =
                    divide(
                        add(diffAmount, aveAmount),
                        dayInfo?.let { add(it.first.toDouble(), 1.0) }!!
                    )
                // Spread what is left (including today's spending) over the remaining days plus today
                onceAve = divide(
                    add(diffAmount, aveAmount),
                    dayInfo!!.first.toDouble() + 1.0
                )
                aveRemind = minZero(
                    sub(onceAve, aveAmount)
                )
                // If today's spending is over the day's share, the average is recomputed over the
                // remaining days only, leaving today out. For example, 300 left after spending 100
                // today gives (300+100)/5 = 80 < 100, so onceAve becomes 300/4 = 75 and
                // aveExceeded is set.
                if (aveAmount > onceAve) {
                    onceAve = divide(
                        diffAmount, dayInfo.first.toDouble()
                    )
                    aveExceeded = true
                }
            } else if (cycle?.t == 2) {
                // Same scheme as the monthly branch, but in months: this month's spending is added
                // back and spread over the remaining months plus this one.
                aveAmount = monthAmount
                onceAve = divide(
                    add(diffAmount, aveAmount),
                    dayInfo?.let {
                        add(
                            it.first.toDouble(),
                            1.0
                        )
                    }!!
                )
                aveRemind = minZero(
                    sub(onceAve, aveAmount)
                )
                if (aveAmount > onceAve) {
                    onceAve = divide(
                        diffAmount, dayInfo!!.first.toDouble()
                    )
                    aveExceeded = true
                }
            }
        }

        // Passes the final average through minZero in every case, including the recomputed ones
        // where a negative diffAmount gives a negative share.
        onceAve = minZero(onceAve)
        TLog.e(
            "Budget2DataHelper",
            "getBudgetReportData ave-result:${aveRemind}-${onceAve}"
        )
        runMainThread(isThread) {
            aveDataListener(Triple(aveRemind, onceAve, aveExceeded))
        }

        // Three progress ratios: remaining over the total budget, remaining time over the whole
        // cycle (null without dayInfo), and the remaining share of the current period over its
        // average. For example, 300 of 1000 left gives 0.3, and 4 of 30 days gives about 0.133.
        val result = Triple(
            divide(diffAmount, total.first),
            dayInfo?.let { divide(dayInfo.first.toDouble(), dayInfo.second.toDouble()) },
            divide(aveRemind, onceAve)
        )
        runMainThread(isThread) { progressListener(result) }
        // The end signal is sent before the groups listener below is called.
        runMainThread(isThread) { endListener() }

        // Groups are sent only when the list exists and a groupsListener was given.
        list?.let {
            runMainThread(isThread) {
                groupsListener?.invoke(list)
            }
        }

    }
}

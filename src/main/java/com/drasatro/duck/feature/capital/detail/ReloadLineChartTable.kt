/*
 * Builds the yearly chart and table data for the capital detail screen. It rebuilds the activity's
 * month spans for curYear, drops spans after lastCreateTime and may put last December in front.
 * For each span it takes the balance at the span's end, a status against a reference date, and the
 * income and expense of the records grouped under the span's start. It returns chart points, table
 * rows and the year's totals, and it stores the row labels on the marker. It reads rawData and
 * groupMonthRawData, so both must be filled first.
 */
package com.drasatro.duck.feature.capital.detail

import androidx.core.util.Pair
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalTableBean
import com.drasatro.duck.feature.capital.CreditManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.add
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.string
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.getAmountOffset2
import com.drasatro.duck.util.ext.isRefundable
import java.util.Calendar
import kotlin.math.absoluteValue

internal class ReloadLineChartTable(private val activity: CapitalDetailActivity, private val curTime: String) :
    Function0<Triple<List<Float>, List<CapitalTableBean>, Pair<Double, Double>>> {
    override fun invoke(): Triple<List<Float>, List<CapitalTableBean>, Pair<Double, Double>> {
        activity.curYearMonthList =
            DuckDateHelper.getYearAllMonth(activity.curYear, activity.startDay)
        activity.curYearMonthSpanList =
            DuckDateHelper.getYearAllMonthLimit(activity.curYear, activity.startDay)
        val realTimeData = mutableListOf<Float>()
        val data = mutableListOf<CapitalTableBean>()
        var totalIncome = 0.0
        var totalExpense = 0.0
        val allDays = mutableListOf<String>()
        //过滤掉最后创建时间之后的月份
        activity.curYearMonthSpanList = activity.curYearMonthSpanList.filter {
            it[0].substring(0, 8) <= activity.lastCreateTime.substring(
                0,
                8
            )
        }.toTypedArray()
        // When no span is left, or curTime falls outside the first span, the span for month 12 of
        // the previous year, built with the same startDay, is put in front.
        if (activity.curYearMonthSpanList.isEmpty() ||
            (curTime < activity.curYearMonthSpanList[0][0] ||
                    curTime > activity.curYearMonthSpanList[0][1])
        ) {
            //补上去年的第12个月
            val previousMonthSpan =
                DuckDateHelper.getMonthLimit(activity.curYear - 1, 12, activity.startDay)
            activity.curYearMonthSpanList =
                (mutableListOf(previousMonthSpan, *activity.curYearMonthSpanList)).toTypedArray()
        }
        TLog.e("logcat", "curYearMonthSpanList:" + activity.curYearMonthSpanList.size)
        activity.curYearMonthSpanList.forEach { monthSpan ->
            val yearMonthItemAmount =
                DuckCalcHelper.getTimeNodeRealTimeAmount(monthSpan[1].utc(), CapitalDetailActivity.rawData)

            // Status is 0 when the reference date (billingDate in phase mode, curTime otherwise)
            // falls within the span by its first eight characters, and 1 when it does not. Phase
            // mode with no creditMap entry for the capital gives 0.
            val status = if (activity.isPhase) {
                CreditManager.getInstance().creditMap[activity.capital.localId]?.let {
                    when {
                        it.billingDate.substring(
                            0,
                            8
                        ) in monthSpan[0].substring(
                            0,
                            8
                        )..monthSpan[1].substring(0, 8) -> {
                            if (monthSpan[0].substring(
                                    0,
                                    8
                                ) > it.billingDate.substring(0, 8)
                            ) 2
                            else 0
                        }
                        else -> {
                            1
                        }
                    }
                } ?: 0
            } else {
                when {
                    curTime.substring(
                        0,
                        8
                    ) in monthSpan[0].substring(
                        0,
                        8
                    )..monthSpan[1].substring(
                        0,
                        8
                    ) -> {
                        if (monthSpan[0].substring(
                                0,
                                8
                            ) > curTime.substring(0, 8)
                        ) 2
                        else 0
                    }
                    else -> {
                        1
                    }
                }
            }
            var monthIncome = 0.0
            var monthExpense = 0.0
            var changeAmount = false
            // Records come from the group keyed by the span start. A positive Bill offset adds to
            // income, and a negative one adds its absolute value to expense unless the bill is
            // refundable. Any record that is not a Bill sets changedAmount.
            CapitalDetailActivity.groupMonthRawData[monthSpan[0]]?.forEach { i ->
                when (val item = i.item) {
                    is Bill -> {
                        val offset = item.getAmountOffset2(activity.capital.localId)
                        if (offset > 0) {
                            monthIncome = add(monthIncome, offset)
                        } else if (!item.isRefundable()) {
                            monthExpense = add(monthExpense, offset.absoluteValue)
                        }
                    }
                    else -> {
                        changeAmount = true
                    }
                }
            }
            // The totals add up every span processed here, including a December span put in front.
            totalIncome = add(totalIncome, monthIncome)
            totalExpense = add(totalExpense, monthExpense)
            TLog.e("logcat", "status::$status  dateSpan[0]：${monthSpan[0]}  curTime:$curTime")
            // A span with status 2 is kept only when it has some income or expense.
            if (status != 2 || monthIncome > 0 || monthExpense > 0) {
                // Only spans that start on or before curTime give chart points, while table rows
                // are still added for later spans.
                if ((monthSpan[0].substring(0, 8) <= curTime.substring(0, 8))) {
                    realTimeData.add(yearMonthItemAmount.toFloat())
                }
                data.add(CapitalTableBean().apply {
                    income = monthIncome
                    expense = monthExpense
                    amount = yearMonthItemAmount
                    changedAmount = changeAmount
                    // In phase mode the label is the span end, moved one second later when isIssue
                    // is false; otherwise the label is the span start. The same label goes into
                    // allDays for the marker.
                    date = if (activity.isPhase) {
                        calendar(monthSpan[1]).apply {
                            if (!activity.isIssue) {
                                add(Calendar.SECOND, 1)
                            }
                        }.string()
                    } else {
                        monthSpan[0]
                    }
                    allDays.add(date)
                    dateSpan = monthSpan
                    this.status = status
                })
            }
        }
        activity.marker.allDays = allDays.toTypedArray()
        // The result holds the chart points first, then the table rows, then a pair of total
        // income and total expense.
        return Triple(realTimeData, data, Pair(totalIncome, totalExpense))
    }
}

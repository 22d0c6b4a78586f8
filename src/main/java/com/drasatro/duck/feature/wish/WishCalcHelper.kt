/*
 * Keeps one shared, mutable savings-plan state and recomputes one linked quantity from the others:
 * frequency in days, end date, fixed amount, minimum of an increasing series, or number of
 * deposits. Callers run init with the target amount and set fields such as mode, freq,
 * fixedAmount, minAmount, factor and dateSpan. They then call refreshOpt with the field the user
 * just edited, which picks the quantity to derive, and call process, which writes results into
 * count, dayCount, endDate, freq, fixedAmount, minAmount or canBeAmount. Every caller reads and
 * overwrites the same object state.
 */
package com.drasatro.duck.feature.wish

import com.drasatro.duck.util.TimeUtils
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sqrt

object WishCalcHelper {

    var MIN_AMOUNT = 0.01       // 最小金额 1分-> 0.01
    var MAX_AMOUNT = 999999999.0// 一生花不完

    const val MODEL_FIXED = 0
    const val MODEL_INCREASE = 1
    const val MODEL_FREE = 2

    const val OPT_FREQ = 1
    const val OPT_END_DATE = 2
    const val OPT_FIXED = 3
    const val OPT_INCREASE_MIN = 4
    const val OPT_COUNT = 5

    var planAmount = 0.0
    var mode = MODEL_FIXED  //0固定金额 1递增金额 2自由
    var freq = 1 // 天为单位
    var fixedAmount = 1.0 // 固定金额
    var dateSpan = arrayOf(curTime(), "")
    var endDate = ""
    var dayCount: Int = 0
    var count: Int = 0
    var opt = OPT_END_DATE // 1频率, 2结束日期, 3固定金额, 4递增最小值, 5次数
    var factor = MIN_AMOUNT
    var minAmount = 1.0
    var canBeAmount = 0.0
    var userOpt = 0

    fun init(planAmount: Double) {
        this.planAmount = planAmount
        mode = MODEL_FIXED
        freq = 1
        dateSpan[0] = curTime()
        factor = 1.0
        count = 0
        minAmount = 1.0
        canBeAmount = 0.0
        dayCount = 0
        // With no target, the plan defaults to 10 per deposit for one year from today, and the
        // deposit count is derived. Otherwise the end date stays open and a daily amount is chosen
        // so the plan lasts about a year. For example, 1000 gives ceil(2.74)=3 per day,
        // ceil(333.3)=334 days, and an end date of today plus 334 days.
        if (planAmount == 0.0) {
            fixedAmount = 10.0
            dateSpan[0].calendar().let {
                it.add(java.util.Calendar.YEAR, 1)
                endDate = TimeUtils.getStorageFormat().format(it.time)
                dateSpan[1] = endDate
            }

            opt = OPT_COUNT
        } else {
            dateSpan[1] = ""
            fixedAmount = (planAmount / 365).ceil().toDouble()
            dayCount = (planAmount / fixedAmount).ceil()
            dateSpan[0].calendar().let {
                it.add(java.util.Calendar.DAY_OF_MONTH, dayCount)
                endDate = TimeUtils.getStorageFormat().format(it.time)
            }
            opt = OPT_END_DATE
        }
    }

    fun curTime(): String {
        return TimeUtils.getCurrentTime()
    }

    fun String.calendar(): Calendar {
        return TimeUtils.getCalendar(this)
    }

    /**
     * Returns 0 when either string is under 14 characters. Otherwise it subtracts the string-wise
     * earlier date from the later one and truncates the whole days, so the order of the two
     * arguments does not matter.
     */
    fun String.dayCount(date: String) : Int{
        if (date.length < 14 || length < 14) {
            return 0
        }

        val (first, second) = this.minMax(date)
        return ((second.calendar().timeInMillis - first.calendar().timeInMillis) / 86400000).toInt()
    }

    /**
     * Orders the two strings by plain string comparison, not by parsed time.
     */
    fun String.minMax(other: String) : Pair<String, String> {
        return if (this > other) {
            Pair(other, this)
        } else {
            Pair(this, other)
        }
    }

    fun getFixedCount(sum: Double, fixed: Double) : Int {
        return Math.ceil(sum / fixed).toInt()
    }

    fun Double.ceil() : Int {
        return ceil(this).toInt()
    }
    /**
     * 由 plan = n * min + n * (n - 1) * factor / 2 求项数 n
     */
    fun getArithmeticSequence_N(min: Double, factor: Double, plan: Double) : Int {
        // Solves factor*n² + (2min−factor)*n − 2plan = 0 with the quadratic formula and rounds n
        // up. For example, min=1, factor=1, plan=10 gives (−1+√81)/2 = 4, and 1+2+3+4 = 10.
        return (((- (2 * min - factor) + sqrt((2 * min - factor).pow(2) - 4 * factor * (- plan) * 2))) / (2 * factor)).ceil()
    }
    // 只用于等差
    fun getArithmeticSequence_Max(n: Int, min: Double, factor: Double): Double {
        return min + (n - 1) * factor
    }

     fun getArithmeticSequence_Sum(min: Double, max: Double, n: Int): Double {
        return n * (min + max) / 2
    }

    fun getArithmeticSequence_Sum() {}

    /**
     * Gives the first term of a series with the given sum and step. For example, sum=100, count=5,
     * factor=1 gives 20 − 2 = 18, so the terms are 18..22.
     */
    fun getArithmeticSequence_Min(sum: Double, count: Int, factor: Double): Double {
        return sum / count - (count - 1) * factor / 2
    }

    fun getArithmeticSequence_Min(n: Int, max: Double, factor: Double): Double {
        return max - (n -1) * factor
    }

    /**
     * Returns the smaller of the receiver and the argument, so the receiver is capped at max.
     */
    fun Double.max(max: Double): Double {
        return if (this > max) {
            max
        } else {
            this
        }
    }

    /**
     * Picks which quantity process will derive after the user edits opt. While dateSpan[1] is
     * empty, the end date is always derived. Editing the end date in MODEL_FREE, or editing the
     * count, leaves this.opt unchanged.
     */
    fun refreshOpt(opt: Int) {
        userOpt = opt
        when (dateSpan[1].length) {
            0 -> {
                this.opt = OPT_END_DATE
            }
            else -> {
                when (opt) {
                    OPT_FREQ -> {
                        when (mode) {
                            MODEL_FIXED -> {
                                this.opt = if (planAmount == 0.0) OPT_COUNT else OPT_FIXED
                            }
                            MODEL_INCREASE -> {
                                this.opt = if (planAmount == 0.0) OPT_COUNT else OPT_INCREASE_MIN
                            }
                            else -> this.opt = OPT_COUNT
                        }
                    }
                    OPT_END_DATE -> {
                        when (mode) {
                            MODEL_FIXED -> this.opt = OPT_FIXED
                            MODEL_INCREASE -> this.opt = OPT_INCREASE_MIN
                        }
                    }
                    OPT_FIXED -> {
                        // Once the amount is set, either the count is derived, when there is no
                        // target or no frequency, or the frequency is.
                        this.opt = if (planAmount == 0.0) OPT_COUNT else if (freq == 0) OPT_COUNT else OPT_FREQ
                    }
                    OPT_INCREASE_MIN -> {
                        this.opt = if (planAmount == 0.0) OPT_COUNT else if (freq == 0) OPT_COUNT else OPT_FREQ
                    }
                }
            }
        }
    }

    fun process() {
        when (opt) {
            OPT_FREQ -> {
                when (mode) {
                    MODEL_FIXED -> { // 定额
                        dayCount = endDate.dayCount(dateSpan[0])
                        // Capping the fixed amount at the target keeps count at least 1 for a
                        // positive target. For example, plan=100 and fixed=30 give count=4.
                        // Integer division below then gives freq=(dayCount+1)/4.
                        count = (planAmount / fixedAmount.max(planAmount)).ceil()
                        if (count == 0) {
                            count = 1
                        }
                        freq = (dayCount + 1) / count
                    }
                    MODEL_INCREASE -> { // 递增
                        dayCount = endDate.dayCount(dateSpan[0])
                        count = getArithmeticSequence_N(minAmount, factor, planAmount)
                        // Days are divided by the series length from getArithmeticSequence_N and
                        // floored, so the last deposit falls on or before the end date.
                        freq = floor(dayCount * 1f / count).toInt()
                    }
                }
            }
            OPT_FIXED -> {
                dayCount = endDate.dayCount(dateSpan[0])
                when {
                    planAmount == 0.0 -> {
                        // A freq of 0 is treated as daily here. Both branches count the deposits
                        // inclusively over dayCount+1 days.
                        count = ((dayCount + 1) * 1.0 / (if (freq == 0) 1 else freq)).ceil()
                    }
                    freq == 0 -> {
                        count = (planAmount / fixedAmount).ceil()
                    }
                    else -> {
                        count = ((dayCount + 1) * 1.0 / freq).ceil()
                    }
                }

                if (planAmount != 0.0) {
                    // Spreads the target evenly and rounds up. For example, plan=100, dayCount=29,
                    // freq=7 gives count=ceil(30/7)=5, fixedAmount=20 and canBeAmount=100.
                    fixedAmount = ceil(planAmount / count)
                }
                canBeAmount = count * fixedAmount
            }
            OPT_END_DATE -> {
                when (mode) {
                    MODEL_FIXED -> { //定额
                        // For example, plan=100 and fixed=30 give 4 deposits. With freq=7 the last
                        // one lands (4−1)*7 = 21 days after the start date.
                        count = ceil(planAmount * 1.0 / fixedAmount).toInt()
                        dayCount = (count - 1) * (if (freq == 0) 1 else freq)
                        endDate = TimeUtils.getStorageFormat().format(dateSpan[0].calendar().apply {
                            add(java.util.Calendar.DAY_OF_MONTH, dayCount)
                        }.time)
                    }
                    MODEL_INCREASE -> { // 递增
                        var amount = minAmount
                        var n = 1
                        // Adds each series term until the running total reaches the target. For
                        // example, min=1 and factor=1 give totals 1, 3, 6, 10, so count=4.
                        while (amount < planAmount) {
                            amount += minAmount + n * factor
                            n++
                        }
                        count = n
                        dayCount = (count - 1) * (if (freq == 0) 1 else freq)
                        endDate = TimeUtils.getStorageFormat().format(dateSpan[0].calendar().apply {
                            add(java.util.Calendar.DAY_OF_MONTH, dayCount)
                        }.time)
                    }
                }
            }
            OPT_INCREASE_MIN -> {
                dayCount = endDate.dayCount(dateSpan[0])
                // 如果有频率 先计算次数
                if (freq != 0) {
                    // For example, plan=100, dayCount=28, freq=7 gives count=5 and a minimum of
                    // ceil(18)=18. A single deposit takes the whole target.
                    count = ceil((dayCount + 1) * 1.0 / freq).toInt()
                    minAmount = if (count == 1) {
                        planAmount
                    } else {
                        ceil(getArithmeticSequence_Min(planAmount, count, factor))
                    }
                    // Clamps at the 0.01 floor, because a large count or factor can push the
                    // derived minimum to zero or below.
                    if (minAmount < MIN_AMOUNT) {
                        minAmount = MIN_AMOUNT
                    }
                } else {
                    count = dayCount + 1
                    minAmount = ceil(getArithmeticSequence_Min(planAmount, count, factor))
                    if (minAmount < MIN_AMOUNT) {
                        minAmount = MIN_AMOUNT
                    }
                }
                val max = getArithmeticSequence_Max(count, minAmount, factor)
                // Reports the total the series actually reaches, which can exceed the target
                // because the minimum was rounded up.
                canBeAmount = getArithmeticSequence_Sum(minAmount, max, count)
            }
            OPT_COUNT -> {
                // Measures the span between the two stored dates rather than endDate. A freq of 0
                // counts as one day between deposits.
                dayCount = dateSpan[1].dayCount(dateSpan[0])
                val freqDays = if (freq == 0) 1 else freq
                when (mode) {
                    MODEL_FREE -> { // 自由
                        count = ((dayCount + 1) * 1.0 / freqDays).ceil()
                    }
                    MODEL_FIXED -> { // 定额
                        if (freq == 0 && planAmount > 0.0) {
                            // With no frequency and a positive target, the count comes from the
                            // target alone, and canBeAmount is not updated in this branch.
                            count = ceil(planAmount * 1.0 / fixedAmount).toInt()
                        } else {
                            count = ((dayCount + 1) * 1.0 / freqDays).ceil()
                            canBeAmount = count * fixedAmount
                        }

                    }
                    MODEL_INCREASE -> { // 递增
                        if (freq == 0 && planAmount > 0.0) {
                            var amount = minAmount
                            var n = 1
                            while (amount < planAmount) {
                                amount += minAmount + n * factor
                                n++
                            }
                            count = n
                        } else {
                            count = ((dayCount + 1) * 1.0 / freqDays).ceil()
                            val max = getArithmeticSequence_Max(count, minAmount, factor)
                            canBeAmount = getArithmeticSequence_Sum(minAmount, max, count)
                        }


                    }
                }
            }
        }
    }

    /**
     * Returns a display label for each OPT_ constant, with a fallback label for any other value,
     * defaulting to the current opt.
     */
    fun optStr(opt: Int = this.opt): String {
        return when (opt) {
            OPT_INCREASE_MIN -> "递增最小值"
            OPT_FIXED -> "固定金额"
            OPT_COUNT -> "次数"
            OPT_END_DATE -> "结束日"
            OPT_FREQ -> "频率"
            else -> "无"
        }
    }
}

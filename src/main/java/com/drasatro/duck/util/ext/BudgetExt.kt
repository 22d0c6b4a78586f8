/*
 * Extension helpers on BudgetBean that branch on cycleType() to tell whether a non-cycle budget
 * has ended or has an average, and to pick period labels. A non-cycle budget falls back to
 * getAveCurStr. Plain-function and property wrappers expose the same logic under distinct JVM
 * names.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.budget2.category.BudgetGroupBean
import com.drasatro.duck.util.curUTCTime

/**
 * 是否为非周期预算
 * 是否已经结束了
 */
fun BudgetBean?.isNoneCycleEnded(): Boolean {
    // A null budget counts as ended.
    if (this == null)
        return true
    if (this.cycleType() == 0) {
        // Without an end time, a non-cycle budget never ends.
        if (c.et.isNullOrEmpty())
            return false
        val curDate = curUTCTime()
        // Compared as strings, so the order follows time only when both values share one
        // fixed-width format; an equal value is not ended.
        if (curDate > (c.et ?: ""))
            return true
    }
    return false
}

fun BudgetBean?.isNoneCycleHasAve(): Boolean {
    // A null receiver yields true, as in isNoneCycleEnded.
    if (this == null)
        return true
    if (this.cycleType() == 0) {
        // Needs an end time and a ave that is neither null nor zero.
        if (c.et.isNullOrEmpty() || c.ave == null || c.ave == 0)
            return false
        return true
    }
    return false
}

// cycle types: 0 none, 1 month, 2 year, 3 day, 4 week
fun BudgetBean.getCurStr(): String {
    return when (this.cycleType()) {
        3 -> "今天"
        4 -> "本周"
        1 -> "本月"
        2 -> "今年"
        else -> getAveCurStr()
    }
}

fun BudgetBean.getCurLastStr(): String {
    return when (this.cycleType()) {
        3 -> "今天"
        // Week and month cycles also use the today label; only the year cycle narrows to this
        // month.
        4 -> "今天"
        1 -> "今天"
        2 -> "本月"
        else -> getAveCurStr()
    }
}

fun BudgetBean.getLastStr(): String {
    return when (this.cycleType()) {
        3 -> "昨天"
        4 -> "上周"
        1 -> "上月"
        2 -> "去年"
        else -> ""
    }
}

fun BudgetBean.getCycleStr(): String {
    return when (this.cycleType()) {
        3 -> "日"
        4 -> "周"
        1 -> "月"
        2 -> "年"
        else -> ""
    }
}

fun BudgetBean.getAveCurStr(): String {
    if (this.cycleType() == 0) {
        // Only a ave of 1 gives a label; any other value gives an empty string.
        if (c.ave == 1)
            return "今天"
    }
    return ""
}

fun List<BudgetGroupBean>?.filterNotNoneIds(): List<BudgetGroupBean>? {
    // A null list stays null.
    return this?.filter {
        !it.name.startsWith("none-")
    }
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("isNoneCycleEndedOf")
fun isNoneCycleEnded(budget: BudgetBean?): Boolean = budget.isNoneCycleEnded()

@JvmName("getCurStrOf")
fun getCurStr(budget: BudgetBean): String = budget.getCurStr()

@JvmName("getCurLastStrOf")
fun getCurLastStr(budget: BudgetBean): String = budget.getCurLastStr()

@JvmName("getAveCurStrOf")
fun getAveCurStr(budget: BudgetBean): String = budget.getAveCurStr()

val BudgetBean.aveCurStr: String
    @JvmName("aveCurStr") get() = getAveCurStr()

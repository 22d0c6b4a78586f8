/*
 * Turns a saving plan stored as JSON on a wish into a list of installment parts, and merges
 * recorded punches into that list. getType parses the plan through parsePlanBean and maps the
 * wish's target amount and the plan's freq and mode to a category from 0 to 10. getPartList
 * switches on that category to decide whether parts carry dates, whether amounts are fixed or
 * growing, and when generation stops. load then lays punched records over the generated parts by
 * matching fragmentIndex to list position, so it relies on parts being numbered from 1 in list
 * order. Each getType call parses the JSON again with a new Gson instance.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.data.model.WishPlanBean
import com.drasatro.duck.feature.wish.WishCalcHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.dayCount
import com.google.gson.Gson
import java.util.Calendar
import kotlin.math.ceil

//region 计算相关

/**
 * 根据方案生成分段列表
 */
fun WishPlanBean.getPartList(wishBean: WishBean): MutableList<WishPartBean> {
    val partList = mutableListOf<WishPartBean>()
    // An empty endDate returns an empty list for plan types that use endDate. Types 2, 3, 5 and 6
    // use only startDate and amount.
    if (endDate.isNullOrEmpty() && wishBean.getType() !in setOf(2, 3, 5, 6)) {
        return partList
    }
    // The category comes from wishBean's own stored plan JSON, while amounts, dates, freq and
    // factor below are read from this receiver.
    val type = wishBean.getType()
    when (type) {
        // Category 1 (positive target, freq 0, mode 2) produces no parts, so the result is an
        // empty list.
        1 -> {
            //该方案不生成分段
        }
        2 -> {
            //按目标金额计算次数，固定金额
            var curAmount = amount!!.toDouble()
            // The number of parts is the target divided by the installment, rounded up; a target
            // of 1000 with amount 300 gives ceil(3.33) = 4 parts of 300, so the parts can sum past
            // the target.
            val times = ceil(wishBean.amount / curAmount).toInt()
            for (index in 1..times) {
                val partBean = WishPartBean()
                partBean.amount = curAmount
                partBean.localWishId = wishBean.localId
                partBean.fragmentIndex = index
                partList.add(partBean)
            }
        }
        3 -> {
            //累计到目标金额，金额递增
            var curIndex = 1
            var curAmount = amount!!.toDouble()
            var total = 0.0
            //需要增加的金额
            val addSpace = factor
            // Parts are added until the running total reaches the target, and the last part may
            // overshoot; with amount 100, factor 50 and target 500 the parts are 100, 150, 200 and
            // 250, for a total of 700.
            while (total < wishBean.amount) {
                val partBean = WishPartBean()
                partBean.amount = curAmount
                partBean.localWishId = wishBean.localId
                partBean.fragmentIndex = curIndex++
                partList.add(partBean)
                total += curAmount
                curAmount += addSpace!!
            }
        }
        5 -> {
            //按频率打卡，累计到目标金额，固定金额
            var curAmount = amount!!.toDouble()
            // The due date starts at startDate and moves freq days after each part; with freq 7,
            // amount 200 and target 500 there are three parts, at start, start+7 and start+14.
            val shouldCalendar = startDate!!.calendar()
            var curIndex = 1
            var total = 0.0
            while (total < wishBean.amount) {
                val partBean = WishPartBean()
                partBean.shouldPunchDate =
                    TimeUtils.getSlashYearMonthDayFormat().format(shouldCalendar.time)
                partBean.amount = curAmount
                partBean.localWishId = wishBean.localId
                partBean.fragmentIndex = curIndex++
                shouldCalendar.add(Calendar.DATE, freq)
                total += curAmount
                partList.add(partBean)
            }
        }
        6 -> {
            //按频率打卡，累计到目标金额，金额递增
            var curAmount = amount!!.toDouble()
            var curIndex = 1
            var total = 0.0
            //需要增加的金额
            val addSpace = factor
            // This works like category 5 but adds factor to the amount after each part, so both
            // the date and the amount step forward together.
            val shouldCalendar = startDate!!.calendar()
            while (total < wishBean.amount) {
                val partBean = WishPartBean()
                partBean.shouldPunchDate = TimeUtils.getSlashYearMonthDayFormat().format(shouldCalendar.time)
                partBean.amount = curAmount
                partBean.localWishId = wishBean.localId
                partBean.fragmentIndex = curIndex++
                partList.add(partBean)
                total += curAmount
                shouldCalendar.add(Calendar.DATE, freq)
                curAmount += addSpace!!
            }
        }
        9 -> {
            //按频率打卡直到结束日期，固定金额
            val curAmount = amount!!.toDouble()
            val totalCalendar = endDate!!.calendar()
            val shouldCalendar = startDate!!.calendar()
            if (freq > 0) {
                var curIndex = 1
                // Only dates strictly before endDate get a part; with start on the 1st, end on the
                // 10th and freq 3, parts fall on the 1st, 4th and 7th, and the 10th is excluded.
                // The freq > 0 guard keeps the date moving forward on each pass.
                while (shouldCalendar.timeInMillis < totalCalendar.timeInMillis) {
                    val partBean = WishPartBean()
                    partBean.shouldPunchDate =
                        TimeUtils.getSlashYearMonthDayFormat().format(shouldCalendar.time)
                    partBean.fragmentIndex = curIndex++
                    partBean.amount = curAmount
                    partBean.localWishId = wishBean.localId
                    partList.add(partBean)
                    shouldCalendar.add(Calendar.DATE, freq)
                }
            }
        }
        10 -> {
            //按结束日期计算次数，金额递增
            var curAmount = amount!!.toDouble()
            // The count is fixed up front from the date span given by dayCount plus one, divided
            // by freq, instead of comparing each date with endDate as categories 9 and the default
            // branch do.
            val times = WishCalcHelper.run { ((endDate!!.dayCount(startDate!!) + 1) * 1.0 / freq).ceil() }
            //需要增加的金额
            val addSpace = factor
            val shouldCalendar = startDate!!.calendar()
            for (index in 1..times) {
                val partBean = WishPartBean()
                partBean.shouldPunchDate =
                    TimeUtils.getSlashYearMonthDayFormat().format(shouldCalendar.time)
                partBean.amount = curAmount
                partBean.localWishId = wishBean.localId
                partBean.fragmentIndex = index
                partList.add(partBean)
                shouldCalendar.add(Calendar.DATE, freq)
                curAmount += addSpace!!
            }
        }
        else -> {
            //按频率打卡直到结束日期，不设金额
            var curIndex = 1
            // The default branch covers categories 0, 4, 7 and 8. These parts get dates and
            // indexes but no amount. Category 7 always has freq 0, so the guard below leaves its
            // list empty.
            val shouldCalendar = startDate!!.calendar()
            val totalCalendar = endDate!!.calendar()
            if (freq > 0) {
                while (shouldCalendar.timeInMillis < totalCalendar.timeInMillis) {
                    val partBean = WishPartBean()
                    partBean.shouldPunchDate =
                        TimeUtils.getSlashYearMonthDayFormat().format(shouldCalendar.time)
                    partBean.fragmentIndex = curIndex++
                    partBean.localWishId = wishBean.localId
                    partList.add(partBean)
                    shouldCalendar.add(Calendar.DATE, freq)
                }
            }
        }
    }
    return partList
}

/**
 * 加载本地的打卡数据
 */
fun MutableList<WishPartBean>.load(punchedList: MutableList<WishPartBean>): MutableList<WishPartBean> {
    // With no punches, the generated list itself is returned unchanged.
    if (punchedList.isEmpty()) {
        return this
    }
    // When no parts were generated, the punches alone are returned, sorted by dateTime with the
    // newest first.
    return if (size == 0) {//只有打卡数据
        punchedList.sortedByDescending {
            it.dateTime
        }.toMutableList()
    } else {
        val dataList = mutableListOf<WishPartBean>()
        forEachIndexed { index, wishPartBean ->
            //同步打卡记录
            val curIndex = index + 1
            // Position index + 1 is matched against fragmentIndex, which lines up with the
            // numbering getPartList assigns from 1. If several punches share an index, find takes
            // the first.
            val dataBean = punchedList.find { it.fragmentIndex == curIndex }
            if (dataBean == null) {
                dataList.add(wishPartBean)
            } else {
                //同步应打卡日期
                dataBean.shouldPunchDate = wishPartBean.shouldPunchDate
                dataList.add(dataBean)
                // The matched punch is removed from the caller's list. Punches whose fragmentIndex
                // matches no position stay in punchedList and are left out of the result.
                punchedList.remove(dataBean)
            }
        }
        dataList
    }
}

/**
 * Gson returns null for null JSON, and the nullable result lets getType fall back to 0.
 */
fun WishBean.parsePlanBean(): WishPlanBean? {
    return Gson().fromJson(storagePlanJson, WishPlanBean::class.java)
}

//方案分类
fun WishBean.getType(): Int {
    // With a positive target: freq 0 maps mode 0 to 2, mode 2 to 1 and other modes to 3; non-zero
    // freq maps them to 5, 4 and 6. With a target of 0 or less: freq 0 gives 7, otherwise modes
    // map to 9, 8 and 10. For example, target 500, freq 7 and mode 1 gives 6.
    val planBean = parsePlanBean() ?: return 0
    return if (amount > 0.0) {
        if (planBean.freq == 0) {
            when (planBean.mode) {
                0 -> 2
                2 -> 1
                else -> 3
            }
        } else {
            when (planBean.mode) {
                0 -> 5
                2 -> 4
                else -> 6
            }
        }
    } else {
        if (planBean.freq == 0) {
            7
        } else {
            when (planBean.mode) {
                0 -> 9
                2 -> 8
                else -> 10
            }
        }
    }
}

//endregion
//region 获取次数计划

fun WishPlanBean.getPartCount() {

}

//endregion

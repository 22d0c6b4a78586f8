/*
 * Builds display labels for repeat settings. Cycle codes of bills and reminders become text such
 * as "每天", or a weekday, day of month or month and day taken from the start date. Reminder advance
 * counts become lead-time text. Custom cycles use the Cycle object parsed from the stored JSON.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.local
import com.google.gson.Gson
import java.util.Calendar

object CycleCalcHelper {

    /**
     * Codes 2, 3 and 4 read the start date through local() and calendar(), and fall back to a
     * generic label when there is no start date. Unknown codes give the add-cycle prompt.
     */
    fun getCycleString(cycleBill: CycleBill): String {
        val startDateString: String? = cycleBill.startDate?.local()
        val startDate: Calendar? = startDateString?.calendar()
        return when (cycleBill.cycle) {// 周期类型 1：天 2：周 3：月 4：年 5：工作日 6：自定义
            1 -> {
                "每天"
            }
            5 -> {
                "每工作日（周一至周五）"
            }
            6 -> {
                val cycleObject = Gson().fromJson(cycleBill.cycleJson, Cycle::class.java)
                cycleObject?.toString() ?: "自定义"
            }
            2 -> startDate?.let {
                val week = DateUtil.getWeek2(it)
                "每$week"
            } ?: "每周"
            3 -> startDate?.let {
                val dayOfMonth = it.get(Calendar.DAY_OF_MONTH)
                val dayMonthSb = StringBuilder("每月")
                dayMonthSb.append(dayOfMonth)
                dayMonthSb.append("日")
                dayMonthSb.toString()
            } ?: "每月"
            4 -> startDate?.let {
                // Calendar months are zero-based, so a 5 March start gives month 3 and the label
                // "每年3月5日".
                val month = it.get(Calendar.MONTH) + 1
                val day = it.get(Calendar.DAY_OF_MONTH)
                "每年$month" + "月$day" + "日"
            } ?: "每年"
            else -> {
                "添加重复周期"
            }
        }
    }

    /**
     * 周期类型 1：每天 2：每工作日 3：每周末 4：自定义
     */
    fun getCycleString(remind: Remind): String {
        // Reminders use a different numbering from bills: 2 means workdays and 3 means weekends.
        return when (remind.cycle) {
            1 -> {
                "每天"
            }
            2 -> {
                "每工作日（周一至周五）"
            }
            3 -> {
                "每周末（周六、周日）"
            }
            4 -> {
                val cycleObject = Gson().fromJson(remind.cycleJson, Cycle::class.java)
                cycleObject?.toString() ?: "自定义"
            }
            else -> {
                "添加重复周期"
            }
        }
    }


    fun getCycleString(remind: RemindAdv): String {
        // Only 0 and 7 have special labels, so 14 becomes "提前 14 天" rather than two weeks.
        return when (remind.aheadCount) {
            0 -> "准时"
            7 -> "提前 1 周"
            else -> {
                "提前 ${remind.aheadCount} 天"
            }
        }
    }

    fun getFirstBillCreateDate() {
    }

}

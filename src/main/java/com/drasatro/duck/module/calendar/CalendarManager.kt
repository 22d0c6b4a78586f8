/*
 * Turns reminders and account-linked repayment settings into calendar events and manages them in
 * the device calendar. Each event's description is the current user's md5Guid, then '#', then the
 * source localId. Deletes, queries and updates find events by matching substrings of that
 * description. Every public entry point checks calendar permission first and does nothing without
 * it; query returns null in that case. Updates delete the matching events and then add new ones.
 */
package com.drasatro.duck.module.calendar

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalType
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.Debt
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.context
import com.drasatro.duck.util.TLog
import com.google.gson.Gson

import java.util.Calendar

object CalendarManager {

    fun add(remind: Remind) {
        add(trans(remind))
    }

    fun add(capital: CapitalAccount) {
        trans(capital)?.let { add(it) }
    }

    /**
     * Parses creditJson as a Debt when the type counts as debt and as a Credit otherwise. Returns
     * null when parsing gives null or the parsed object has no remind.
     */
    private fun trans(capital: CapitalAccount): CalendarEvent? {
        return if (CapitalType.isDebt(capital.type)) {
            Gson().fromJson(capital.creditJson, Debt::class.java)?.let {
                trans(capital.localId, it)
            }
        } else {
            Gson().fromJson(capital.creditJson, Credit::class.java)?.let {
                trans(capital.localId, it)
            }
        }
    }

    /**
     * 信用卡转日历事件
     */
    private fun trans(capitalLocalId: String, credit: Credit): CalendarEvent? {
        // Recurs monthly on the repayment day. The first occurrence is today at the remind's hour
        // and minute; seconds and milliseconds keep the current clock values.
        return credit.remind?.let { remind ->
            CalendarEvent().apply {
                this.title = "记账鸭|${remind.slogan}"
                this.description = "${UserHelper.getInstance().user.mD5Guid}#$capitalLocalId"
                // Converts days ahead into minutes, for example aheadCount 2 gives 2 * 24 * 60 =
                // 2880.
                this.advanceTime = remind.aheadCount * 24 * 60
                this.rRule = getRRule(credit)
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, remind.hour)
                calendar.set(Calendar.MINUTE, remind.minute)
                this.start = calendar.timeInMillis
                // Each event lasts two minutes: 60 * 2 * 1000 = 120000 ms after start.
                this.end = this.start + 60 * 2 * 1000
            }
        }
    }

    /**
     * 债务转日历事件
     */
    private fun trans(capitalLocalId: String, debt: Debt): CalendarEvent? {
        // Builds a one-off event with no rRule, on repayDate at the remind's hour and minute. If
        // repayDate is null or calendar(it) returns null, start and end are never assigned.
        return debt.remind?.let { remind ->
            CalendarEvent().apply {
                this.title = "记账鸭|${remind.slogan}"
                this.description = "${UserHelper.getInstance().user.mD5Guid}#$capitalLocalId"
                this.advanceTime = remind.aheadCount * 24 * 60
                debt.repayDate?.let {
                    val calendar = calendar(it)
                    if (calendar != null) {
                        calendar.set(Calendar.HOUR_OF_DAY, remind.hour)
                        calendar.set(Calendar.MINUTE, remind.minute)
                        this.start = calendar.timeInMillis
                        this.end = this.start + 60 * 2 * 1000
                    }
                }
            }
        }
    }

    private fun getRRule(credit: Credit): String {
        // For example, repaymentDay 15 gives "FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=15".
        return "FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=${credit.repaymentDay}"
    }

    private fun getRRule(remind: Remind): String {
        // Cycle 1 is every day, 2 is weekdays, 3 is weekends, and 4 is a custom cycle read from
        // cycleJson. Any other value, or a custom cycle that parses to null, gives an empty rule.
        return when (remind.cycle) {
            1 -> "FREQ=DAILY;INTERVAL=1" // 每天
            2 -> "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,TU,WE,TH,FR" // 每周工作日
            3 -> "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU" // 每周休息日
            4 -> Gson().fromJson(remind.cycleJson, Cycle::class.java)?.let {
                trans(it)
            } ?: ""
            else -> ""
        }
    }

    /**
     * 提醒转日历事件
     */
    private fun trans(remind: Remind): CalendarEvent {
        // Always returns an event, starting today at the remind's hour and minute. The description
        // carries the remind's own localId, so delete(remind.localId) can find it later.
        return CalendarEvent().apply {
            this.title = "记账鸭|${remind.slogan}"
            this.rRule = getRRule(remind)
            this.description = "${UserHelper.getInstance().user.mD5Guid}#${remind.localId}"
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, remind.hour)
            calendar.set(Calendar.MINUTE, remind.minute)
            this.start = calendar.timeInMillis
            this.end = this.start + 60 * 2 * 1000
        }
    }

    /**
     * 自定义周期转 RRule
     */
    private fun trans(cycle: Cycle): String {
        // Joins three parts with ';': frequency, interval and weekday list. For example, type 2,
        // cycleCount 2 and target "1,3" give "FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=MO,WE". Type 1
        // with cycleCount 3 gives "FREQ=DAILY;INTERVAL=3;", because the empty third part still
        // adds a separator.
        val rrule: ArrayList<String> = arrayListOf()
        rrule.add(
            when (cycle.type) {
                1 -> "FREQ=DAILY"
                2 -> "FREQ=WEEKLY"
                3 -> "FREQ=MONTHLY"
                4 -> "FREQ=YEARLY"
                else -> ""
            }
        )
        rrule.add("INTERVAL=${cycle.cycleCount}")
        rrule.add(
            when (cycle.type) {
                // Target is a comma list of day numbers, where 1 is Monday and 7 is Sunday.
                // Numbers outside 1..7 are dropped, and a part that is not a number makes toInt
                // throw NumberFormatException.
                2 -> "WKST=SU;BYDAY=${cycle.target?.let {
                    it.split(",").mapNotNull {
                        when (it.toInt()) {
                            1 -> "MO"
                            2 -> "TU"
                            3 -> "WE"
                            4 -> "TH"
                            5 -> "FR"
                            6 -> "SA"
                            7 -> "SU"
                            else -> null
                        }
                    }.joinToString(",")
                }}"
                else ->  ""
            }
        )
        TLog.e("logcat", "trans:${rrule.joinToString(";")}")
        return rrule.joinToString(";")
    }

    /**
     * 添加至日历
     */
    fun add(event: CalendarEvent) {
        if (PermissionManager.hasCalendarPermission(context)) {
            val result = CalendarProviderManager.addCalendarEvent(context, event)
            // The result code is only logged: 0 is logged as added, 1 as insert failed, 2 as no
            // permission.
            when (result) {
                2 -> TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>没有权限")
                1 -> TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>插入失败")
                0 -> TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>添加成功")
            }
        }
    }

    /**
     * 删除日历事件
     */
    fun delete(localId: String) {
        if (PermissionManager.hasCalendarPermission(context)) {
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>开始删除->${localId}")
            // Matching is by substring, so any event whose description contains localId is
            // deleted.
            query(localId)?.forEach { event ->
                val delete = CalendarProviderManager.deleteCalendarEvent(context, event.id)
                TLog.e("logcat", "<font color=\"#FFFFFF\">╟────</font>删除回调->${delete}")
                // Only -2 is treated as failure; every other return value is logged as a success.
                if (delete != -2) {
                    TLog.e("logcat", "<font color=\"#FFFFFF\">╟────</font>删除[${event.id}]成功")
                }
            }
        }
    }

    /**
     * 更新日历事件
     */
    fun update(remind: Remind) {
        if (PermissionManager.hasCalendarPermission(context)) {
            // A closed remind leaves its existing events untouched. An open one has its events
            // deleted and then re-added.
            if (remind.isOpen) {
                delete(remind.localId)
                add(remind)
            }
        }
    }

    /**
     * 更新日历事件
     */
    fun update(capital: CapitalAccount) {
        if (PermissionManager.hasCalendarPermission(context)) {
            val localId = capital.localId
            // Old events are removed first. If trans returns null, the account ends up with no
            // event.
            delete(localId)
            trans(capital)?.let { add(it) }
        }
    }

    /**
     * 查询日历事件
     */
    fun query(localId: String): List<CalendarEvent>? {
        if (PermissionManager.hasCalendarPermission(context)) {
            return CalendarProviderManager.queryAccountEvent(
                context,
                CalendarProviderManager.obtainCalendarAccountID(context)
            ).filter { event -> event?.description?.contains(localId) ?: false }
        }
        return null
    }

    fun queryByCurUser(): List<CalendarEvent> {
        if (PermissionManager.hasCalendarPermission(context)) {
            val accountId = CalendarProviderManager.obtainCalendarAccountID(context)
            var md5Guid = UserHelper.getInstance().user?.mD5Guid ?: ""
            return CalendarProviderManager.queryAccountEvent(
                context,
                accountId
            ).filter { event -> event?.description?.contains(md5Guid) ?: false }
        }
        return arrayListOf()
    }

    fun queryCurUserLocalIds(): Set<String> {
        // Takes the text between the first and second '#' of each description. For example,
        // "abc#42" gives "42".
        return queryByCurUser().filter { it.description?.contains("#") ?: false }.map { it.description!!.split("#")[1] }.toSet()
    }

    /**
     * 删除当前用户的所有日历事件
     */
    fun deleteByUser() {
        if (PermissionManager.hasCalendarPermission(context)) {
            // Deletes every event whose description contains the current user's md5Guid, with the
            // same success logging as delete.
            queryByCurUser()
                .forEach {
                    val delete =
                        CalendarProviderManager.deleteCalendarEvent(context, it.id)
                    TLog.e("logcat", "<font color=\"#FFFFFF\">╟────</font>删除回调->${delete}")
                    if (delete != -2) {
                        TLog.e("logcat", "<font color=\"#FFFFFF\">╟────</font>删除[${it.id}]成功")
                    }
                }
        }
    }

}

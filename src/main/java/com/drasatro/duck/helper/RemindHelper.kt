/*
 * Keeps the system calendar in line with the app's reminders. Bookkeeping reminders come from a
 * JSON array cached in MMKV, and repayment reminders come from capital accounts whose credit JSON
 * mentions a repayment day. suspendSync reads the calendar ids once, inserts each open reminder
 * that is missing, then deletes each calendar id that matches no open reminder of either kind.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.module.calendar.CalendarManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * 提醒逻辑管理器
 */
object RemindHelper {

    /**
     * 查询提醒列表
     */
    suspend fun queryRemindList(): List<Remind> = withContext(Dispatchers.Default) {
        val localCacheStr = appendGuid("remind_list_json_cache").let {
            MMKVUtil.get(it, "")
        }
        val list = mutableListOf<Remind>()
        // Elements are added one at a time, so if a later element fails to convert, the exception
        // is only printed and the reminders parsed before it are still returned; a cache that is
        // not a JSON array yields an empty list.
        try {
            val gson = Gson()
            val jsonArray = JsonParser().parse(localCacheStr).asJsonArray
            jsonArray.forEach {
                list.add(gson.fromJson(it, Remind::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return@withContext list
    }

    /**
     * 查询还款日提醒
     */
    suspend fun queryRepayRemindList(): List<CapitalAccount> =
      withContext(Dispatchers.Default) {
         // creditJson is matched as text, not parsed: it must be non-empty, must not equal that
         // exact blank-days placeholder, and must contain either key name anywhere, even with an
         // empty value.
         return@withContext StaticDataManager.getInstance().capitals
            .filter { !it.creditJson.isNullOrEmpty() && it.creditJson != "{\"billingDay\":\"\",\"isIssue\":\"0\",\"repaymentDay\":\"\"}" }
            .filter { it.creditJson.contains("repaymentDay") || it.creditJson.contains("repayDate") }
    }

    /**
     * 提醒与系统日历的同步
     */
    suspend fun suspendSync() {
      // Any failure from the calendar calls stops the remaining steps and is logged, not rethrown;
      // cancellation is passed on to the caller.
      try {
        withContext(Dispatchers.Default) {
            TLog.e("logcat", "<font color=\"#FFFFFF\">╔═══════════════════════════════════════════════════════════════════════════════════════</font>")
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font>开始提醒与系统日历的同步：${TimeUtils.getDefaultFormat().format(Date())}")
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟───────────────────────────────────────────────────────────────────────────────────────</font>")

            // Read once: both the insert pass and the delete pass compare against this snapshot,
            // so entries inserted below are never seen by the delete pass.
            val systemIdList = CalendarManager.queryCurUserLocalIds()
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">系统日历列表 [${systemIdList.size}] 个</font>")

            val remindList = queryRemindList().filter { it.isOpen }
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">开启状态的提醒记账列表 [${remindList.size}] 个</font>")

            // 有信用卡信息取信用卡的提醒，否则取负债的提醒，都没有的跳过
            val repayMindList = queryRepayRemindList().mapNotNull {
                // Credit takes precedence, so an account with both credit and debt uses the credit
                // remind, and one with neither is dropped; the filter below also drops pairs whose
                // remind is null or closed.
                when {
                    it.credit != null -> Pair(it, it.credit!!.remind)
                    it.debt != null -> Pair(it, it.debt!!.remind)
                    else -> null
                }
            }
              .filter { it.second?.isOpen == true }.toList()
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">开启状态的还款提醒列表 [${repayMindList.size}] 个</font>")

            // 比对，遍历本地的列表，
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font>以本地的数据对比日历的列表，[本地有，日历没有的要补回来]")
            // Matching is by localId only, so bookkeeping reminders and accounts share one id
            // space in the calendar; an existing entry is never updated, even if its reminder
            // changed.
            remindList.forEach { remind ->
                if (!systemIdList.contains(remind.localId)) {
                    TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>本地有记账提醒，日历没有，进行插入:${remind.localId}")
                    CalendarManager.add(remind)
                }
            }
            repayMindList.forEach { pair ->
                if (!systemIdList.contains(pair.first.localId)) {
                    TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>本地有信用卡提醒，日历没有，进行插入:${pair.first.localId}")
                    CalendarManager.add(pair.first)
                }
            }

            // 比对，遍历系统的列表，
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font>以本地的数据对比日历的列表，[本地没有，日历有的要进行删除]")
            // An id is kept if it matches either list; with calendar ids [a, b], an open reminder
            // a and no repayment reminders, b is deleted. A reminder that exists locally but is
            // closed was filtered out above, so its calendar entry is deleted as well.
            systemIdList.forEach { systemId ->

                val hasRemind = remindList.any { it.localId == systemId }
                val hasRepay = repayMindList.any { it.first.localId == systemId }
                if (!hasRemind && !hasRepay) {
                    TLog.e("logcat", "<font color=\"#FFFFFF\">╟──</font>本地没有，日历有，进行删除:$systemId")
                    CalendarManager.delete(systemId)
                }
            }

            TLog.e("logcat", "<font color=\"#FFFFFF\">╟───────────────────────────────────────────────────────────────────────────────────────</font>")
            TLog.e("logcat", "<font color=\"#FFFFFF\">╟</font>完成同步：${TimeUtils.getDefaultFormat().format(Date())}")
            TLog.e("logcat", "<font color=\"#FFFFFF\">╚═══════════════════════════════════════════════════════════════════════════════════════</font>")


        }
      } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
      }
    }
}

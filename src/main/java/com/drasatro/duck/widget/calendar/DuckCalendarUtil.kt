/*
 * Prepares per-day data for a month calendar. getRepayMap reads a book's credit and borrowing
 * accounts and maps each upcoming repayment date to the ids of the accounts due that day.
 * getScheme reads that map and the user's bubble filter. calcHotRound and calcIERound are pure
 * helpers: they take a 6x7 boolean grid of marked days and a cell key written as row digit plus
 * column digit, and return 0/1 strings telling which sides or corners of that cell border unmarked
 * cells. The two helpers share only that grid shape and key format.
 */
package com.drasatro.duck.widget.calendar

import android.util.Log
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.Debt
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.SPUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.context
import com.google.gson.Gson
import com.haibin.calendarview.Calendar

object DuckCalendarUtil {
    const val TAG = "DuckCalendarUtil"

    fun getScheme(
        calendars: List<Calendar>,
        bookId: String,
        selectedCalendar: Calendar
    ): MutableMap<String, Calendar> {

        val map = HashMap<String, Calendar>()

        //用帐户区的 "年月日" 统计 还款信息  key 年月日 value 作为房贷、信用卡账户ID的字符串拼接（逗号）
        val repayMap = getRepayMap(bookId)

        //日历气泡过滤：1订阅、2提醒、3还款
        val calendarFilter =
            SPUtils.get(context, appendGuid("calendar_filter"), if (VIPHelper.isVIP()) "123" else "") as String
        // The filter is a string of digit flags, tested with contains. VIPs default to all three
        // and others to none; a stored "13" shows subscriptions and repayments but not reminders.
        val show_subscribe = calendarFilter.contains("1")
        val show_bill_remind = calendarFilter.contains("2")
        val show_repay = calendarFilter.contains("3")


        //按天统计收入、支出 给气泡用
        val ie_status = arrayOf(
            booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
        )
        // Each grid has six rows of seven cells. calcHotRound and calcIERound assume exactly this
        // shape, because they treat row 5 and column 6 as the edges.
        val income_status = arrayOf(
            booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
        )
        val expense_status = arrayOf(
            booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
            , booleanArrayOf(false, false, false, false, false, false, false)
        )


        val ie_status_map = HashMap<String, Any>()
        val income_status_map = HashMap<String, Any>()
        val expense_status_map = HashMap<String, Any>()

        repayMap.keys.forEach {
            Log.e("key___", it)
        }

        return map
    }


    fun getRepayMap(bookId: String): Map<String, String> {
        // The borrowings are appended to the credit list, so in every comma-joined value,
        // credit-card ids come before loan ids that share the same date.
        val accounts = CapitalAccountDBHelper.queryByCapitalTypeAndBookId(bookId, CapitalAccountType.CREDIT.value)
        val borrowings = CapitalAccountDBHelper.queryByCapitalTypeAndBookId(bookId, CapitalAccountType.BORROW.value)
        accounts.addAll(borrowings)
        val repayMap = HashMap<String, String>()

        // Today's day of month is read once and used to decide, for every credit account, whether
        // its repayment falls this month or next.
        val curDay = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)
        accounts?.forEach {
            //拥有负债的资产 或 无债务的信用卡（欠款金额小于0）
            if (it.theoryAmount < 0) {
                // Only accounts whose theoryAmount is below zero reach here. Those at zero or
                // above get no entry.
                if (it.type == CapitalAccountType.BORROW.value) {
                    val debt = Gson().fromJson(it.creditJson, Debt::class.java)
                    if (debt != null && debt.repayDate != null) {
                        // The key is the first eight characters of the stored repayDate, which
                        // matches the key format built for credit cards below. A repayDate shorter
                        // than eight characters throws StringIndexOutOfBoundsException.
                        val repayDate = debt.repayDate!!.substring(0, 8)
                        // Accounts due on the same key are joined with commas, for example "c1"
                        // and then "c1,d7".
                        val accountIds = repayMap.get(repayDate)
                        //值为房贷、信用卡ID的以逗号分隔的字符串
                        repayMap[repayDate] = if (accountIds.isNullOrEmpty()) it.localId
                        else "${accountIds},${it.localId}"
                    }
                } else if (it.type == CapitalAccountType.CREDIT.value) {
                    val credit = Gson().fromJson(it.creditJson, Credit::class.java)
                    if (credit != null) {
                        val hasRepayDay = credit.repaymentDay != null && credit.repaymentDay.isNotEmpty()
                        if (hasRepayDay) {
                            // repaymentDay is a day-of-month string. A non-numeric value throws
                            // NumberFormatException, and nothing in this method catches it.
                            var repayDay = credit.repaymentDay.toInt()
                            val calendar = java.util.Calendar.getInstance()
                            // A repayment day already past this month moves to next month. For
                            // example, on the 25th a repaymentDay of "10" becomes next month's
                            // 10th. A day equal to today stays in this month.
                            if (repayDay < curDay) {
                                calendar.add(java.util.Calendar.MONTH, 1)
                            }
                            val maxDayOfMonth = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
                            // The day is clamped to the length of the target month, so "31"
                            // becomes the 30th in a 30-day month.
                            if (repayDay > maxDayOfMonth) {
                                repayDay = maxDayOfMonth
                            }
                            calendar[java.util.Calendar.DAY_OF_MONTH] = repayDay
                            // The formatted date is cut to eight characters so that it uses the
                            // same key format as the debt branch.
                            val repayDate = TimeUtils.getStorageFormat().format(calendar.time).substring(0, 8)
                            TLog.e(TAG, "repayDate:$repayDate")
                            val accountIds = repayMap.get(repayDate)
                            repayMap[repayDate] = if (accountIds.isNullOrEmpty()) it.localId
                            else "${accountIds},${it.localId}"
                        }
                    }
                }
            }
        }
        return repayMap
    }


    /**
     * 计算热点应该显示在哪个圆角上
     */
    fun calcHotRound(arr: Array<BooleanArray>, index: String): String {
        val hotRound = StringBuilder()
        // The scan stops at the cell whose "$row$col" key equals index. With at most 6 rows and 7
        // columns every key is two digits and unique. Because forEachIndexed is inline, the return
        // inside it exits calcHotRound.
        arr.forEachIndexed { index1, booleans ->
            booleans.forEachIndexed { index2, b ->
                if ("$index1$index2" == index) {
                    // The first four flags are the corners top-left, top-right, bottom-left and
                    // bottom-right. A corner is 1 only when the cell is set and both the vertical
                    // and horizontal neighbours on that side are unset or off the grid. For a set
                    // cell at "01" with [0][0] false, [0][2] true and [1][1] false, the first four
                    // flags are "1010".
                    hotRound.append(
                        if (
                            b && (index1 == 0 || !arr[index1 - 1][index2])
                            && (index2 == 0 || !arr[index1][index2 - 1]))
                            1 else 0
                    )
                    hotRound.append(
                        if (
                            b && (index1 == 0 || !arr[index1 - 1][index2])
                            && (index2 == 6 || !arr[index1][index2 + 1]))
                            1 else 0
                    )
                    hotRound.append(
                        if (
                            b && (index1 == 5 || !arr[index1 + 1][index2])
                            && (index2 == 0 || !arr[index1][index2 - 1]))
                            1 else 0
                    )
                    hotRound.append(
                        if (
                            b && (index1 == 5 || !arr[index1 + 1][index2])
                            && (index2 == 6 || !arr[index1][index2 + 1]))
                            1 else 0
                    )
                    // The last four flags are left, right, left, right, using only the horizontal
                    // neighbours. In the example above they are "1010", which gives "10101010".
                    hotRound.append(if (b && (index2 == 0 || !arr[index1][index2 - 1])) 1 else 0)
                    hotRound.append(if (b && (index2 == 6 || !arr[index1][index2 + 1])) 1 else 0)
                    hotRound.append(if (b && (index2 == 0 || !arr[index1][index2 - 1])) 1 else 0)
                    hotRound.append(if (b && (index2 == 6 || !arr[index1][index2 + 1])) 1 else 0)
                    return hotRound.toString()
                }
            }
        }
        // An index that matches no cell gives all eight flags as zero.
        return "00000000"
    }


    /**
     * 计算收支气泡的左右圆角
     */
    fun calcIERound(arr: Array<BooleanArray>, index: String): String {
        val roundStr = StringBuilder()
        arr.forEachIndexed { index1, booleans ->
            booleans.forEachIndexed { index2, b ->
                if ("$index1$index2" == index) {
                    // Only horizontal neighbours count here. For a row starting [true, true,
                    // false], index "00" gives "10" and "01" gives "01". An unset cell always
                    // gives "00".
                    roundStr.append(if (b && (index2 == 0 || !arr[index1][index2 - 1])) 1 else 0)
                    roundStr.append(if (b && (index2 == 6 || !arr[index1][index2 + 1])) 1 else 0)
                    return roundStr.toString()
                }
            }
        }
        return "00"
    }


}

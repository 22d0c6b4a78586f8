/*
 * Works out, for a credit-type capital account, how much of the current billing cycle is still
 * owed and how much has been repaid. Both overloads take the billing and repayment days from the
 * account's credit JSON and use them to find where the current statement starts. They then query
 * bills and amount-update records from that start to a far-future bound. These records are folded
 * into a signed total, which is compared with the account's theoryAmount. The first overload works
 * from a given date and account id on the caller's thread; the second uses the current time and a
 * loaded account on the Default dispatcher.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.DoubleUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.maxZero
import com.drasatro.duck.util.sub
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarUtil2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CapitalCalcHelper2 {

    const val TAG = "CapitalCalcHelper2"

    /**
     * Returns (0.0, 0.0) unless the id resolves to a type 2 account whose creditJson parses.
     * Otherwise it returns the remaining amount, capped at zero from above, paired with the signed
     * total of outflows.
     */
    fun getRemindShouldRepay(date: Calendar, capitalId: String): Pair<Double, Double> {
        val capitalAccount = CapitalAccountDBHelper.queryById(capitalId)
        if (capitalAccount != null && capitalAccount.type == 2) {
            val credit = Gson().fromJson(capitalAccount.creditJson, Credit::class.java)
            if (credit != null) {
                val rolling = credit.isIssue == "1"
                var billingDay = credit.billingDay.toInt()
                val repaymentDay = credit.repaymentDay.toInt()
                TLog.e(TAG, "date:" + date + "\t" + billingDay)
                val calendar = CalendarUtil2.convert(date)
                val currentDay = calendar.get(java.util.Calendar.DATE)
                // When isIssue is "1", the statement starts the day after the billing day, and 31
                // wraps round to 1.
                if (rolling) {
                    if (billingDay == 31) {
                        billingDay = 1
                    } else {
                        billingDay = billingDay + 1
                    }
                }
                // 判断账单跨月时，应该落在哪个月,还款日基本是在账单日之后的
                if (billingDay > repaymentDay) {
                    // 账单日在还款日的后面，说明是跨月的，如果当前日期 < 账单日，那么时间就是上个月的账单
                    calendar[java.util.Calendar.DAY_OF_MONTH] = 1
                    // Unlike the suspend overload, this shift happens whenever billingDay exceeds
                    // repaymentDay, whatever the current day is; only the month matters here,
                    // since the day is replaced below.
                    calendar.add(java.util.Calendar.MONTH, -1)
                }
                // 设置账单日
                if (billingDay > currentDay) {
                    //获取当月的最大日期
                    //如果需要设置大于最大时间的日期 那么就设置为最大时间，如计算2月21号时，账单日是28日，当前设置账单日是31日，那么就需要设置为28日
                    val maxDate = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
                    // Clamps to the month's length, so billing day 31 in a 30-day month gives the
                    // 30th.
                    if (billingDay > maxDate) {
                        calendar[java.util.Calendar.DAY_OF_MONTH] = maxDate
                    } else {
                        calendar[java.util.Calendar.DAY_OF_MONTH] = billingDay
                    }
                } else {
                    calendar[java.util.Calendar.DAY_OF_MONTH] = billingDay
                }
                val startDate = calendar.time
                val startTime = DateUtil.getDayMinTime(TimeUtils.getStorageFormat().format(startDate))
                TLog.e(TAG, "startDay:" + startTime + "\tend:29991231235959")
                val endDate = "29991231235959"
                val dates = arrayOf(startTime, endDate)
                // The span runs from the start of the statement day to a fixed far-future
                // timestamp, so every later record counts.
                val billList = BillDBHelper.queryAccountBillsByDateSpan(capitalId, *dates)
                val updateList =
                    CapitalAmountUpdateRecordBeanDBHelper.queryByDateSpan(capitalId, dates)
                var shouldRepay = 0.0
                // Outflows reduce the total. Attribute 1 bills always count, and attribute 3 bills
                // count only when this account is the transfer source; other attributes are
                // ignored.
                for (b in billList) {
                    if (b.attribute == 1) {
                        shouldRepay = DoubleUtils.sub(shouldRepay, b.amount)
                    } else if (b.attribute == 3) {
                        if (capitalId == b.transferFrom) {
                            shouldRepay = DoubleUtils.sub(shouldRepay, b.amount)
                        }
                    }
                }
                // Only type 2 update records with a negative amount count, and their negative
                // amount is added.
                for (update in updateList) {
                    if (update.type == 2) { //还款
                        if (update.amount < 0) {
                            shouldRepay = DoubleUtils.add(shouldRepay, update.amount)
                        }
                    }
                }
                //有赚
                val repaid = if (shouldRepay > 0) 0.0 else shouldRepay
                // A positive total counts as zero repaid. For example, theoryAmount -500 and total
                // -200 give -500 - (-200) = -300, which is kept because it is not above zero, so
                // the result is (-300, -200).
                var leftRepay = DoubleUtils.sub(capitalAccount.theoryAmount, repaid)
                TLog.e("getRemindShouldRepay", capitalAccount.theoryAmount.toString() + "\t" + leftRepay)
                if (leftRepay > 0) {
                    leftRepay = 0.0
                }
                return Pair(leftRepay, shouldRepay)
            }
        }
        return Pair(0.0, 0.0)
    }

    /**
     * Runs the same calculation for the current date off the caller's thread, and also returns
     * (0.0, 0.0) when billingDay is null or empty.
     */
    suspend fun getRemindShouldRepay(capitalAccount: CapitalAccount): Pair<Double, Double> =
        withContext(Dispatchers.Default) {
            val credit = Gson().fromJson(capitalAccount.creditJson, Credit::class.java)
            if (credit == null || credit.billingDay.isNullOrEmpty()) {
                return@withContext Pair(0.0, 0.0)
            }
            var billingDay = credit.billingDay.toInt()
            val repaymentDay = credit.repaymentDay.toInt()
            val rolling = credit.isIssue == "1"
            if (rolling) {
                billingDay = if (billingDay == 31) {
                    1
                } else {
                    billingDay + 1
                }
            }
            val calendar = java.util.Calendar.getInstance()
            val currentDay = calendar.get(java.util.Calendar.DATE)
            // 判断账单跨月时，应该落在哪个月,还款日基本是在账单日之后的
            if (billingDay > repaymentDay && billingDay > currentDay) {
                // 账单日在还款日的后面，说明是跨月的，如果当前日期 < 账单日，那么时间就是上个月的账单
                calendar[java.util.Calendar.DAY_OF_MONTH] = 1
                // Here the statement moves to the previous month only when billingDay exceeds both
                // repaymentDay and today's day of month.
                calendar.add(java.util.Calendar.MONTH, -1)
            }
            // 设置账单日
            if (billingDay > currentDay) {
                //获取当月的最大日期
                //如果需要设置大于最大时间的日期 那么就设置为最大时间，如计算2月21号时，账单日是28日，当前设置账单日是31日，那么就需要设置为28日
                val maxDate = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
                if (billingDay > maxDate) {
                    calendar[java.util.Calendar.DAY_OF_MONTH] = maxDate
                } else {
                    calendar[java.util.Calendar.DAY_OF_MONTH] = billingDay
                }
            } else {
                calendar[java.util.Calendar.DAY_OF_MONTH] = billingDay
            }
            val startDate = calendar.time
            val startTime = TimeUtils.getStorageFormat().format(startDate).dayMin()
            TLog.e("logcat", "startDay:" + startTime)
            calendar.add(java.util.Calendar.MONTH, 1)
            val dates = arrayOf(startTime, "29991231235959")
            val billList =
                BillDBHelper.queryAccountBillsByDateSpan(capitalAccount.localId, *dates)
            val updateList = CapitalAmountUpdateRecordBeanDBHelper.queryByDateSpan(
                capitalAccount.localId,
                dates
            )
            var shouldRepay = 0.0
            for (b in billList) {
                if (b.attribute == 1) {
                    shouldRepay = shouldRepay.sub(b.amount)
                } else if (b.attribute == 3) {
                    if (capitalAccount.localId == b.transferFrom) {
                        shouldRepay = shouldRepay.sub(b.amount)
                    }
                }
            }
            for (update in updateList) {
                if (update.type == 2) { // 还款
                    if (update.amount < 0) {
                        shouldRepay = shouldRepay.add(update.amount)
                    }
                }
            }
            //有赚
            shouldRepay = shouldRepay.maxZero()

            // The second element is recomputed as theoryAmount minus leftRepay, so both returned
            // values are derived from theoryAmount through maxZero.
            val theoryAmount = capitalAccount.theoryAmount
            val leftRepay = theoryAmount.sub(shouldRepay).maxZero()
            shouldRepay = theoryAmount.sub(leftRepay).maxZero()

            Pair(leftRepay, shouldRepay)
        }

}

/*
 * Builds, for each capital account with a credit setting, the current billing span, the current
 * and previous repayment dates, the billed and unbilled amounts and a repayment hint. It caches
 * the result in creditMap, keyed by the account's localId. reload(capital) reads the account's
 * credit setting and derives the dates from the current time. It then sums the matching bills and
 * amount records from StaticDataManager against the billing span. reload() repeats this for every
 * capital the data manager holds, and an account whose billing day is empty ends up with no entry.
 */
package com.drasatro.duck.feature.capital

import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getDay
import com.drasatro.duck.util.monthZero
import com.drasatro.duck.util.string
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.filterCapital
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.parseCredit
import java.util.Calendar
import kotlin.math.abs

class CreditManager private constructor() {
    companion object {
        @Volatile private var instance: CreditManager? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked fast path see a fully set
         * instance, and the second null check inside the lock stops two threads from both creating
         * one.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: CreditManager().also { instance = it }
        }

        const val TAG = "CreditManager"
    }

    class CreditBean {
        var billDay = 0 //账单日
        var repayDay = 0 //还款日
        var lastRepayDate = "" //上期还款日
        var curRepayDate = "" //当期还款日
        var billingAmount = 0.0 //账单金额
        /**
         * Start of the billing span, moved one day later when isIssue is "1".
         */
        var billingDate = ""
        var nextBillingDate = "" //当期账单日
        var unBillingAmount = 0.0 //非账单金额
        /**
         * Stays empty when neither the billed nor the unbilled amount is positive.
         */
        var repayHint = ""
    }

    /**资金账户ID ⇒ CreditBean */
    val creditMap = mutableMapOf<String, CreditBean>()
    val dataManager = StaticDataManager.getInstance()

    fun reload(capital: CapitalAccount) {
        // The old entry is dropped first, so an account whose billing day was cleared keeps no
        // stale data.
        creditMap.remove(capital.localId)
        val credit = parseCredit(capital)
        if (credit?.billingDay.isNullOrEmpty()) return
        val bean = CreditBean()
        // Precondition: once billingDay is set, both it and repaymentDay must be present and
        // numeric, or the !! or toInt call throws.
        bean.billDay = credit?.billingDay!!.toInt() //账单日
        bean.repayDay = credit.repaymentDay!!.toInt() //还款日
        val now = curTime()
        val span = DuckDateHelper.getMonthLimit(now, bean.billDay)
        //计算当期还款日
        bean.billingDate = span[0]
        bean.nextBillingDate = span[1]
        var calRepay = calendar(bean.nextBillingDate)//获取当前账期时间对象
        calRepay = monthZero(calRepay, 1)
        // Example: a next billing date on the 20th with repayDay 8 gives 8 < 20, so the month is
        // advanced and the repayment falls on the 8th. With repayDay 25 there is no extra month.
        if (bean.repayDay < getDay(bean.nextBillingDate)) calRepay.add(Calendar.MONTH, 1) //还款日小于当前账期结束时间 表示在当期后还需要递增一个月
        calRepay[Calendar.DAY_OF_MONTH] = bean.repayDay
        bean.curRepayDate = string(calRepay)
        //上一期还款日
        calRepay = monthZero(calRepay, 1)
        // The previous repayment date is the same repayDay one month earlier.
        calRepay.add(Calendar.MONTH, -1)
        calRepay[Calendar.DAY_OF_MONTH] = bean.repayDay
        bean.lastRepayDate = string(calRepay)

        var startTime = bean.billingDate
        var endTime = bean.nextBillingDate
        if (credit.isIssue == "1") { //是当日出账 则起止时间各增加一天
            startTime = string(calendar(bean.billingDate).apply { add(Calendar.DATE, 1) })
            endTime = string(calendar(bean.nextBillingDate).apply { add(Calendar.DATE, 1) })
        }
        bean.billingDate = startTime //账单日
        // Only the start bound goes through utc. Both bounds are later compared with createDate as
        // strings.
        startTime = utc(startTime)
        val billSpan = arrayOf(startTime, endTime)

        TLog.e(TAG, "账户名：${capital.name}  本期还款日期：${bean.curRepayDate} 上期还款日:${bean.lastRepayDate} 账单日:${bean.billingDate}  billSpan:${billSpan[0]} - ${billSpan[1]}")
        // 计算账单金额和非账单金额
        var repayMoney = 0.0
        var billMoney = 0.0
        var unBillMoney = 0.0
        // Each bill's offset for this account decides its bucket. Spending before the span start
        // counts as billed, spending inside the span counts as unbilled, and spending at or after
        // the span end is ignored. Any non-negative offset counts as repayment.
        dataManager.bills.filterCapital(capital.localId).forEach { bll ->
            val amount = bll.getAmountOffset(capital.localId)
            TLog.e(TAG, "------> bill:${bll.amount} -- offset:$amount -- cap:${capital.localId}  -- bil:${bll.localId}")
            if (amount < 0) { //消费账单
                if (bll.createDate < billSpan[0]) { //账单日较早则记为账单还款额
                    billMoney += abs(amount)
                } else if (bll.createDate < billSpan[1]) {
                    unBillMoney += abs(amount) // 记为非账单还款额
                }
            } else { //收入，抵消
                repayMoney += amount
            }
        }
        // Amount records for this account are sorted into the same buckets by their own amount.
        dataManager.amountRecords.forEach { bl ->
            if (bl.capitalAccountId == capital.localId) {
                if (bl.amount < 0) {
                    val amount = abs(bl.amount)
                    if (bl.createDate < billSpan[0]) {
                        billMoney += amount
                    } else if (bl.createDate < billSpan[1]) {
                        unBillMoney += amount
                    }
                } else repayMoney += bl.amount
            }
        }
        //收入先抵消账单金额，剩余部分再抵消非账单金额
        if (repayMoney > 0) {
            // Example: billed 300, unbilled 200 and repaid 350 leave billed 0 and unbilled 150.
            // Repaid 600 clears both, and the 100 left over is dropped.
            if (repayMoney <= billMoney) {
                billMoney -= repayMoney
            } else {
                repayMoney -= billMoney
                billMoney = 0.0
                unBillMoney = if (repayMoney > unBillMoney) 0.0 else unBillMoney - repayMoney
            }
        }
        bean.billingAmount = billMoney
        bean.unBillingAmount = unBillMoney

        //生成还款提示
        if (bean.billingAmount > 0) {
            // This is a string comparison. Before the previous repayment date, only the billed
            // amount is shown as a day countdown. After it, the hint shows the current repayment
            // date with billed plus unbilled.
            if (now < bean.lastRepayDate) { //未到上期还款日
                bean.repayHint = "${dayCount(now, bean.lastRepayDate)}天后应还${string(bean.billingAmount)}"
            } else {
                bean.repayHint = "${formatTime(bean.curRepayDate, TimeUtils.getSlashYearMonthDayFormat())}应还${string(bean.billingAmount + bean.unBillingAmount)}"
            }
        } else {
            if (bean.unBillingAmount > 0) { //无账单金额，应还金额为当期
                bean.repayHint = "${formatTime(bean.curRepayDate, TimeUtils.getSlashYearMonthDayFormat())}应还${string(bean.unBillingAmount)}"
            }
        }
        bean.billDay = credit.billingDay!!.toInt()
        creditMap[capital.localId] = bean
    }

    fun reload() {
        // Each call replaces only that account's own entry in creditMap.
        dataManager.capitals.forEach {
            reload(it)
        }
    }

}

/*
 * Derives bookkeeping figures from the bills and balance-adjustment records held by
 * StaticDataManager: running totals, counts, category buckets, credit-card phase amounts,
 * repayment reminders and display strings for transfers. Several methods return a pair of
 * closures. The first closure is fed one item at a time, and the second reads the result built up
 * in captured local variables, so each call to the factory starts a fresh accumulator. For credit
 * accounts, setPhaseAmount writes repayDaySpan, creditSpan and creditAmount onto the
 * CapitalAccount, and getCreditRepayRemind reads those fields, so setPhaseAmount must run on the
 * account first. The transfer helpers each classify a transfer by whether its source or target
 * account is of BORROW or LEND type.
 */
package com.drasatro.duck.util

import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.IRTAmount
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.filterCapital
import com.drasatro.duck.util.ext.parseCredit
import java.util.Calendar
import kotlin.math.abs

/**
 * Holds no fields of its own; all mutable state lives in closure captures or is written onto the
 * CapitalAccount passed in.
 */
object DuckCalcHelper {

    /**
     * Returns (feeder, reader). The feeder splits each bill's signed offset: a negative offset is
     * added to expenditure as an absolute value, and a zero or positive one is added to income.
     * The reader yields ((income, expenditure, transfer), income minus expenditure). For example,
     * offsets -30 and +50 give income 50, expenditure 30 and net 20.
     */
    fun getIETSAmount(): Pair<(Bill) -> Unit, () -> Pair<Triple<Double, Double, Double>, Double>> {
        var income = 0.0//收入
        var expenditure = 0.0//支出
        var transfer = 0.0//转账
        return Pair<(Bill) -> Unit, () -> Pair<Triple<Double, Double, Double>, Double>>({ bill: Bill ->
            val amountOffset = bill.getAmountOffset()
            // A zero offset takes the income branch and adds nothing.
            if (amountOffset < 0) {
                expenditure = abs(amountOffset).let { expenditure.add(it) }
            } else {
                income = amountOffset.let { income.add(it) }
            }
            // Attribute 3 bills also add their raw amount to the transfer total, and their offset
            // has still been counted above, so transfers are not excluded from income or
            // expenditure.
            if (bill.attribute == 3) {
                transfer = transfer.add(bill.amount)
            }
        }, {
            Pair(Triple(income, expenditure, transfer), income.sub(expenditure))
        })
    }

    /**
     * Returns (feeder, reader) for refunds. Only attribute 1 bills with a positive reverseAmount
     * count. refund sums reverseAmount, and discount sums the part that exceeds the bill's own
     * amount. For example, amount 100 with reverseAmount 120 adds 120 to refund and 20 to
     * discount.
     */
    fun getRefundAmount(): Pair<(Bill) -> Unit, () -> Pair<Double, Double>> {
        var refund = 0.0//退款
        var discount = 0.0//退款超出原金额的部分
        return Pair<(Bill) -> Unit, () -> Pair<Double, Double>>({ bill: Bill ->
            if (bill.attribute == 1) {
                val reverseAmount = bill.reverseAmount
                if (reverseAmount > 0) {
                    refund = refund.add(reverseAmount)
                    if (reverseAmount > bill.amount) {
                        discount = discount.add(reverseAmount.sub(bill.amount))
                    }
                }
            }
        }, {
            Pair(refund, discount)
        })
    }

    /**
     * Counts every bill in all, attribute 1 as expense and attribute 2 as income; any other
     * attribute raises only all.
     */
    fun getIESCount(): Pair<(Bill) -> Unit, () -> Triple<Int, Int, Int>> {
        var all = 0//全部
        var expense = 0//支出
        var income = 0//收入
        return Pair<(Bill) -> Unit, () -> Triple<Int, Int, Int>>({ bill: Bill ->
            all++
            if (bill.attribute == 1) {
                expense++
            } else if (bill.attribute == 2) {
                income++
            }
        }, {
            // The order is (income, expense, all), which is not the order in which the counters
            // are declared; callers must destructure in this order.
            Triple(income, expense, all)
        })
    }

    /**
     * The feeder reads only the entry key, looks it up in categoryMap and ignores keys it cannot
     * find. A top-level category (null or empty localParentId) gets a zero-valued bean in mapP,
     * and a child category makes sure its parent has one there. The reader returns the mapP beans,
     * so the result is grouped by top-level category.
     */
    fun getRatioList(pieType: Int): Pair<(Map.Entry<String, List<Bill>>) -> Unit, () -> List<RatioChartBean>> {
        val mapP = HashMap<Category, RatioChartBean>()
        val mapC = HashMap<Category, RatioChartBean>()
        val manager = StaticDataManager.getInstance()
        return Pair<(Map.Entry<String, List<Bill>>) -> Unit, () -> List<RatioChartBean>>({ entry: Map.Entry<String, List<Bill>> ->
            val key = entry.key
            val category = manager.categoryMap.get(key)
            if (category != null) {
                if (category.localParentId.isNullOrEmpty()) {
                    // An existing bean is reused, so feeding the same category twice does not
                    // replace the bean already stored.
                    val get = mapP.get(category) ?: RatioChartBean(category, 0.0, 0, 0.0, true, mutableListOf())
                    mapP[category] = get
                } else {
                    val parentCategory = manager.categoryMap.get(category.localParentId)
                    if (parentCategory != null) {
                        val get = mapP.get(parentCategory) ?: RatioChartBean(parentCategory, 0.0, 0, 0.0, true, mutableListOf())
                        mapP[parentCategory] = get
                    }
                    val get = mapP.get(category) ?: RatioChartBean(category, 0.0, 0, 0.0, true)
                    mapC[category] = get
                }
            }
        }, {
            mapP.values.toList()
        })
    }

    /**
     * Counter closure: the feeder ignores its Int argument and counts calls, printing a line each
     * time, and the reader prints and returns the count.
     */
    fun closure(): Pair<(Int) -> Unit, () -> Int> {
        var count = 0
        return Pair<(Int) -> Unit, () -> Int>({

            count++
            println("执行计算")
        }, {
            println("执行结果")
            count
        })
    }

    /**
     * Returns (repayment date, remainingRepayable, notBilled) for a credit account. notBilled sums
     * outflows recorded after the most recent billing cutoff, and both amounts are zero or
     * negative.
     */
    fun getRemainingRepayableAndNotBilled(
        capital: CapitalAccount,
        credit: Credit
    ): Triple<String, Double, Double> {
        // A non-negative balance means nothing is owed, so the result is an empty date and two
        // zeros, without reading any records.
        if (capital.theoryAmount >= 0) {
            return Triple("", 0.0, 0.0)
        }
        val billingDay = credit.billingDay
        // billingDay is a String; toInt throws NumberFormatException if it is not numeric.
        val day = billingDay.toInt()//账单日
        // When isIssue equals "1", the cutoff moves one day later, at the step below.
        val issue = credit.isIssue == "1"
        val cur = DuckDateHelper.curDay
        val billCalendar = Calendar.getInstance()
        //账单日大于当前日时（当前日为本月最后一天除外），最近一次账单日在上个月
        if (day > cur) {
            //当前月最后一天是否是当前天
            val toDay = billCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Example: billing day 20 and today the 10th places the cutoff in the previous month.
            // If today is the last day of the month, the month is kept even when the billing day
            // is larger (for example, 31 on the 30th of a 30-day month).
            if (cur != toDay) { billCalendar.add(Calendar.MONTH, -1) }
        }
        // The month is adjusted before the day is applied, so the day lands in the chosen month.
        billCalendar.setMaxDay(day)
        if (issue) {
            billCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        val bilDay =
            TimeUtils.getStorageFormat().format(billCalendar.time)
        // The cutoff is compared with each record's createDate using >, so both need an ordering
        // that follows time.
        val utc = dayMin(bilDay).utc()
        TLog.e("logcat", "账单日：$utc")
        // 筛选账单日之后
        val manager = StaticDataManager.getInstance()
        var notBilled = 0.0
        for (bill in manager.bills) {
            // Transfers out of this account are matched through transferFrom as well as through
            // capitalAccountId.
            if (bill.capitalAccountId == capital.localId || bill.transferFrom == capital.localId) {
                if (bill.createDate > utc) {
                    val amountOffset = bill.getAmountOffset(capital.localId)
                    // Only outflows are summed, so notBilled never becomes positive.
                    if (amountOffset < 0) {
                        notBilled += amountOffset
                    }
                }
            }
        }
        // Balance adjustments after the cutoff count the same way as bills, and only negative ones
        // are added.
        for (c in manager.amountRecords) {
            if (c.capitalAccountId == capital.localId) {
                if (c.createDate > utc) {
                    if (c.amount < 0) {
                        notBilled += c.amount
                    }
                }
            }
        }
        TLog.e("logcat", "notBilled:${notBilled}")
        var remainingRepayable = 0.0
        // 帐户余额 < 未出账账单的情况：说明账单未还完 则 可还款金额= 帐户余额- 未出账账单金额
        if (capital.theoryAmount < notBilled) {
            remainingRepayable = capital.theoryAmount.sub(notBilled)
        } else if (capital.theoryAmount > notBilled) {
            // 反之则未出账金额取帐户余额
            notBilled = capital.theoryAmount
        }
        val repaymentDay = credit.repaymentDay
        val repayDay = repaymentDay.toInt()//还款日
        val repayCalendar = Calendar.getInstance()
        // A repayment day before today moves to next month unless today is the month's last day.
        // Example: repayment day 5 and today the 20th give the 5th of next month.
        if (repayDay < cur) {
            val toDay = repayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (cur != toDay) {
                repayCalendar.add(Calendar.MONTH, 1)
            }
        }
        repayCalendar.setMaxDay(repayDay)
        // The date is formatted with getyyyyMMddFormat, not the storage format used for the
        // billing cutoff.
        return Triple(
            TimeUtils.getyyyyMMddFormat().format(repayCalendar.time),
            remainingRepayable,
            notBilled
        )
    }

    /**
     * Merges the account's bills and balance adjustments and sorts them by createDate ascending.
     * Each wrapper's realTimeAmount is then set to the running total from zero. Example: an
     * adjustment of +1000 followed by a bill with offset -200 gives 1000, then 800.
     */
    fun getRealTimeRecords(capitalId: String): List<RTAmountWrapper<*>> {
        val manager = StaticDataManager.getInstance()
        //帐户各自的账单记录(钱的变动)
        val billRecords = manager.bills.filterCapital(capitalId)
            .map { RTAmountWrapper<IRTAmount>(0.0, it.createDate, it) }
            .reversed()
        //帐户各自的余额调整记录
        val amountRecords = manager.amountRecords.filter { it.capitalAccountId == capitalId }
            .map { RTAmountWrapper<IRTAmount>(0.0, it.createDate, it) }
            .reversed()
        TLog.e("logcat",
            "getRealTimeRecords-bills:${billRecords.map { (it.item as Bill).amount }}")
        val totalBills = mutableListOf<RTAmountWrapper<IRTAmount>>()
        totalBills.addAll(billRecords)
        totalBills.addAll(amountRecords)

        var rtAmount = 0.0
        // sortedBy is stable, so records with equal createDate keep their merge order, with bills
        // (already reversed) before adjustments.
        val sortedBy = totalBills.sortedBy { it.createDate }.toMutableList()
        sortedBy.forEach {
            val item = it.item
            if (item is Bill) {
                // Bills use the offset relative to capitalId, so a transfer counts as an outflow
                // or an inflow depending on which side this account is on.
                rtAmount = rtAmount.add(item.getAmountOffset(capitalId))
                it.realTimeAmount = rtAmount
            } else if (item is CapitalAmountUpdateRecordBean) {
                rtAmount = rtAmount.add(item.amount)
                it.realTimeAmount = rtAmount
            }
        }

        return sortedBy
    }

    /**
     * Expects records sorted ascending, as getRealTimeRecords returns them. findLast picks the
     * latest record strictly earlier than timeNode, giving the balance just before that moment, or
     * 0.0 when no record is earlier.
     */
    fun getTimeNodeRealTimeAmount(timeNode: String, records: List<RTAmountWrapper<*>>): Double {
        return records.findLast { timeNode > it.createDate }?.realTimeAmount ?: 0.0
    }

    /**
     * Only for CREDIT accounts whose parsed credit has a non-empty billingDay; otherwise returns
     * null. The span is the month-limit pair that DuckDateHelper derives from the current time and
     * the adjusted bill day.
     */
    fun getCurPhaseSpan(capital: CapitalAccount): Pair<String, String>? {
        val credit = capital.parseCredit()
        if (capital.type == CapitalAccountType.CREDIT.value && credit?.billingDay?.isNotEmpty() == true) {
            val repayPhaseEnd = credit.repaymentDay.toInt()
            val billPhaseEnd = credit.billingDay.toInt()
            // When isIssue equals "1", the bill day shifts forward one day, and 31 wraps to 1 (see
            // getBillDay).
            val billDay = getBillDay(billPhaseEnd, credit.isIssue == "1")
            val monthLimit = DuckDateHelper.getMonthLimit(curTime(), billDay)
            return Pair(monthLimit[0], monthLimit[1])
        }
        return null
    }

    /**
     * Like getCurPhaseSpan, but keyed on the repayment day and requiring a non-empty repaymentDay.
     * The end of the span is moved one second later before it is turned back into a string.
     */
    fun getRepayDaySpan(capital: CapitalAccount): Pair<String, String>? {
        val credit = capital.parseCredit()
        if (capital.type == CapitalAccountType.CREDIT.value && credit?.repaymentDay?.isNotEmpty() == true) {
            val repayPhaseEnd = credit.repaymentDay.toInt()
            val billPhaseEnd = credit.billingDay.toInt()
            val monthLimit = DuckDateHelper.getMonthLimit(curTime(), repayPhaseEnd)
            val calendar = monthLimit[1].calendar()
            calendar.add(Calendar.SECOND, 1)
            return Pair(monthLimit[0], calendar.string())
        }
        return null
    }

    /**
     * Splits a credit account's outflows into three parts: before the current phase start (part1),
     * inside the phase (part2) and after its end (part3). It then pays them down in that order
     * using the account's total inflows and stores the result in creditAmount. The result stays
     * (0, 0, 0) when there is no phase span or the balance is not negative.
     */
    fun setPhaseAmount(capital: CapitalAccount, bills: List<RTAmountWrapper<IRTAmount>>) {
        TLog.e("logcat", "part1Amount ------- 打印所有账单")
        // This loop only logs and changes nothing.
        bills.forEach {
            val item = it.item
            if (item is Bill) {
                TLog.e("logcat", "part1Amount 1--> ${item.amount}")
            } else if (item is CapitalAmountUpdateRecordBean) {
                TLog.e("logcat", "part1Amount 2--> ${item.amount}" + " --" + capital.theoryAmount)
            }
        }
        TLog.e("logcat", "part1Amount ------- 打印所有账单结束")

        var part3Amount = 0.0 // 账期结束之后
        var part2Amount = 0.0 // 账期内
        var part1Amount = 0.0 // 账期开始之前

        val repaySpan = getRepayDaySpan(capital)
        // Each span is assigned only when it is computed, so a null result leaves the account's
        // previous value in place.
        repaySpan?.let {
            capital.repayDaySpan = repaySpan
        }
        val phaseSpan = getCurPhaseSpan(capital)
        phaseSpan?.let {
            capital.creditSpan = phaseSpan

            // Only a debt balance is split; otherwise all three parts stay zero.
            if (capital.theoryAmount < 0) {
                val part1Bills = mutableListOf<RTAmountWrapper<IRTAmount>>()
                var disBills = 0.0
                // Positive offsets and adjustments go into the disBills pool. Zero and negative
                // ones are kept for bucketing, where zero is then skipped by the < 0 test.
                bills.forEach {
                    val item = it.item
                    if (item is Bill) {
                        val amountOffset = item.getAmountOffset(capital.localId)
                        TLog.e("logcat", "part1Amount -- 收入/支出：${amountOffset}")

                        if (amountOffset > 0) {
                            disBills += amountOffset
                        } else {
                            part1Bills.add(it)
                        }
                    } else if (item is CapitalAmountUpdateRecordBean) {
                        if (item.amount > 0) {
                            disBills += item.amount
                        } else {
                            part1Bills.add(it)
                        }
                    }
                }
                TLog.e("logcat", "part1Amount -- 所有的收入：${disBills}")
                part1Bills.forEach {
                    val bean = it.item
                    if (bean is Bill) {
                        val amountOffset = bean.getAmountOffset(capital.localId)
                        TLog.e("logcat", "part1Amount offset${amountOffset}")
                        if (amountOffset < 0) {
                            val abs = abs(amountOffset)
                            // Bucketing uses createDate: before phaseSpan.first goes to part1,
                            // before phaseSpan.second goes to part2, and the rest goes to part3.
                            // Each part stays at or below zero.
                            if (bean.createDate < phaseSpan.first) {
                                part1Amount -= abs
                            } else if (bean.createDate < phaseSpan.second) {
                                part2Amount -= abs
                            } else {
                                part3Amount -= abs
                            }
                        }
                    } else if (bean is CapitalAmountUpdateRecordBean) {
                        TLog.e("logcat", "part1Amount 333${bean.amount}")
                        if (bean.amount < 0) {
                            val abs = abs(bean.amount)
                            if (bean.createDate < phaseSpan.first) {
                                part1Amount -= abs
                            } else if (bean.createDate < phaseSpan.second) {
                                part2Amount -= abs
                            } else {
                                part3Amount -= abs
                            }
                        }
                    }

                }
                // 用所有收入依次抵扣各时间段的支出
                if (abs(part1Amount) > disBills) {
                    part1Amount += disBills
                    disBills = 0.0
                } else {
                    disBills -= abs(part1Amount)
                    part1Amount = 0.0
                    if (abs(part2Amount) > disBills) {
                        part2Amount += disBills
                        disBills = 0.0
                    } else {
                        disBills -= abs(part2Amount)
                        part2Amount = 0.0
                        if (abs(part3Amount) > disBills) {
                            part3Amount += disBills
                            disBills = 0.0
                        } else {
                            disBills -= abs(part3Amount)
                            part3Amount = 0.0
                        }
                    }
                }
            }
        }
        TLog.e("logcat",
            "part1Amount:${part1Amount} part2Amount:${part2Amount} part3Amount:${part3Amount}")
        // Always assigned, so a call resets any earlier split.
        capital.creditAmount = Triple(part1Amount, part2Amount, part3Amount)

    }

    /**
     * Groups records per CREDIT account id. Attribute 1, 2 and 4 bills are grouped by
     * capitalAccountId, and attribute 3 transfers are grouped under transferTo and under
     * transferFrom. Adjustments are added after that. Lists keep manager order unsorted, and
     * realTimeAmount stays 0.0. Accounts with no records are absent from the map.
     */
    fun getCreditBillsMap(): Map<String, List<RTAmountWrapper<IRTAmount>>> {
        val manager = StaticDataManager.getInstance()
        val creditIdList = ArrayList(manager.capitals.filter { it.type == CapitalAccountType.CREDIT.value })
        val creditIdString = creditIdList.map { it.localId }
        var billsMap = mutableMapOf<String, MutableList<RTAmountWrapper<IRTAmount>>>()
        //帐户各自的账单记录(钱的变动)
        //同时处理转账
        if (creditIdString.isNotEmpty()) {
            manager.bills.forEach {
                // Bills with any other attribute are not grouped.
                when (it.attribute) {
                    1, 2, 4 -> {
                        if (!it.capitalAccountId.isNullOrEmpty() && creditIdString.contains(it.capitalAccountId)) {
                            val bills = billsMap[it.capitalAccountId] ?: mutableListOf()
                            bills.add(RTAmountWrapper(0.0, it.createDate, it))
                            billsMap[it.capitalAccountId] = bills
                        }
                    }
                    3 -> {
                        // A transfer between two credit accounts lands in both lists; if both
                        // sides are the same account, it appears twice in that list.
                        if (creditIdString.contains(it.transferTo)) {
                            val bills = billsMap[it.transferTo] ?: mutableListOf()
                            bills.add(RTAmountWrapper(0.0, it.createDate, it))
                            billsMap[it.transferTo] = bills
                        }
                        if (creditIdString.contains(it.transferFrom)) {
                            val bills = billsMap[it.transferFrom] ?: mutableListOf()
                            bills.add(RTAmountWrapper(0.0, it.createDate, it))
                            billsMap[it.transferFrom] = bills
                        }
                    }
                }
            }
            //帐户各自的余额调整记录
            manager.amountRecords
                .filter { creditIdString.contains(it.capitalAccountId) }
                .forEach {
                    val bills = billsMap[it.capitalAccountId] ?: mutableListOf()
                    bills.add(RTAmountWrapper(0.0, it.createDate, it))
                    billsMap[it.capitalAccountId] = bills
                }
        }
        return billsMap
    }

    /**
     * Builds (realAmount, (child label, signed child amount), (header, base amount)) for a
     * transfer. Only attribute 3 bills produce values; any other attribute returns all empty
     * strings. Without children, only realAmount is set, to the bill amount.
     */
    fun getTransferUIData(bill: Bill): Triple<String, Pair<String, String>, Pair<String, String>> {
        var charge = ""
        var discount = ""
        var header = ""
        var paidIn = ""
        var realAmount = ""
        when (bill.attribute) {
            3 -> {
                val childList = bill.childList
                if (childList.isNullOrEmpty()) {
                    realAmount = bill.amount.string()
                } else {
                    val manager = StaticDataManager.getInstance()
                    //暂时默认从转账和转入方只会有一个是借贷类账户
                    val childBill = bill.childList[0]!!
                    //1、转出方是否是借贷类账户
                    val fromAccount = manager.capitalMap.get(bill.transferFrom)
                    // 0 means neither side is a loan account. The source side is checked first, so
                    // when both sides are BORROW or LEND, the source's type wins.
                    var type = 0 //借贷类账户的类型
                    if (fromAccount?.type == CapitalAccountType.BORROW.value || fromAccount?.type == CapitalAccountType.LEND.value) {
                        type = fromAccount.type
                    } else {
                        //2、转入方是否是借贷类账户
                        manager.capitalMap.get(bill.transferTo)?.let {
                            if (it.type == CapitalAccountType.BORROW.value || it.type == CapitalAccountType.LEND.value) {
                                type = it.type
                            }
                        }
                    }
                    TLog.e("logcat", "哈哈哈哈from:${fromAccount?.name} -- ${fromAccount?.type}")
                    // Example: BORROW with child attribute 1, bill amount 1000 and child amount 50
                    // gives realAmount 1050, charge "-50" and discount "1000". A child attribute
                    // other than 1 or 2 leaves every string empty.
                    if (type == CapitalAccountType.BORROW.value) {
                        when (childBill.attribute) {
                            1 -> {
                                paidIn = "利息支出"
                                realAmount = (childBill.amount + bill.amount).string()
                                charge = "-${childBill.amount.string()}"
                                discount = bill.amount.string()
                                header = "归还借款"
                            }
                            2 -> {
                                paidIn = "还款优惠"
                                realAmount = bill.amount.string()
                                charge = "+${childBill.amount.string()}"
                                discount = (bill.amount + childBill.amount).string()
                                header = "归还借款"
                            }
                        }
                    } else if (type == CapitalAccountType.LEND.value) {
                        when (childBill.attribute) {
                            1 -> {
                                paidIn = "收款优惠"
                                realAmount = bill.amount.string()//实到
                                charge = "-${childBill.amount.string()}"
                                discount = (bill.amount + childBill.amount).string()
                                header = "收回借款"
                            }
                            2 -> {
                                paidIn = "利息收入"
                                realAmount = (childBill.amount + bill.amount).string()//实到
                                charge = "+${childBill.amount.string()}"
                                discount = bill.amount.string()
                                header = "收回借款"
                            }
                        }
                    } else {
                        // For ordinary transfers, child attribute 1 adds the child amount to
                        // realAmount, and attribute 2 adds it to discount instead.
                        when (childBill.attribute) {
                            1 -> {
                                paidIn = "手续费"
                                realAmount = (childBill.amount + bill.amount).string()//实到
                                charge = "-${childBill.amount.string()}"
                                discount = bill.amount.string()
                                header = "实际到账"
                            }
                            2 -> {
                                paidIn = "优惠"
                                realAmount = bill.amount.string()//实到
                                charge = "+${childBill.amount.string()}"
                                discount = (bill.amount + childBill.amount).string()
                                header = "实际到账"
                            }
                        }
                    }
                }
            }
        }
        return Triple(
            realAmount,
            Pair(paidIn, charge),
            Pair(header, discount)
        )
    }

    /**
     * Maps the loan type and child attribute to a code. BORROW gives 4 or 5, LEND gives 3 or 2,
     * and other types give 0 or 1, for child attribute 1 or 2 respectively. The loan type is
     * chosen the same way as in getTransferUIData, with the source side first.
     */
    fun getTransferType(fromId: String?, toId: String?, childAttr: Int): Int {
        val manager = StaticDataManager.getInstance()
        //暂时默认从转账和转入方只会有一个是借贷类账户
        //1、转出方是否是借贷类账户
        val fromAccount = manager.capitalMap.get(fromId)
        var type = 0 //借贷类账户的类型
        if (fromAccount?.type == CapitalAccountType.BORROW.value || fromAccount?.type == CapitalAccountType.LEND.value) {
            type = fromAccount.type
        } else {
            //2、转入方是否是借贷类账户
            manager.capitalMap.get(toId)?.let {
                if (it.type == CapitalAccountType.BORROW.value || it.type == CapitalAccountType.LEND.value) {
                    type = it.type
                }
            }
        }
        when (type) {
            CapitalAccountType.BORROW.value -> {
                when (childAttr) {
                    1 -> {
                        return 4
                    }
                    2 -> {
                        return 5
                    }
                }
            }
            CapitalAccountType.LEND.value -> {
                when (childAttr) {
                    1 -> {
                        return 3
                    }
                    2 -> {
                        return 2
                    }
                }
            }
            else -> {
                when (childAttr) {
                    1 -> {
                        return 0
                    }
                    2 -> {
                        return 1
                    }
                }
            }
        }
        // Reached when childAttr is neither 1 nor 2, so such input gives 0, the same code as an
        // ordinary transfer with attribute 1.
        return 0
    }

    /**
     * Same labels and arithmetic as getTransferUIData, but from raw values with no attribute
     * check, so any input is classified. Example: LEND with childAttr 2, amount 1000 and
     * childAmount 30 gives realAmount 1030, charge "+30" and discount "1000".
     */
    fun getTransferUIData2(
        fromId: String,
        toId: String,
        amount: Double,
        childAttr: Int,
        childAmount: Double
    ): Triple<String, Pair<String, String>, Pair<String, String>> {
        var paidIn = ""
        var charge = ""
        var realAmount = ""
        var discount = ""
        var header = ""
        val manager = StaticDataManager.getInstance()
        //暂时默认从转账和转入方只会有一个是借贷类账户
        //1、转出方是否是借贷类账户
        val fromAccount = manager.capitalMap.get(fromId)
        var type = 0 //借贷类账户的类型
        if (fromAccount?.type == CapitalAccountType.BORROW.value || fromAccount?.type == CapitalAccountType.LEND.value) {
            type = fromAccount.type
        } else {
            //2、转入方是否是借贷类账户
            manager.capitalMap.get(toId)?.let {
                if (it.type == CapitalAccountType.BORROW.value || it.type == CapitalAccountType.LEND.value) {
                    type = it.type
                }
            }
        }
        TLog.e("logcat", "哈哈哈哈from:${fromAccount?.name} -- ${fromAccount?.type}")
        if (type == CapitalAccountType.BORROW.value) {
            when (childAttr) {
                1 -> {
                    paidIn = "利息支出"
                    realAmount = (childAmount + amount).string()
                    charge = "-${childAmount.string()}"
                    discount = amount.string()
                    header = "归还借款"
                }
                2 -> {
                    paidIn = "还款优惠"
                    realAmount = amount.string()
                    charge = "+${childAmount.string()}"
                    discount = (amount + childAmount).string()
                    header = "归还借款"
                }
            }
        } else if (type == CapitalAccountType.LEND.value) {
            when (childAttr) {
                1 -> {
                    paidIn = "收款优惠"
                    realAmount = amount.string()//实到
                    charge = "-${childAmount.string()}"
                    discount = (amount + childAmount).string()
                    header = "收回借款"
                }
                2 -> {
                    paidIn = "利息收入"
                    realAmount = (childAmount + amount).string()//实到
                    charge = "+${childAmount.string()}"
                    discount = amount.string()
                    header = "收回借款"
                }
            }
        } else {
            when (childAttr) {
                1 -> {
                    paidIn = "手续费"
                    realAmount = (childAmount + amount).string()//实到
                    charge = "-${childAmount.string()}"
                    discount = amount.string()
                    header = "实际到账"
                }
                2 -> {
                    paidIn = "优惠"
                    realAmount = amount.string()//实到
                    charge = "+${childAmount.string()}"
                    discount = (amount + childAmount).string()
                    header = "实际到账"
                }
            }
        }
        return Triple(
            realAmount,
            Pair(paidIn, charge),
            Pair(header, discount)
        )
    }

    //显示当前分期 金额相加
    fun getCreditRepayRemind(capital: CapitalAccount): String {
        // Reads repayDaySpan, creditSpan and creditAmount set by setPhaseAmount, and returns an
        // empty string when repayDaySpan is null. The first case counts down days to a part1 debt,
        // the second states the combined amount due, and otherwise it shows only the repayment
        // date.
        var describe = ""
        val now = curTime()
        val repayDaySpan = capital.repayDaySpan
        if (repayDaySpan != null) {
            val creditSpan = capital.creditSpan
            val credit = capital.parseCredit()
            TLog.e("logcat",
                "getCreditRepayRemind 还款日的时间范围:${repayDaySpan.first} -- ${repayDaySpan.second}")
            TLog.e("logcat",
                "getCreditRepayRemind 账单日的时间范围:${creditSpan.first} -- ${creditSpan.second}")
            val creditAmount = capital.creditAmount
            TLog.e("logcat",
                "getCreditRepayRemind 还款日：${repayDaySpan.second}  本期出账日：${creditSpan.second}")
            TLog.e("logcat",
                "getCreditRepayRemind-amount:${creditAmount.first} -- ${creditAmount.second} -- ${creditAmount.third}")

            // credit!! throws if the account's credit cannot be parsed.
            TLog.e("logcat",
                "getCreditRepayRemind-amount: ${credit!!.billingDay} - ${credit.repaymentDay}${credit.billingDay > credit.repaymentDay}")
            // part3 (after the current phase) is excluded from the amount due. Example: parts -300
            // and -200 give -500, shown as 500.
            val amount = creditAmount.first + creditAmount.second
            // 当前处于还款日范围内，且账单日晚于还款日
            if (now in repayDaySpan.first..repayDaySpan.second
                && credit.billingDay.toInt() > credit.repaymentDay.toInt()) {
                // Applies only while now lies inside the inclusive repayment span and the billing
                // day is numerically after the repayment day; the day count gets one added before
                // it is shown.
                if (creditAmount.first < 0) {
                    val dayCount = dayCount(now,
                        repayDaySpan.second) //当前时间与还款日的间隔天数
                    return "${dayCount + 1}天后应还${abs(creditAmount.first).string()}"
                }
            }
            // Reached when the countdown case does not return. Debt is shown only from the span
            // start on and only when part1 plus part2 is negative.
            if (now >= repayDaySpan.first && amount < 0) {
                val spanEnd = repayDaySpan.second.formatTime(TimeUtils.getSlashMonthDayFormat())
                describe = "${spanEnd}应还${abs(amount).string()}"
            } else {
                val spanEnd = repayDaySpan.second.formatTime(TimeUtils.getSlashMonthDayFormat())
                describe = "${spanEnd}" + "还款"
            }
        }
        return describe
    }

    /**
     * When isInCurPhase is true, returns the following day, with 31 wrapping to 1. Otherwise the
     * day is unchanged. Example: 15 gives 16 and 31 gives 1.
     */
    fun getBillDay(billDay: Int, isInCurPhase: Boolean): Int {
        // billDay [1,31]
        //如果是 31 号的情况
        return if (isInCurPhase) {
            when (billDay) {
                31 -> {
                    1
                }
                else -> {
                    billDay + 1
                }
            }
        } else {
            billDay
        }
    }
}

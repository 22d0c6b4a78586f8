/*
 * Totals, counts, dates, chart series and category or tag breakdowns are built up one bill at a
 * time. Each public get function makes its own fresh state, a Ref holder or hash maps, and returns
 * a Pair of a collector and a getter over that same state. The caller invokes the collector once
 * per bill and calls the getter afterwards. Each collector hands off to an internal calc function
 * that holds the per-bill rule. Separate get calls share no accumulator state; they only read
 * category and tag lookups from the StaticDataManager instance.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.chart2.ChartTagBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.local
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.LineChart2Data
import com.drasatro.duck.util.ext.LineChartData
import com.drasatro.duck.util.ext.PieChartData
import com.drasatro.duck.util.ext.TBill
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.realAmount
import com.github.mikephil.charting.data.Entry
import com.qmuiteam.qmui.util.QMUIColorHelper

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.pow

// Bill attribute: 1 expense, 2 income, 3 transfer, 4 refund; billType 4 carries a refund income amount.
object BillClosures {

    /**
     * The DoubleRef starts at 0.0 and is captured by both lambdas, so the getter returns whatever
     * the collector has added so far. With no bills collected it returns 0.0.
     */
    fun getIncomeAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(incomeAmountCollector(amount), incomeAmountGetter(amount))
    }

    private fun incomeAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcIncomeAmount(amount.element, bill) }
    private fun incomeAmountGetter(amount: Ref.DoubleRef) = { amount.element }
    /**
     * Only the first matching branch counts, so a bill adds at most one amount. For example,
     * starting at 10.0, an attribute-2 bill of 5.0 gives 15.0. An attribute-1 TBill with a
     * divIBill of 3.0 and a discountIBill of 2.0 gives 13.0, because the discount branch is never
     * reached.
     */
    internal fun calcIncomeAmount(amount: Double, bill: TBill): Double {
        return when {
            bill.bill.attribute == 2 -> add(amount, bill.bill.amount)
            bill.bill.billType == 4 -> add(amount, bill.bill.refundIncomeAmount)
            bill.divIBill != null -> add(amount, bill.divIBill!!.amount)
            bill.discountIBill != null -> add(amount, bill.discountIBill!!.amount)
            else -> amount
        }
    }

    fun getExpenseAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(expenseAmountCollector(amount), expenseAmountGetter(amount))
    }

    private fun expenseAmountCollector(amount: Ref.DoubleRef) = { bill: Bill -> amount.element = calcExpenseAmount(amount.element, bill) }
    private fun expenseAmountGetter(amount: Ref.DoubleRef) = { amount.element }
    /**
     * Refundable bills add nothing. Otherwise only a negative offset from getAmountOffset counts,
     * and it is added as a positive value.
     */
    internal fun calcExpenseAmount(amount: Double, bill: Bill): Double {
        if (bill.isRefundable()) {
            return amount
        }
        // For example, with a running total of 20.0 and an offset of -8.0, the result is 28.0. An
        // offset of 0.0 or above leaves the total unchanged.
        val offset = bill.getAmountOffset()
        if (offset < 0) {
            return add(amount, abs(offset))
        }
        return amount
    }

    fun getTransferAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(transferAmountCollector(amount), transferAmountGetter(amount))
    }

    private fun transferAmountCollector(amount: Ref.DoubleRef) = { bill: Bill -> amount.element = calcTransferAmount(amount.element, bill) }
    private fun transferAmountGetter(amount: Ref.DoubleRef) = { amount.element }
    /**
     * Only attribute 3 contributes, and it adds the bill's full amount. Starting at 0.0, transfers
     * of 30.0 and 12.0 give 42.0.
     */
    internal fun calcTransferAmount(amount: Double, bill: Bill): Double {
        if (bill.attribute == 3) {
            return add(amount, bill.amount)
        }
        return amount
    }

    /**
     * Refunds are tracked per expense bill in a map keyed by Bill, so the key equality comes from
     * Bill's own equals and hashCode.
     */
    fun getRefundAmount() = run {
        val map = hashMapOf<Bill, Double>()
        Pair(refundAmountCollector(map), refundAmountGetter(map))
    }

    private fun refundAmountCollector(map: HashMap<Bill, Double>) = { bill: Bill -> calcRefundAmount(map, bill) }
    /**
     * The result is the sum of every per-bill entry, or 0.0 when nothing was recorded.
     */
    private fun refundAmountGetter(map: HashMap<Bill, Double>) = {
        map.values.sum()
    }

    /**
     * This mutates the map and returns nothing. Bills with an attribute other than 1 or 4 are
     * ignored.
     */
    internal fun calcRefundAmount(map: HashMap<Bill, Double>, bill: Bill) {
        if (bill.attribute == 4) {
            // Refund bills accumulate under their parent expense bill, starting from 0.0 when the
            // parent has no entry yet.
            val amount = map[bill.parentBill] ?: 0.0
            // A refund is accepted only if the new running total stays within the parent's
            // reverseAmount, and a refund that would exceed it is dropped whole. For example, with
            // reverseAmount 50.0 and 40.0 already recorded, a 15.0 refund gives 55.0 and is
            // skipped. A 10.0 refund gives exactly 50.0 and is kept.
            if ((amount + bill.amount) <= bill.parentBill.reverseAmount) {
                map[bill.parentBill] = amount + bill.amount
            }
        } else if (bill.attribute == 1) {
            // An expense with a positive reverseAmount writes that value directly under its own
            // key. That replaces any total its refunds have already put there, so the final entry
            // depends on the order in which bills arrive.
            if (bill.reverseAmount > 0) {
                map[bill] = bill.reverseAmount
            }
        }

    }

    fun getRefundIncomeAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(refundIncomeAmountCollector(amount), refundIncomeAmountGetter(amount))
    }

    private fun refundIncomeAmountCollector(amount: Ref.DoubleRef) = { bill: Bill -> amount.element = calcRefundIncomeAmount(amount.element, bill) }
    private fun refundIncomeAmountGetter(amount: Ref.DoubleRef) = { amount.element }
    /**
     * Any bill with a positive refundIncomeAmount adds it, whatever its attribute or billType.
     * Zero or negative values are ignored.
     */
    internal fun calcRefundIncomeAmount(amount: Double, bill: Bill): Double {
        if (bill.refundIncomeAmount > 0) {
            return add(amount, bill.refundIncomeAmount)
        }
        return amount
    }

    fun getDivExpenseAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(divExpenseAmountCollector(amount), divExpenseAmountGetter(amount))
    }

    private fun divExpenseAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcDivExpenseAmount(amount.element, bill) }
    private fun divExpenseAmountGetter(amount: Ref.DoubleRef) = { amount.element }

    /**
     * Adds the amount of the attached divEBill when there is one. The bill's own amount is never
     * used here.
     */
    internal fun calcDivExpenseAmount(amount: Double, bill: TBill): Double {
        if (bill.divEBill != null) {
            return add(amount, bill.divEBill!!.amount)
        }
        return amount
    }

    fun getDivIncomeAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(divIncomeAmountCollector(amount), divIncomeAmountGetter(amount))
    }

    private fun divIncomeAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcDivIncomeAmount(amount.element, bill) }
    private fun divIncomeAmountGetter(amount: Ref.DoubleRef) = { amount.element }

    /**
     * Adds the attached divIBill amount. The same value is also added by calcIncomeAmount when the
     * bill's attribute is not 2 and its billType is not 4.
     */
    internal fun calcDivIncomeAmount(amount: Double, bill: TBill): Double {
        if (bill.divIBill != null) {
            return add(amount, bill.divIBill!!.amount)
        }
        return amount
    }

    fun getDiscountAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(discountAmountCollector(amount), discountAmountGetter(amount))
    }

    private fun discountAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcDiscountAmount(amount.element, bill) }
    private fun discountAmountGetter(amount: Ref.DoubleRef) = { amount.element }

    /**
     * Adds the attached discountIBill amount. calcIncomeAmount also takes this value, but only
     * when no earlier branch matched.
     */
    internal fun calcDiscountAmount(amount: Double, bill: TBill): Double {
        if (bill.discountIBill != null) {
            return add(amount, bill.discountIBill!!.amount)
        }
        return amount
    }

    fun getDiscountExpenseAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(discountExpenseAmountCollector(amount), discountExpenseAmountGetter(amount))
    }

    private fun discountExpenseAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcDiscountExpenseAmount(amount.element, bill) }
    private fun discountExpenseAmountGetter(amount: Ref.DoubleRef) = { amount.element }

    /**
     * Adds the attached discountEBill amount when one is present.
     */
    internal fun calcDiscountExpenseAmount(amount: Double, bill: TBill): Double {
        if (bill.discountEBill != null) {
            return add(amount, bill.discountEBill!!.amount)
        }
        return amount
    }

    fun getFeeAmount() = run {
        val amount = Ref.DoubleRef()
        Pair(feeAmountCollector(amount), feeAmountGetter(amount))
    }

    private fun feeAmountCollector(amount: Ref.DoubleRef) = { bill: TBill -> amount.element = calcFeeAmount(amount.element, bill) }
    private fun feeAmountGetter(amount: Ref.DoubleRef) = { amount.element }

    /**
     * Adds the attached feeBill amount when one is present.
     */
    internal fun calcFeeAmount(amount: Double, bill: TBill): Double {
        if (bill.feeBill != null) {
            return add(amount, bill.feeBill!!.amount)
        }
        return amount
    }


    /**
     * The minimum starts at the current UTC time string, so with no bills, or only later ones, the
     * getter returns the current time.
     */
    fun getMinCreateDate() = run {
        val min = Ref.ObjectRef<String>()
        min.element = curUTCTime()
        Pair(minCreateDateCollector(min), minCreateDateGetter(min))
    }

    private fun minCreateDateCollector(min: Ref.ObjectRef<String>) = { bill: Bill -> calcMinCreateDate(min, bill) }
    private fun minCreateDateGetter(min: Ref.ObjectRef<String>) = { min.element }

    internal fun calcMinCreateDate(min: Ref.ObjectRef<String>, bill: Bill) {
        // This is a plain String comparison. It gives chronological order only when createDate and
        // curUTCTime use the same fixed-width, most-significant-first format.
        if (bill.createDate < min.element) {
            min.element = bill.createDate
        }
    }

    fun getIncomeCount() = run {
        val count = Ref.IntRef()
        Pair(incomeCountCollector(count), incomeCountGetter(count))
    }

    private fun incomeCountCollector(count: Ref.IntRef) = { bill: TBill -> count.element = calcIncomeCount(count.element, bill) }
    private fun incomeCountGetter(count: Ref.IntRef) = { count.element }
    /**
     * A bill is counted at most once even when several conditions hold. These are the same
     * conditions that make calcIncomeAmount add something.
     */
    internal fun calcIncomeCount(count: Int, bill: TBill): Int {
        if (bill.bill.attribute == 2
                || bill.bill.billType == 4
                || bill.divIBill != null
                || bill.discountIBill != null) {
            return count + 1
        }
        return count
    }

    fun getExpenseCount() = run {
        val count = Ref.IntRef()
        Pair(expenseCountCollector(count), expenseCountGetter(count))
    }

    private fun expenseCountCollector(count: Ref.IntRef) = { bill: TBill -> count.element = calcExpenseCount(count.element, bill) }
    private fun expenseCountGetter(count: Ref.IntRef) = { count.element }
    /**
     * Attribute-1 bills are counted even when they are refundable, whereas calcExpenseAmount adds
     * nothing for those.
     */
    internal fun calcExpenseCount(count: Int, bill: TBill): Int {
        if (bill.bill.attribute == 1
                || bill.divEBill != null
                || bill.feeBill != null
                || bill.discountEBill != null) {
            return count + 1
        }
        return count
    }

    fun getTransferCount() = run {
        val count = Ref.IntRef()
        Pair(transferCountCollector(count), transferCountGetter(count))
    }

    private fun transferCountCollector(count: Ref.IntRef) = { bill: Bill -> count.element = calcTransferCount(count.element, bill) }
    private fun transferCountGetter(count: Ref.IntRef) = { count.element }
    /**
     * Each attribute-3 bill adds exactly one to the count.
     */
    internal fun calcTransferCount(count: Int, bill: Bill): Int {
        if (bill.attribute == 3) {
            return count + 1
        }
        return count
    }

    /**
     * The result is per-period totals for a line chart. Data is bucketed by day when dateIndex is
     * 0, and otherwise by month within the year of the first dateSpan entry, with months cut at
     * startDay.
     */
    fun getLineChartData(config: ChartConfig) = run {
        var datas = mutableListOf<Entry>()
        val ymMap = hashMapOf<String, Double>()
        var sum = 0.0
        val days =
                if (config.dateIndex == 0) DuckDateHelper.getLimitAllDay(config.dateSpan)
                else DuckDateHelper.getYearAllMonth(config.dateSpan[0].getYear(), config.startDay)
        // Every bucket is seeded with 0.0 so that periods without bills still appear. Day keys are
        // the first 8 characters of a tag and month keys the first 6, which must match the keys
        // that calcLineChartData builds.
        days.forEach { dayTag ->
            if (config.dateIndex == 0) {
                ymMap[dayTag.substring(0, 8)] = 0.0
            } else {
                ymMap[dayTag.substring(0, 6)] = 0.0
            }
        }
        // The datas list and the sum are wrapped in fresh Ref holders for the supplier. The sum
        // starts at 0.0 and the collector never touches it; only ymMap is shared with the
        // collector.
        Pair(lineChartDataCollector(config, ymMap), lineChartDataGetter(days, datas, sum, config, ymMap))
    }

    private fun lineChartDataCollector(config: ChartConfig, ymMap: HashMap<String, Double>) = { bill: TBill -> calcLineChartData(config, ymMap, bill) }
    private fun lineChartDataGetter(days: Array<String>, datas: MutableList<Entry>, sum: Double,
                                    config: ChartConfig, ymMap: HashMap<String, Double>): () -> LineChartData = LineChartDataSupplier(days, Ref.ObjectRef<MutableList<Entry>>().apply { element = datas }, Ref.DoubleRef().apply { element = sum }, config, Ref.ObjectRef<HashMap<String, Double>>().apply { element = ymMap })

    /**
     * Refundable bills are skipped entirely. config.index picks the side: 0 means expense,
     * anything else means income.
     */
    internal fun calcLineChartData(config: ChartConfig, ymMap: HashMap<String, Double>, bill: TBill) {
        if (bill.bill.isRefundable()) {
            return
        }
        var amount = 0.0
        if (config.index == 0) { // 支出
            // The order of the checks decides which single amount a TBill contributes. The bill's
            // own realAmount wins over fee, then division, then discount parts.
            amount = when {
                bill.bill.attribute == 1 -> bill.bill.realAmount
                bill.feeBill != null -> bill.feeBill?.amount ?: 0.0
                bill.divEBill != null -> bill.divEBill?.amount ?: 0.0
                bill.discountEBill != null -> bill.discountEBill?.amount ?: 0.0
                else -> 0.0
            }
        } else {
            amount = when {
                // billType 4 is checked before attribute 2, so a refund-income bill contributes
                // refundIncomeAmount rather than its amount.
                bill.bill.billType == 4 -> bill.bill.refundIncomeAmount
                bill.bill.attribute == 2 -> bill.bill.amount
                bill.divIBill != null -> bill.divIBill?.amount ?: 0.0
                bill.discountIBill != null -> bill.discountIBill?.amount ?: 0.0
                else -> 0.0
            }
        }
        // Zero or negative amounts leave ymMap untouched, so they create no new keys.
        if (amount > 0) {
            val tag = bill.bill.createDate.local()
            val day = if (config.dateIndex == 0) {
                tag.substring(0, 8)
            } else {
                // For month buckets, the tag is mapped to the start of its startDay-based month
                // through getMonthLimit, and that start is truncated to 6 characters. A bill just
                // before startDay can therefore fall into the previous month's bucket.
                DuckDateHelper.getMonthLimit(tag, config.startDay)[0].substring(0, 6)
            }
            // A key outside the seeded range is created on the fly, starting from 0.0. For
            // example, an existing 30.0 plus 12.5 becomes 42.5.
            ymMap[day] = (ymMap[day] ?: 0.0) + amount
        }
    }


    /**
     * This seeds buckets exactly as getLineChartData does, but hands the state to
     * LineChart2DataSupplier, whose result type is LineChart2Data.
     */
    fun getLineChart2Data(config: ChartConfig) = run {
        var datas = mutableListOf<Entry>()
        val ymMap = hashMapOf<String, Double>()
        var sum = 0.0
        val days =
                if (config.dateIndex == 0) DuckDateHelper.getLimitAllDay(config.dateSpan)
                else DuckDateHelper.getYearAllMonth(config.dateSpan[0].getYear(), config.startDay)
        days.forEach { dayTag ->
            if (config.dateIndex == 0) {
                ymMap[dayTag.substring(0, 8)] = 0.0
            } else {
                ymMap[dayTag.substring(0, 6)] = 0.0
            }
        }
        Pair(lineChart2DataCollector(config, ymMap), lineChart2DataGetter(sum, ymMap, days, datas, config))
    }

    private fun lineChart2DataCollector(config: ChartConfig, ymMap: HashMap<String, Double>) = { bill: TBill -> calcLineChart2Data(config, ymMap, bill) }
    private fun lineChart2DataGetter(sum: Double, ymMap: HashMap<String, Double>, days: Array<String>, datas: MutableList<Entry>, config: ChartConfig): () -> LineChart2Data = LineChart2DataSupplier(Ref.DoubleRef().apply { element = sum }, Ref.ObjectRef<HashMap<String, Double>>().apply { element = ymMap }, days, Ref.ObjectRef<MutableList<Entry>>().apply { element = datas }, config)

    /**
     * These rules duplicate calcLineChartData line for line. A change to either one must be
     * mirrored in the other, or the two charts will disagree.
     */
    internal fun calcLineChart2Data(config: ChartConfig, ymMap: HashMap<String, Double>, bill: TBill) {
        if (bill.bill.isRefundable()) {
            return
        }
        var amount = 0.0
        if (config.index == 0) { // 支出
            amount = when {
                bill.bill.attribute == 1 -> bill.bill.realAmount
                bill.feeBill != null -> bill.feeBill?.amount ?: 0.0
                bill.divEBill != null -> bill.divEBill?.amount ?: 0.0
                bill.discountEBill != null -> bill.discountEBill?.amount ?: 0.0
                else -> 0.0
            }
        } else {
            amount = when {
                bill.bill.billType == 4 -> bill.bill.refundIncomeAmount
                bill.bill.attribute == 2 -> bill.bill.amount
                bill.divIBill != null -> bill.divIBill?.amount ?: 0.0
                bill.discountIBill != null -> bill.discountIBill?.amount ?: 0.0
                else -> 0.0
            }
        }
        if (amount > 0) {
            val tag = bill.bill.createDate.local()
            val day = if (config.dateIndex == 0) {
                tag.substring(0, 8)
            } else {
                DuckDateHelper.getMonthLimit(tag, config.startDay)[0].substring(0, 6)
            }
            ymMap[day] = (ymMap[day] ?: 0.0) + amount
        }
    }


    /**
     * This maps v onto a 0 to 3 scale in three bands of cube-root size relative to max. For a max
     * of 1 or less, both inputs are multiplied by 1000 first.
     */
    internal fun getRelation(v_: Double, max_: Double): Double { // 0 ~ 3
        var v = v_
        var max = max_
        // both values are scaled by the same factor, chosen from max
        var interval1 = if (max <= 1) 1000.0 else 1.0
        var interval2 = if (max <= 1) 1000.0 else 1.0
        max *= interval1
        v *= interval2
        // l1 is the cube root of the scaled max and l2 is its square. For example, max 1000 gives
        // l1 = 10 and l2 = 100.
        var l1 = max.pow(0.3333333333333333)
        var l2 = max.pow(0.6666666666666666)
        var r = 0.0
        var l: Double
        // A zero value returns 0.0 at once. Up to l1 is band 0, above l1 up to l2 is band 1, and
        // anything larger is band 2.
        if (v == 0.0) return 0.0
        else if (v > 0.0 && v <= l1) l = 0.0
        else if (v > l1 && v <= l2) l = 1.0
        else l = 2.0
        // The position within the band is linear. With max 1000, v 50 gives 1 + (50 - 10) / 90,
        // about 1.44, and v 550 gives 2 + 450 / 900 = 2.5.
        r = if (l == 2.0) { // 0 ~ max >= 0 ~ l2
            (v - l2) / (max - l2)
        } else if (l == 1.0) { // 0 ~ l2 >= 0 ~ l1
            (v - l1) / (l2 - l1)
        } else { // 0 ~ l1 >= 0 ~ max
            // In band 0 the fraction is v / l1; for example, v 5 with l1 10 gives 0.5.
            v / l1
        }
        return l + r
    }


    /**
     * The result is category totals for a pie chart. The getter's PieChartDataBuilder receives the
     * same catAmount map and total Ref that the collector fills.
     */
    fun getPieChartData(config: ChartConfig) = run {
        val amount = Ref.DoubleRef()
        val catAmount = hashMapOf<Category, Double>()
        val manager = StaticDataManager.getInstance()
        Pair(pieChartDataCollector(config, manager, amount, catAmount), pieChartDataGetter(catAmount, amount, config))
    }

    private fun pieChartDataCollector(config: ChartConfig, manager: StaticDataManager, amount: Ref.DoubleRef, catAmount: HashMap<Category, Double>)
            = { bill: Bill -> calcPieChartData(config, manager, amount, catAmount, bill) }

    private fun pieChartDataGetter(catAmount: HashMap<Category, Double>, amount: Ref.DoubleRef, config: ChartConfig): () -> PieChartData
            = PieChartDataBuilder(catAmount, amount, config)


    /**
     * Refundable bills are skipped. Only expense bills (attribute 1) are counted when index is 0,
     * and only income bills (attribute 2) when index is 1.
     */
    internal fun calcPieChartData(config: ChartConfig, manager: StaticDataManager, amount: Ref.DoubleRef, catAmount: HashMap<Category, Double>, bill: Bill) {
        if (bill.isRefundable()) return
        if (config.index == 0 && bill.attribute == 1
                || config.index == 1 && bill.attribute == 2) {
            var category = manager.categoryMap[bill.categoryId]
            if (category != null) {
                // When pieType is 0, a subcategory is replaced by its parent, so slices are built
                // per top-level category.
                if (config.pieType == 0) {
                    if (category.localParentId.isNullOrEmpty().not()) {
                        category = manager.categoryMap[category.localParentId]
                    }
                }
                // The category can become null after the parent lookup. In that case the bill is
                // left out of both the total and the per-category map, which keeps the total equal
                // to the sum of the slices.
                if (category != null) {
                    val cash = bill.realAmount
                    amount.element = add(amount.element, cash)
                    catAmount[category] = (catAmount[category]
                            ?: 0.0) + cash
                }
            }
        }
    }

    /**
     * tagAmount holds per-tag totals and tagSum the grand total. tagAmountMap records one value
     * per bill, keyed by its localId; all three are handed to the getter's result.
     */
    fun getTagPieChartData(config: ChartConfig) = run {
        val tagAmount = hashMapOf<BillTag, Double>()
        val tagAmountMap = hashMapOf<String, Double>()
        val tagSum = Ref.DoubleRef()
        val manager = StaticDataManager.getInstance()
        Pair(tagPieChartDataCollector(config, manager, tagAmountMap, tagSum, tagAmount),
                tagPieChartDataGetter(tagAmount, tagSum, config, tagAmountMap))
    }

    private fun tagPieChartDataCollector(config: ChartConfig, manager: StaticDataManager,
                                         tagAmountMap: HashMap<String, Double>, tagSum: Ref.DoubleRef, tagAmount: HashMap<BillTag, Double>)
            = { bill: Bill -> calcTagPieChartData(config, manager, tagAmountMap, tagSum, tagAmount, bill) }

    private fun tagPieChartDataGetter(tagAmount: HashMap<BillTag, Double>, amount: Ref.DoubleRef, config: ChartConfig,
                                      tagAmountMap: HashMap<String, Double>): () -> PieChartData
            = BillClosuresGetTagPieChartData2(tagAmount, amount, config, Ref.ObjectRef<HashMap<String, Double>>().apply { element = tagAmountMap })

    internal fun calcTagPieChartData(config: ChartConfig, manager: StaticDataManager,
                                    tagAmountMap: HashMap<String, Double>, tagSum: Ref.DoubleRef, tagAmount: HashMap<BillTag, Double>, bill: Bill) {
        // Bills without tagIds and refundable bills are skipped before the attribute check.
        if (bill.tagIds.isNullOrEmpty()) return
        if (bill.isRefundable()) return
        if (config.index == 0 && bill.attribute == 1
                || config.index == 1 && bill.attribute == 2) {
            // tagIds is a comma-separated list, and unknown ids are ignored. Each known tag
            // receives the bill's full realAmount, so a 20.0 bill tagged a,b adds 40.0 to tagSum
            // and 20.0 to each tag.
            for (tag in bill.tagIds.split(",")) {
                val tagBean = manager.tagMap[tag]
                tagBean?.let {
                    val cash = bill.realAmount
                    // The value stored per localId is overwritten with the same cash for each
                    // matching tag, so it holds the bill's amount once.
                    tagAmountMap[bill.localId] = cash
                    tagSum.element = add(tagSum.element, cash)
                    tagAmount[it] = (tagAmount[it] ?: 0.0) + cash
                }
            }
        }
    }

    /**
     * The color is taken from amount's share of max. Shares of 0.7 and above blend the light theme
     * color towards the dark one; for example, a share of 0.85 blends halfway. Lower shares blend
     * from the light color at 0.4 alpha up to the full light color.
     */
    fun getTagColor(max: Double, amount: Double): Int {
        val v = amount / max // 0 ~ 1
        return if (v >= 0.7) {
            QMUIColorHelper.computeColor(SkinManager.colorThemeLight(), SkinManager.colorThemeDark(), ((v - 0.7) / 0.3).toFloat())
        } else {
            QMUIColorHelper.computeColor(SkinManager.colorThemeLight().alpha(0.4f), SkinManager.colorThemeLight(), (v / 0.7).toFloat())
        }
    }

    /**
     * Builds per-tag amounts and counts plus a running sum. The getter's result receives the
     * still-empty tagAmountSum list together with those maps.
     */
    fun getTagListData(config: ChartConfig): Pair<(Bill) -> Unit, () -> Pair<Double, List<ChartTagBean>>> {
        val tagAmountSum = arrayListOf<ChartTagBean>()
        val sum = Ref.DoubleRef()
        val manager = StaticDataManager.getInstance()
        val tagAmount = hashMapOf<BillTag, Double>()
        val tagSum = hashMapOf<BillTag, Int>()
        return Pair(tagListDataCollector(config, manager, sum, tagAmount, tagSum), tagListDataGetter(tagAmount, tagAmountSum, sum, tagSum))
    }

    private fun tagListDataCollector(config: ChartConfig, manager: StaticDataManager, sum: Ref.DoubleRef,
                                     tagAmount: HashMap<BillTag, Double>, tagSum: HashMap<BillTag, Int>)
            = { bill: Bill -> calcTagListData(config, manager, sum, tagAmount, tagSum, bill) }

    private fun tagListDataGetter(tagAmount: HashMap<BillTag, Double>,
                                  tagAmountSum: ArrayList<ChartTagBean>, sum: Ref.DoubleRef, tagSum: HashMap<BillTag, Int>)
            = BillClosuresGetTagListData2(tagAmount, tagAmountSum, sum, tagSum)

    /**
     * Unlike calcTagPieChartData, refundable bills are kept. They add 0.0 to the amounts but still
     * raise each tag's count by one.
     */
    internal fun calcTagListData(config: ChartConfig, manager: StaticDataManager, sum: Ref.DoubleRef,
                                tagAmount: HashMap<BillTag, Double>, tagSum: HashMap<BillTag, Int>, bill: Bill) {
        if (bill.tagIds.isNullOrEmpty()) return
        if (config.index == 0 && bill.attribute == 1
                || config.index == 1 && bill.attribute == 2) {
            // A bill with several known tags adds its amount to sum once per tag. For example,
            // 15.0 tagged x,y adds 30.0 to sum and 1 to each tag's count.
            for (tag in bill.tagIds.split(",")) {
                val tagBean = manager.tagMap[tag]
                tagBean?.let {
                    val cash = if (bill.isRefundable()) { 0.0 } else bill.realAmount
                    sum.element = add(sum.element, cash)
                    tagAmount[it] = (tagAmount[it] ?: 0.0) + cash
                    tagSum[it] = (tagSum[it] ?: 0) + 1
                }
            }
        }
    }


    /**
     * pieType 1 groups bills by their own category. Any other value goes to getParentRatioList,
     * which groups them under top-level parents.
     */
    fun getRatioList(config: ChartConfig): Pair<(Bill) -> Unit, () -> Pair<Double, List<RatioChartBean>>> {
        return if (config.pieType == 1) {
            var tagAmountSum = arrayListOf<RatioChartBean>()
            val sum = Ref.DoubleRef()
            val manager = StaticDataManager.getInstance()
            val catAmount = hashMapOf<Category, Double>()
            val catSum = hashMapOf<Category, Int>()
            val catTagAmount = hashMapOf<Category, HashMap<BillTag, Double>>()
            val catTagSum = hashMapOf<Category, HashMap<BillTag, Int>>()
            Pair(ratioListCollector(config, manager, sum, catAmount, catSum, catTagAmount, catTagSum),
                    ratioListGetter(catAmount, tagAmountSum, sum, catTagAmount, catSum, catTagSum))
        } else {
            getParentRatioList(config)
        }

    }

    private fun ratioListCollector(config: ChartConfig, manager: StaticDataManager,
                                   sum: Ref.DoubleRef, catAmount: HashMap<Category, Double>, catSum: HashMap<Category, Int>,
                                   catTagAmount: HashMap<Category, HashMap<BillTag, Double>>, catTagSum: HashMap<Category, HashMap<BillTag, Int>>)
            = { bill: Bill -> calcRatioList(config, manager, sum, catAmount, catSum, catTagAmount, catTagSum, bill) }

    private fun ratioListGetter(catAmount: HashMap<Category, Double>,
                                tagAmountSum: ArrayList<RatioChartBean>, sum: Ref.DoubleRef, catTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
                                catSum: HashMap<Category, Int>, catTagSum: HashMap<Category, HashMap<BillTag, Int>>)
            = RatioListResult(catAmount, tagAmountSum, sum, catTagAmount, catSum, catTagSum)

    /**
     * For each matching bill, the sum, the category's amount and count, and per-category tag
     * amounts and counts are updated together. A bill whose category is missing from categoryMap
     * is ignored.
     */
    internal fun calcRatioList(config: ChartConfig, manager: StaticDataManager,
                              sum: Ref.DoubleRef, catAmount: HashMap<Category, Double>, catSum: HashMap<Category, Int>,
                              catTagAmount: HashMap<Category, HashMap<BillTag, Double>>, catTagSum: HashMap<Category, HashMap<BillTag, Int>>,
                              bill: Bill) {
        if (config.index == 0 && bill.attribute == 1
                || config.index == 1 && bill.attribute == 2) {
            val category = manager.categoryMap[bill.categoryId]
            category?.let { cat ->
                val value = if (bill.isRefundable()) { 0.0 } else bill.realAmount
                sum.element = add(sum.element, value)
                catAmount[cat] = (catAmount[cat] ?: 0.0) + value
                catSum[cat] = (catSum[cat] ?: 0) + 1

                // The per-category tag maps are created lazily. They are stored back only when at
                // least one tag id resolves, so categories without known tags get no entry.
                val tagAmount = catTagAmount[cat] ?: hashMapOf()
                val tagSum = catTagSum[cat] ?: hashMapOf()
                bill.tagIds?.split(",")?.forEach {
                    val tag = manager.tagMap[it]
                    tag?.let {
                        val tagValue = tagAmount[tag] ?: 0.0
                        val tagSumValue = tagSum[tag] ?: 0
                        tagAmount[tag] = tagValue + value
                        tagSum[tag] = tagSumValue + 1
                        catTagAmount[cat] = tagAmount
                        catTagSum[cat] = tagSum
                    }
                }
            }
        }
    }


    /**
     * The sum passed to ParentRatioListResult starts at 0.0, and the parent collector never
     * updates it. Only the category, child and tag maps are shared with the collector.
     */
    private fun getParentRatioList(config: ChartConfig): Pair<(Bill) -> Unit, () -> Pair<Double, List<RatioChartBean>>> {
        var tagAmountSum = arrayListOf<RatioChartBean>()
        var sum = 0.0
        val manager = StaticDataManager.getInstance()
        val catAmount = hashMapOf<Category, Double>()
        val catSum = hashMapOf<Category, Int>()
        val catChildrenAmount = hashMapOf<Category, HashMap<Category, Double>>()
        val catChildrenSum = hashMapOf<Category, HashMap<Category, Int>>()
        val catTagAmount = hashMapOf<Category, HashMap<BillTag, Double>>()
        val catTagSum = hashMapOf<Category, HashMap<BillTag, Int>>()
        return Pair(parentRatioListCollector(config, manager, catAmount, catSum, catChildrenAmount, catChildrenSum, catTagAmount, catTagSum),
                parentRatioListGetter(catAmount, tagAmountSum, sum, catSum, catChildrenAmount, catTagAmount, catChildrenSum, catTagSum))
    }


    private fun parentRatioListCollector(config: ChartConfig, manager: StaticDataManager,
                                         catAmount: HashMap<Category, Double>, catSum: HashMap<Category, Int>,
                                         catChildrenAmount: HashMap<Category, HashMap<Category, Double>>,
                                         catChildrenSum: HashMap<Category, HashMap<Category, Int>>,
                                         catTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
                                         catTagSum: HashMap<Category, HashMap<BillTag, Int>>)
            = { bill: Bill -> calcParentRatioList(config, manager, catAmount, catSum, catChildrenAmount, catChildrenSum, catTagAmount, catTagSum, bill) }

    private fun parentRatioListGetter(catAmount: HashMap<Category, Double>,
                                      tagAmountSum: ArrayList<RatioChartBean>, sum: Double,
                                      catSum: HashMap<Category, Int>, catChildrenAmount: HashMap<Category, HashMap<Category, Double>>,
                                      catTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
                                      catChildrenSum: HashMap<Category, HashMap<Category, Int>>, catTagSum: HashMap<Category, HashMap<BillTag, Int>>)
            = ParentRatioListResult(catAmount, tagAmountSum, Ref.DoubleRef().apply { element = sum }, catSum, catChildrenAmount, catTagAmount, catChildrenSum, catTagSum)


    /**
     * Amounts are recorded under each bill's child category inside its parent's entry. Tags are
     * aggregated under the parent.
     */
    internal fun calcParentRatioList(config: ChartConfig, manager: StaticDataManager,
                                    catAmount: HashMap<Category, Double>, catSum: HashMap<Category, Int>,
                                    catChildrenAmount: HashMap<Category, HashMap<Category, Double>>, catChildrenSum: HashMap<Category, HashMap<Category, Int>>,
                                    catTagAmount: HashMap<Category, HashMap<BillTag, Double>>, catTagSum: HashMap<Category, HashMap<BillTag, Int>>, bill: Bill) {
        if (config.index == 0 && bill.attribute == 1
                || config.index == 1 && bill.attribute == 2) {
            val category = manager.categoryMap[bill.categoryId]
            category?.let { cat ->
                val (parentCat, currentCat) = if (cat.localParentId.isNullOrEmpty()) {
                    Pair(cat, cat)
                } else {
                    Pair(manager.categoryMap[cat.localParentId], cat)
                }
                // If the parent id does not resolve in categoryMap, the bill is dropped entirely,
                // together with its tags.
                parentCat?.let { p ->
                    val value = if (bill.isRefundable()) { 0.0 } else bill.realAmount
                    val parentAmount = catAmount[p] ?: 0.0
                    val parentCount = catSum[p] ?: 0
                    if (currentCat == null) {
                        catAmount[p] = add(parentAmount, value)
                        catSum[p] = parentCount + 1
                    } else {
                        // The inner child maps are created on first use and put back under the
                        // parent, so later bills of the same parent keep adding to them.
                        val childrenAmount = catChildrenAmount[p] ?: hashMapOf()
                        val childrenSum = catChildrenSum[p] ?: hashMapOf()

                        val childAmount = childrenAmount[currentCat] ?: 0.0
                        val childCount = childrenSum[currentCat] ?: 0
                        childrenAmount[currentCat] = add(childAmount, value)
                        childrenSum[currentCat] = childCount + 1
                        catChildrenAmount[p] = childrenAmount
                        catChildrenSum[p] = childrenSum
                        // The parent's own amount and count are written back unchanged. This makes
                        // sure the parent key exists in catAmount and catSum (at 0.0 and 0 on
                        // first sight) while the values accumulate in the child maps.
                        catAmount[p] = parentAmount
                        catSum[p] = parentCount
                    }


                    // Tag totals use the same value as the child amount, so refundable bills still
                    // raise the tag counts.
                    val tagAmount = catTagAmount[p] ?: hashMapOf()
                    val tagSum = catTagSum[p] ?: hashMapOf()
                    bill.tagIds?.split(",")?.forEach {
                        val tag = manager.tagMap[it]
                        tag?.let {
                            val tagValue = tagAmount[tag] ?: 0.0
                            val tagSumValue = tagSum[tag] ?: 0
                            tagAmount[tag] = tagValue + value
                            tagSum[tag] = tagSumValue + 1
                            catTagAmount[p] = tagAmount
                            catTagSum[p] = tagSum
                        }
                    }
                }
            }
        }
    }

    /**
     * The buckets are the same as in getLineChartData, but each one holds income minus expense
     * rather than a single side. The state is handed to BillClosuresGetSurplusLineChartData3.
     */
    fun getSurplusLineChartData(config: ChartConfig) = run {
        var datas = mutableListOf<Entry>()
        val ymMap = hashMapOf<String, Double>()
        var sum = 0.0
        val days =
                if (config.dateIndex == 0) DuckDateHelper.getLimitAllDay(config.dateSpan)
                else DuckDateHelper.getYearAllMonth(config.dateSpan[0].getYear(), config.startDay)
        days.forEach { dayTag ->
            if (config.dateIndex == 0) {
                ymMap[dayTag.substring(0, 8)] = 0.0
            } else {
                ymMap[dayTag.substring(0, 6)] = 0.0
            }
        }
        Pair(surplusLineChartDataCollector(config, ymMap), surplusLineChartDataGetter(days, datas, config, ymMap, sum))
    }

    private fun surplusLineChartDataCollector(config: ChartConfig, ymMap: HashMap<String, Double>) = { bill: TBill -> calcSurplusLineChartData(config, ymMap, bill) }
    private fun surplusLineChartDataGetter(days: Array<String>, datas: MutableList<Entry>,
                                           config: ChartConfig, ymMap: HashMap<String, Double>, sum: Double): () -> LineChartData = BillClosuresGetSurplusLineChartData3(days, Ref.ObjectRef<MutableList<Entry>>().apply { element = datas }, config, Ref.ObjectRef<HashMap<String, Double>>().apply { element = ymMap }, Ref.DoubleRef().apply { element = sum })

    /**
     * Refundable bills are skipped. Unlike the single-side charts, discount parts are left out of
     * both income and expense here.
     */
    internal fun calcSurplusLineChartData(config: ChartConfig, ymMap: HashMap<String, Double>, bill: TBill) {
        if (bill.bill.isRefundable()) { return }
        // Only the first matching branch supplies the expense side. The bill's own realAmount wins
        // over feeBill, which wins over divEBill.
        val expenseAmount = when {
            bill.bill.attribute == 1 -> bill.bill.realAmount
            bill.feeBill != null -> bill.feeBill?.amount ?: 0.0
            bill.divEBill != null -> bill.divEBill?.amount ?: 0.0
            else -> 0.0
        }
        val incomeAmount = when {
            bill.bill.billType == 4 -> bill.bill.refundIncomeAmount
            bill.bill.attribute == 2 -> bill.bill.amount
            bill.divIBill != null -> bill.divIBill?.amount ?: 0.0
            else -> 0.0
        }
        // A bill can have values on both sides. For example, an attribute-2 bill of 100.0 with a
        // feeBill of 3.0 nets 97.0.
        val amount = sub(incomeAmount, expenseAmount)
        val tag = bill.bill.createDate.local()
        val day = if (config.dateIndex == 0) {
            tag.substring(0, 8)
        } else {
            DuckDateHelper.getMonthLimit(tag, config.startDay)[0].substring(0, 6)
        }
        // Every non-refundable bill writes its bucket, even when the net is 0.0 or negative, so
        // the totals can drop below zero.
        ymMap[day] = (ymMap[day] ?: 0.0) + amount
    }


    /**
     * Each bucket keeps income and expense in separate maps. The getter receives both maps and the
     * empty datas list to build rows.
     */
    fun getSurplusTableData(config: ChartConfig): Pair<(TBill) -> Unit, () -> List<Triple<Pair<String, String>, Double, Double>>> {
        val datas = arrayListOf<Triple<Pair<String, String>, Double, Double>>()
        val ymIn = hashMapOf<String, Double>()
        val ymOut = hashMapOf<String, Double>()
        return Pair(surplusTableDataCollector(config, ymIn, ymOut), surplusTableDataGetter(ymIn, datas, config, ymOut))
    }

    private fun surplusTableDataCollector(config: ChartConfig, ymIn: HashMap<String, Double>, ymOut: HashMap<String, Double>)
            = { bill: TBill -> calcSurplusTableData(config, ymIn, ymOut, bill) }

    private fun surplusTableDataGetter(ymIn: HashMap<String, Double>, datas: ArrayList<Triple<Pair<String, String>, Double, Double>>,
                                       config: ChartConfig, ymOut: HashMap<String, Double>)
            = BillClosuresGetSurplusTableData2(Ref.ObjectRef<HashMap<String, Double>>().apply { element = ymIn }, Ref.ObjectRef<MutableList<Triple<Pair<String, String>, Double, Double>>>().apply { element = datas }, config, Ref.ObjectRef<HashMap<String, Double>>().apply { element = ymOut })

    /**
     * Refundable bills are not skipped here. A refundable attribute-1 bill contributes 0.0
     * expense, and its other parts are never examined.
     */
    internal fun calcSurplusTableData(config: ChartConfig, ymIn: HashMap<String, Double>, ymOut: HashMap<String, Double>, bill: TBill) {
        val expenseAmount = when {
            bill.bill.attribute == 1 -> if (bill.bill.isRefundable()) { 0.0 } else bill.bill.realAmount
            bill.feeBill != null -> bill.feeBill?.amount ?: 0.0
            bill.divEBill != null -> bill.divEBill?.amount ?: 0.0
            bill.discountEBill != null -> bill.discountEBill?.amount ?: 0.0
            else -> 0.0
        }
        val incomeAmount = when {
            // Refund income is counted only when attribute is 4 and billType is 4 together, which
            // is stricter than the line charts, where billType 4 alone is enough.
            bill.bill.attribute == 4 && bill.bill.billType == 4 -> bill.bill.refundIncomeAmount
            bill.bill.attribute == 2 -> bill.bill.amount
            bill.divIBill != null -> bill.divIBill?.amount ?: 0.0
            bill.discountIBill != null -> bill.discountIBill?.amount ?: 0.0
            else -> 0.0
        }
        val tag = bill.bill.createDate.local()
        val day = if (config.dateIndex == 0) {
            tag.substring(0, 8)
        } else {
            DuckDateHelper.getMonthLimit(tag, config.startDay)[0].substring(0, 6)
        }
        // ymIn receives the income-side value and ymOut the expense-side value.
        ymIn[day] = (ymIn[day] ?: 0.0) + incomeAmount
        ymOut[day] = (ymOut[day] ?: 0.0) + expenseAmount
    }

}

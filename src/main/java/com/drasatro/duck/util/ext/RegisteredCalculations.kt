/*
 * Hands computed statistics to the callbacks a caller registered, pairing each optional callback
 * with its matching value. Amounts, counts and the minimum create date go straight to plain
 * callbacks. Each chart result instead uses a Pair whose first element supplies a ChartConfig and
 * whose second element is the optional consumer, and only the consumer is called here. Callbacks
 * run one at a time in parameter order.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.chart2.ChartTagBean

internal fun invokeRegisteredCallbacks(
    getIncomeAmount: ((Double) -> Unit)?,
    incomeAmount: Double?,
    getExpenseAmount: ((Double) -> Unit)?,
    expenseAmount: Double?,
    getTransferAmount: ((Double) -> Unit)?,
    transferAmount: Double?,
    getRefundAmount: ((Double) -> Unit)?,
    refundAmount: Double?,
    getRefundIncomeAmount: ((Double) -> Unit)?,
    refundIncomeAmount: Double?,
    getDivExpenseAmount: ((Double) -> Unit)?,
    divExpenseAmount: Double?,
    getDivIncomeAmount: ((Double) -> Unit)?,
    divIncomeAmount: Double?,
    getFeeAmount: ((Double) -> Unit)?,
    feeAmount: Double?,
    getMinCreateDate: ((String) -> Unit)?,
    minCreateDate: String?,
    getIncomeCount: ((Int) -> Unit)?,
    incomeCount: Int?,
    getExpenseCount: ((Int) -> Unit)?,
    expenseCount: Int?,
    getTransferCount: ((Int) -> Unit)?,
    transferCount: Int?,
    getDiscountAmount: ((Double) -> Unit)?,
    discountAmount: Double?,
    getDiscountExpenseAmount: ((Double) -> Unit)?,
    discountExpenseAmount: Double?,
    getExpenseLineChartData: Pair<() -> ChartConfig, ((LineChartData) -> Unit)?>?,
    expenseLineChartData: LineChartData?,
    getLineChart2Data: Pair<() -> ChartConfig, ((LineChart2Data) -> Unit)?>?,
    lineChart2Data: LineChart2Data?,
    getExpensePieChartData: Pair<() -> ChartConfig, ((PieChartData) -> Unit)?>?,
    expensePieChartData: PieChartData?,
    getExpenseRatioListData: Pair<() -> ChartConfig, ((Pair<Double, List<RatioChartBean>>) -> Unit)?>?,
    expenseRatioListData: Pair<Double, List<RatioChartBean>>?,
    getSurplusLineChartData: Pair<() -> ChartConfig, ((LineChartData) -> Unit)?>?,
    surplusLineChartData: LineChartData?,
    getSurplusTableData: Pair<() -> ChartConfig, ((List<Triple<Pair<String, String>, Double?, Double?>>) -> Unit)?>?,
    surplusTableData: List<Triple<Pair<String, String>, Double?, Double?>>?,
    getTagPieChartData: Pair<() -> ChartConfig, ((PieChartData) -> Unit)?>?,
    tagPieChartData: PieChartData?,
    getTagRatioListData: Pair<() -> ChartConfig, ((Pair<Double, List<ChartTagBean>>) -> Unit)?>?,
    tagRatioListData: Pair<Double, List<ChartTagBean>>?,
) {
    // A value must be non-null whenever its callback is set, or the !! throws NullPointerException
    // before that callback runs and every later callback is skipped. A null callback skips its
    // value entirely, so values nobody asked for may stay null.
    getIncomeAmount?.invoke(incomeAmount!!)
    getExpenseAmount?.invoke(expenseAmount!!)
    getTransferAmount?.invoke(transferAmount!!)
    getRefundAmount?.invoke(refundAmount!!)
    getRefundIncomeAmount?.invoke(refundIncomeAmount!!)
    getDivExpenseAmount?.invoke(divExpenseAmount!!)
    getDivIncomeAmount?.invoke(divIncomeAmount!!)
    getFeeAmount?.invoke(feeAmount!!)

    // minCreateDate is forwarded as the raw String, without any parsing.
    getMinCreateDate?.invoke(minCreateDate!!)

    // Counts take Int values, while the two discount entries that follow take Double.
    getIncomeCount?.invoke(incomeCount!!)
    getExpenseCount?.invoke(expenseCount!!)
    getTransferCount?.invoke(transferCount!!)
    getDiscountAmount?.invoke(discountAmount!!)
    getDiscountExpenseAmount?.invoke(discountExpenseAmount!!)
    // For chart entries, either the Pair or its second element may be null, and either one skips
    // the call. The ChartConfig supplier in first is never invoked in this function.
    getExpenseLineChartData?.second?.invoke(expenseLineChartData!!)
    getLineChart2Data?.second?.invoke(lineChart2Data!!)
    getExpensePieChartData?.second?.invoke(expensePieChartData!!)
    getExpenseRatioListData?.second?.invoke(expenseRatioListData!!)
    getSurplusLineChartData?.second?.invoke(surplusLineChartData!!)
    getSurplusTableData?.second?.invoke(surplusTableData!!)
    getTagPieChartData?.second?.invoke(tagPieChartData!!)
    getTagRatioListData?.second?.invoke(tagRatioListData!!)
}

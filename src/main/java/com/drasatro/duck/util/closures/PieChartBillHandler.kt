/*
 * Adapts BillClosures.calcPieChartData to a (Bill) -> Unit callback. The captured config, data
 * manager, total holder and category map are passed with each bill, so results build up across
 * calls.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.ChartConfig
import kotlin.jvm.internal.Ref

/**
 * Adds each bill to the per-category pie chart totals.
 */
internal class PieChartBillHandler(
    private val config: ChartConfig,
    private val dataManager: StaticDataManager,
    private val sumAmount: Ref.DoubleRef,
    private val map: HashMap<Category, Double>,
) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        BillClosures.calcPieChartData(config, dataManager, sumAmount, map, bill)
    }

}

/*
 * Hands each TBill, the chart config and the map currently in the reference to
 * BillClosures.calcLineChartData; nothing is returned.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 计算图表数据的action
 */
internal class LineChartDataAction(private val config: ChartConfig,
                          private val map: Ref.ObjectRef<HashMap<String, Double>>) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        BillClosures.calcLineChartData(config, map.element, bill)
    }
}

/*
 * Feeds each TBill into BillClosures.calcSurplusLineChartData with the chart config and the shared
 * map, reading map.element on every call so a replaced map is picked up.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.TBill
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetSurplusLineChartData2(
    private val config: ChartConfig,
    private val map: Ref.ObjectRef<HashMap<String, Double>>,
) : Function1<TBill, Unit> {

    override operator fun invoke(it: TBill) {
        BillClosures.calcSurplusLineChartData(config, map.element, it)
    }
}

/*
 * Passes each Bill to BillClosures.calcTagPieChartData, along with the config, the data manager,
 * the current distinct-sum map, the total box and the per-tag amount map.
 * distinctSumAmount.element is read on each call, while map is held directly.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.ChartConfig
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetTagPieChartData1(
    private val config: ChartConfig,
    private val dataManager: StaticDataManager,
    private val distinctSumAmount: Ref.ObjectRef<HashMap<String, Double>>,
    private val sumAmount: Ref.DoubleRef,
    private val map: HashMap<BillTag, Double>,
) : Function1<Bill, Unit> {

    override operator fun invoke(it: Bill) {
        BillClosures.calcTagPieChartData(config, dataManager, distinctSumAmount.element, sumAmount, map, it)
    }
}

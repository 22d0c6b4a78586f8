/*
 * Passes each Bill, with the config, the data manager, the running total box and the per-tag
 * amount and count maps, to BillClosures.calcTagListData. The maps are held directly rather than
 * boxed, so their contents are shared rather than replaced.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.ChartConfig
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetTagListData1(
    private val config: ChartConfig,
    private val dataManager: StaticDataManager,
    private val sumAmount: Ref.DoubleRef,
    private val mapAmount: HashMap<BillTag, Double>,
    private val mapCount: HashMap<BillTag, Int>,
) : Function1<Bill, Unit> {

    override operator fun invoke(it: Bill) {
        BillClosures.calcTagListData(config, dataManager, sumAmount, mapAmount, mapCount, it)
    }
}

/*
 * Feeds each TBill to BillClosures.calcSurplusTableData together with the config and both shared
 * maps, reading each map's current element on every call.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.TBill
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetSurplusTableData1(
    private val config: ChartConfig,
    private val mapIncome: Ref.ObjectRef<HashMap<String, Double>>,
    private val mapExpense: Ref.ObjectRef<HashMap<String, Double>>,
) : Function1<TBill, Unit> {

    override operator fun invoke(it: TBill) {
        BillClosures.calcSurplusTableData(config, mapIncome.element, mapExpense.element, it)
    }
}

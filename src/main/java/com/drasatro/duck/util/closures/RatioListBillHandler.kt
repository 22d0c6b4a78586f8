/*
 * Adapts BillClosures.calcRatioList to a (Bill) -> Unit callback. The config, data manager, total
 * holder and four category and tag maps are captured at construction and passed unchanged with
 * each bill. Anything that call writes into them therefore builds up over all invocations.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.ChartConfig
import kotlin.jvm.internal.Ref

/**
 * Adds each bill to the category and tag amount/count maps.
 */
internal class RatioListBillHandler(
    private val config: ChartConfig,
    private val dataManager: StaticDataManager,
    private val sumAmount: Ref.DoubleRef,
    private val mapAmount: HashMap<Category, Double>,
    private val mapCount: HashMap<Category, Int>,
    private val mapTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
    private val mapTagCount: HashMap<Category, HashMap<BillTag, Int>>,
) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        // The argument order must match calcRatioList's parameters.
        BillClosures.calcRatioList(
            config, dataManager, sumAmount, mapAmount, mapCount, mapTagAmount,
            mapTagCount, bill
        )
    }

}

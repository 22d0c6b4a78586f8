/*
 * Wraps BillClosures.calcParentRatioList as a (Bill) -> Unit callback, so it can be passed to
 * anything that visits bills one at a time. The config, the data manager and all six maps are
 * captured once at construction. Each invocation hands the same objects, plus the current bill, to
 * that call. The maps are held by reference and not copied here, so whatever the call writes into
 * them builds up across invocations and is visible to the code that built this handler.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.ChartConfig

/**
 * Adds each bill to the parent, child and tag amount/count maps.
 */
internal class ParentRatioListBillHandler(
    private val config: ChartConfig,
    private val dataManager: StaticDataManager,
    private val mapParentAmount: HashMap<Category, Double>,
    private val mapParentCount: HashMap<Category, Int>,
    private val mapChildAmount: HashMap<Category, HashMap<Category, Double>>,
    private val mapChildCount: HashMap<Category, HashMap<Category, Int>>,
    private val mapTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
    private val mapTagCount: HashMap<Category, HashMap<BillTag, Int>>,
) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        BillClosures.calcParentRatioList(
            config,
            dataManager,
            mapParentAmount,
            mapParentCount,
            mapChildAmount,
            mapChildCount,
            mapTagAmount,
            mapTagCount,
            bill
        )
    }

}

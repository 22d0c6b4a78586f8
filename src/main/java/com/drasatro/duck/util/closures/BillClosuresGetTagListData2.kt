/*
 * Builds the tag list from per-tag amounts and counts. Each tag gets a color scaled against the
 * largest amount, the entries are sorted by amount descending, and the result pairs the running
 * total with that list.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.chart2.ChartTagBean
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetTagListData2(
    private val mapAmount: HashMap<BillTag, Double>,
    private val result: MutableList<ChartTagBean>,
    private val sumAmount: Ref.DoubleRef,
    private val mapCount: HashMap<BillTag, Int>,
) : Function0<Pair<Double, List<ChartTagBean>>> {

    override operator fun invoke(): Pair<Double, List<ChartTagBean>> {
        // An empty map gives 0 as the maximum and an empty list.
        val maxAmount = mapAmount.values.maxOrNull() ?: 0.0
        mapAmount.forEach {
            val tagColor = BillClosures.getTagColor(maxAmount, it.value)
            // Every tag in mapAmount needs an entry in mapCount, or the !! throws.
            result.add(ChartTagBean(it.key, it.value, mapCount[it.key]!!, tagColor))
        }
        result.sortByDescending { it.amount }
        return sumAmount.element to result
    }
}

/*
 * Turns the per-category amount, count and tag maps into one RatioChartBean per key of mapAmount.
 * It returns the list sorted by descending amount, paired with sumAmount's current value. Unlike
 * ParentRatioListResult, it only reads sumAmount and never adds to it.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.chart2.ChartTagBean
import kotlin.jvm.internal.Ref

/**
 * Builds the category ratio list with each category's tags.
 */
internal class RatioListResult(
    private val mapAmount: HashMap<Category, Double>,
    private val result: MutableList<RatioChartBean>,
    private val sumAmount: Ref.DoubleRef,
    private val mapTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
    private val mapCount: HashMap<Category, Int>,
    private val mapTagCount: HashMap<Category, HashMap<BillTag, Int>>,
) : () -> Pair<Double, MutableList<RatioChartBean>> {
    override fun invoke(): Pair<Double, MutableList<RatioChartBean>> {
        for ((category, sum) in mapAmount) {
            val mapTagAmountT = mapTagAmount[category]
            // Example: tags X 4.0 and Y 6.0 give the order [Y, X]. A category with no tag map gets
            // null tags. Each tag must have a count in mapTagCount, or !! throws.
            val tagList = mapTagAmountT?.map { (tag, sum) ->
                val count = mapTagCount[category]!![tag]!!
                ChartTagBean(tag, sum, count, categoryId = category.localId)
            }?.sortedByDescending { it.amount }
            // Every category in mapAmount must also have a count, or !! throws.
            val count = mapCount[category]!!
            result.add(RatioChartBean(category, sum, count, tags = tagList))
        }
        if (result.size > 1) {
            result.sortByDescending { it.amount }
        }
        return sumAmount.element to result
    }

}

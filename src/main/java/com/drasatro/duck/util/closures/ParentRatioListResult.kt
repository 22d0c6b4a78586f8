/*
 * Turns the filled parent, child and tag maps into one RatioChartBean per key of mapParentAmount
 * and returns the list paired with the grand total. Each parent's amount and count are raised by
 * the sums of all its children. The children also appear as a nested list sorted by amount, and
 * the tags as a second nested list. result and sumAmount are passed in and only added to, so each
 * call appends every parent again and adds every total to sumAmount again.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.chart2.ChartTagBean
import com.drasatro.duck.util.TLog
import kotlin.jvm.internal.Ref

/**
 * Builds the parent category ratio list, folding child amounts and counts into their parent.
 */
internal class ParentRatioListResult(
    private val mapParentAmount: HashMap<Category, Double>,
    private val result: MutableList<RatioChartBean>,
    private val sumAmount: Ref.DoubleRef,
    private val mapParentCount: HashMap<Category, Int>,
    private val mapChildAmount: HashMap<Category, HashMap<Category, Double>>,
    private val mapTagAmount: HashMap<Category, HashMap<BillTag, Double>>,
    private val mapChildCount: HashMap<Category, HashMap<Category, Int>>,
    private val mapTagCount: HashMap<Category, HashMap<BillTag, Int>>,
) : () -> Pair<Double, MutableList<RatioChartBean>> {
    override fun invoke(): Pair<Double, MutableList<RatioChartBean>> {
        for ((parent, amount) in mapParentAmount) {
            var totalAmount = amount
            // Every key of mapParentAmount must also be in mapParentCount; otherwise !! throws.
            var count = mapParentCount[parent]!!
            val mapChildAmountT = mapChildAmount[parent]
            var childSum = 0.0
            // Example: a parent with 10.0 and count 1, with children A (5.0, 2) and B (3.0, 1),
            // ends with totalAmount 18.0, count 4 and childSum 8.0, and the children are ordered
            // A, B. A parent with no child map gets a null child list and keeps its own totals.
            val childCategoryList = mapChildAmountT?.map { (child, sum) ->
                val childCount = mapChildCount[parent]!![child]!!
                count += childCount
                childSum += sum
                totalAmount += sum
                RatioChartBean(child, sum, childCount)
            }?.sortedByDescending { it.amount }?.toMutableList()

            val mapTagAmountT = mapTagAmount[parent]
            // Tag sums are only listed; they do not change totalAmount or count.
            val tagList = mapTagAmountT?.map { (tag, sum) ->
                val tagCount = mapTagCount[parent]!![tag]!!
                ChartTagBean(tag, sum, tagCount, categoryId = parent.localId)
            }?.sortedByDescending { it.amount }
            TLog.e(
                "logcat",
                "getParentRatioList-tagList:${tagList?.size}"
            )
            TLog.e(
                "logcat",
                "getParentRatioList-mapTagAmount:${mapTagAmount.size}"
            )
            // The grand total gains each parent's total with its children folded in.
            sumAmount.element += totalAmount
            result.add(
                RatioChartBean(
                    parent,
                    totalAmount,
                    count,
                    childSum,
                    fold = true,
                    tagList,
                    childCategoryList
                )
            )
        }
        // Sorts by the folded totals, so a parent with small own spending can rank high through
        // its children.
        if (result.size > 1) {
            result.sortByDescending { it.amount }
        }
        return sumAmount.element to result
    }

}

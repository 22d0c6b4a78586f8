/*
 * Converts the category-to-amount map into MPAndroidChart PieEntry values and matching colors.
 * Both lists are built in descending amount order, so index i in each refers to the same category.
 * The returned PieChartData also carries an empty flag, which is true only when the total is
 * exactly 0.0. It also carries a ChartPieChartBean that holds the same entries and colors lists.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.chart2.ChartPieChartBean
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.PieChartData
import com.drasatro.duck.util.hex2Color
import com.github.mikephil.charting.data.PieEntry
import kotlin.jvm.internal.Ref

/**
 * Builds pie chart entries and colors, ordered by descending amount.
 */
internal class PieChartDataBuilder(
    private val map: HashMap<Category, Double>,
    private val sumAmount: Ref.DoubleRef,
    private val config: ChartConfig,
) : () -> PieChartData {
    override fun invoke(): PieChartData {
        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        // HashMap iteration order is not defined, so the pairs are copied into a list that can be
        // sorted.
        val orderList = ArrayList<Pair<Category, Double>>()
        for ((category, sum) in map) {
            orderList.add(category to sum)
        }
        if (orderList.size > 1) {
            orderList.sortByDescending { it.second }
        }
        for ((category, sum) in orderList) {
            // label carries the category id and name, separated by "#DUCK#"
            entries.add(PieEntry(sum.toFloat(), "${category.localId}#DUCK#${category.name}"))
            // Adding the color in the same loop keeps colors aligned with entries by index.
            colors.add(hex2Color(category.colorHex))
        }
        return PieChartData(
            entries,
            colors,
            sumAmount.element == 0.0,
            ChartPieChartBean("大类统计", config.pieType, entries, colors, sumAmount.element),
            sumAmount.element
        )
    }

}

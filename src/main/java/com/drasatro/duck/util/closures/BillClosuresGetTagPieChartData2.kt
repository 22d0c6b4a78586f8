/*
 * Converts per-tag amounts into pie chart data. Tags are sorted by amount descending, and each
 * gets a color scaled against the largest amount plus a PieEntry whose label joins the theme color
 * and the tag name with #DUCK#. The result flags a zero total and carries a ChartPieChartBean
 * whose total is the sum of the distinctSumAmount values rather than sumAmount.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.chart2.ChartPieChartBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.PieChartData
import com.github.mikephil.charting.data.PieEntry
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetTagPieChartData2(
    private val map: HashMap<BillTag, Double>,
    private val sumAmount: Ref.DoubleRef,
    private val config: ChartConfig,
    private val distinctSumAmount: Ref.ObjectRef<HashMap<String, Double>>,
) : Function0<PieChartData> {

    override operator fun invoke(): PieChartData {
        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        val list = arrayListOf<Pair<BillTag, Double>>()
        // Because maxAmount starts at 0, it stays 0 when every amount is 0 or below.
        var maxAmount = 0.0
        map.forEach {
            list.add(it.key to it.value)
            if (it.value > maxAmount) {
                maxAmount = it.value
            }
        }
        list.sortByDescending { it.second }
        list.forEach {
            val color = SkinManager.colorThemeDark()
            colors.add(BillClosures.getTagColor(maxAmount, it.second))
            entries.add(PieEntry(it.second.toFloat(), "${color}#DUCK#${it.first.name}"))
        }
        // This is an exact comparison, so only a total of exactly 0.0 sets isBalance.
        val isBalance = sumAmount.element == 0.0
        val pieChartBean = ChartPieChartBean(
            "标签统计",
            config.pieType,
            entries,
            colors,
            distinctSumAmount.element.values.sum(),
            1,
        )
        return PieChartData(entries, colors, isBalance, pieChartBean, sumAmount.element)
    }
}

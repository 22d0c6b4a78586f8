/*
 * Builds line chart data from a date-keyed map of values. For each day in order it looks up the
 * value, using 0.0 if absent. It adds an Entry at x equal to the day index and raises the shared
 * max to the largest value seen.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.LineChartData
import com.github.mikephil.charting.data.Entry
import kotlin.jvm.internal.Ref

/**
 *@desc 计算图表数据的结果
 */
internal class LineChartDataSupplier(
    private val days: Array<String>,
    private val result: Ref.ObjectRef<MutableList<Entry>>,
    private val max: Ref.DoubleRef,
    private val config: ChartConfig,
    private val map :  Ref.ObjectRef<HashMap<String, Double>>
) : () -> LineChartData {

    override fun invoke(): LineChartData {
        var dayIndex = 0
        for (day in days) {
            // dateIndex 0 keys by day (yyyyMMdd), otherwise by month (yyyyMM)
            val dayKey = day.substring(
                0, if (config.dateIndex == 0) {
                    8
                } else {
                    6
                }
            )

            val dayValue = map.element[dayKey] ?: 0.0

            // The max only grows: it starts from whatever the reference held, so an earlier max
            // above all day values is kept.
            if(max.element < dayValue) {
                max.element = dayValue
            }

            result.element.add(Entry(dayIndex.toFloat(), dayValue.toFloat()))
            dayIndex += 1
        }
        return LineChartData(result.element, max.element.toFloat(), days = days)
    }
}

/*
 * Builds chart data for a fixed list of days from a date-keyed map of values. It takes the map's
 * largest value as the shared max. It then adds one Entry per day, in order, whose y comes from
 * BillClosures.getRelation of that day's value and the max.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.LineChart2Data
import com.github.mikephil.charting.data.Entry
import kotlin.jvm.internal.Ref
import kotlin.math.pow

/**
 *@desc 相对每天的数据计算
 */
internal class LineChart2DataSupplier(
    private val max: Ref.DoubleRef,
    private val map: Ref.ObjectRef<HashMap<String, Double>>,
    private val days: Array<String>,
    private val result: Ref.ObjectRef<MutableList<Entry>>,
    private val config: ChartConfig
) :
    () -> LineChart2Data {
    override fun invoke(): LineChart2Data {
        // An empty map gives a max of 0.0.
        max.element = map.element.values.maxOfOrNull { it } ?: 0.0
        val dYearly = HashMap<String, Double>()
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

            // Days with no map entry count as 0.0, so every day still gets a point.
            val dayValue = map.element[dayKey] ?: 0.0

            dYearly[day] = dayValue
            result.element.add(Entry(dayIndex.toFloat(), BillClosures.getRelation(dayValue, max.element).toFloat()))
            dayIndex += 1
        }

        val maxValue = run {
            // Maxima of 1 or less are scaled by 1000 before the roots, so a max of 0.5 gives 500,
            // with a cube root of about 7.94.
            val value = if (max.element <= 1f) {
                max.element * 1000
            } else {
                max.element
            }
            value
        }
        return LineChart2Data(result.element, days, dYearly,
            maxValue.pow(1 / 3.0), maxValue.pow(2 / 3.0), max.element)
    }
}

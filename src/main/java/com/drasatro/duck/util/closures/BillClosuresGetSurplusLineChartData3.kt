/*
 * Turns the per-period map into line chart points, one Entry per label in days, in order, with
 * missing keys plotted as 0. It also raises the shared max box to the largest value seen. When
 * every point is negative, it shifts the series up so the highest point sits at 0, and it reports
 * that shift as the offset.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.add
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.LineChartData
import com.github.mikephil.charting.data.Entry
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetSurplusLineChartData3(
    private val days: Array<String>,
    private val result: Ref.ObjectRef<MutableList<Entry>>,
    private val config: ChartConfig,
    private val map: Ref.ObjectRef<HashMap<String, Double>>,
    private val max: Ref.DoubleRef,
) : Function0<LineChartData> {

    override operator fun invoke(): LineChartData {
        days.forEachIndexed { index, s ->
            val y = map.element[s.substring(0, if (config.dateIndex == 0) 8 else 6)] ?: 0.0
            if (y > max.element) {
                max.element = y
            }
            result.element.add(Entry(index.toFloat(), y.toFloat()))
        }

        val maxY = result.element.maxByOrNull { it.y }?.y ?: 0F
        val minY = result.element.minByOrNull { it.y }?.y ?: 0F
        // If days is empty, both extremes fall back to 0, so the unshifted branch is taken.
        return if (maxY < 0 && minY < 0) {
            //如果全部为负值，则减去最大值，使最大值变为0
            val adjustValue = 0.0 - maxY
            // The y values are copied before clearing because result.element is rebuilt in place;
            // for example, -5 and -2 become -3 and 0 with an offset of 2.
            val array = result.element.map { it.y.toDouble() }
            result.element.clear()
            array.forEachIndexed { index, d ->
                result.element.add(Entry(index.toFloat(), add(d, adjustValue).toFloat()))
            }
            LineChartData(
                result.element,
                result.element.maxByOrNull { it.y }?.y ?: 0F,
                result.element.minByOrNull { it.y }?.y ?: 0F,
                days,
                adjustValue,
            )
        } else {
            LineChartData(result.element, maxY, minY, days, 0.0)
        }
    }
}

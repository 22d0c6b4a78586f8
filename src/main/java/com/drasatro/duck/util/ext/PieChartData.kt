/*
 * Pie-chart entries and their colors, with an empty flag, the source pie bean and the total
 * amount.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.feature.chart2.ChartPieChartBean
import com.github.mikephil.charting.data.PieEntry

data class PieChartData(
  val list: List<PieEntry>,
  val colors: List<Int>,
  val isEmpty: Boolean,
  val pieBean: ChartPieChartBean,
  val sumAmount: Double
)

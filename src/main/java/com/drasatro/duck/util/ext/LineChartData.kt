/*
 * Line-chart entries with day labels, axis bounds defaulting to zero, and an offset amount.
 */
package com.drasatro.duck.util.ext

import com.github.mikephil.charting.data.Entry

data class LineChartData(
  val list: List<Entry>, var max: Float = 0f, var min: Float = 0f,
  var days: Array<String>, var offsetAmount: Double = 0.0
)

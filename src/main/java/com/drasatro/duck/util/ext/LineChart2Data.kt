/*
 * Line-chart entries bundled with day labels, per-day amounts, two note values, peak amount and
 * axis bounds.
 */
package com.drasatro.duck.util.ext

import com.github.mikephil.charting.data.Entry

data class LineChart2Data(
  val list: List<Entry>, var days: Array<String>, var daysAmount: HashMap<String, Double>,
  var note1: Double, var note2: Double, var maxAmount: Double, var max: Float = 3f, var min: Float = 0f
)

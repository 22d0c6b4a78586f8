/*
 * Wraps two optional kinds of line chart data as a list item of type 3; the no-argument
 * constructor leaves both null.
 */
package com.drasatro.duck.feature.chart2

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.util.ext.LineChart2Data
import com.drasatro.duck.util.ext.LineChartData

//折线图
class ChartLineChartBean(
    var lineChartData: LineChartData? = null,
    var lineChart2Data: LineChart2Data? = null,
    override val itemType : Int = 3
) : MultiItemEntity {

    constructor() : this(null, null,3)

}

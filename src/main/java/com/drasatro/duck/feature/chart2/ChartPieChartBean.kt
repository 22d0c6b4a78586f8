package com.drasatro.duck.feature.chart2

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.mikephil.charting.data.PieEntry

//环状饼状图
class ChartPieChartBean(
    var title: String,//标题
    var pieType: Int,
    var pieData: List<PieEntry>,
    var colors: List<Int>,
    var sumAmount: Double,
    var type: Int = 0,
    override val itemType : Int = 1
) : MultiItemEntity

package com.drasatro.duck.feature.chart2

import com.chad.library.adapter.base.entity.MultiItemEntity

//统计摘要信息
class ChartSummaryBean(
    var index: Int = 0,
    var count: Int = 0, //笔数
    var diviAmount: Double = 0.0, //收支合计
    var feeAmount: Double = 0.0, //手续费金额
    var discountAmount: Double = 0.0, //优惠金额
    var refundAmount : Double = 0.0, //退款金额
    var aveAmount : Double = 0.0, //平均每笔金额
    var aveCalc : String = "", //平均每笔计算
    override val itemType : Int = 4
) : MultiItemEntity

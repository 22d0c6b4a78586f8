/*
 * Holds one category's totals for the ratio screen: amount, count, and the child sum. It can carry
 * child beans and tags, is folded by default, and has an item type for multi-type lists.
 */
package com.drasatro.duck.feature.chart

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.chart2.ChartTagBean

/**
 * 占比页面用到的运算实体类
 */
data class RatioChartBean(
    var category: Category, //分类
    var amount: Double,//总金额
    var size: Int, //总笔数
    var childSumAmount: Double = 0.0,
    var fold: Boolean = true,
    var tags: List<ChartTagBean>? = null,
    var children: MutableList<RatioChartBean>? = null,
    var isLast: Boolean = false,
    override val itemType: Int = 0
) : MultiItemEntity {

    /**
     * Starts a category with a zero amount and a zero count. Every other field keeps its default.
     */
    constructor(category: Category) : this(category, 0.0, 0)
}

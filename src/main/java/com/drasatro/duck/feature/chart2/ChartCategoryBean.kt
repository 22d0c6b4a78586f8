/*
 * Holds one category's total and entry count as a chart list item of type 0, with optional child
 * categories and tags, and a fold flag that starts folded.
 */
package com.drasatro.duck.feature.chart2

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Category

//饼图中类别图标
class ChartCategoryBean(
    var category: Category,
    var amount: Double,
    var size: Int,
    var childSumAmount : Double = 0.0,
    //子类折叠状态
    var fold: Boolean = true,
    //子类别列表
    var children: List<ChartCategoryBean>? = null,
    //标签列表
    var tags: List<ChartTagBean>? = null,
    override val itemType : Int = 0
) : MultiItemEntity {

    /**
     * Starts with zero amount and count, folded, and with no children or tags.
     */
    constructor(category: Category) : this(category, 0.0, 0, 0.0, true, null, null,0)

}

/*
 * Carries one bill tag's amount, entry count, color and category id as a list item of type 2; the
 * no-argument constructor uses a new BillTag.
 */
package com.drasatro.duck.feature.chart2

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.BillTag

//标签类别图标
class ChartTagBean(
    var tag: BillTag,
    var amount: Double = 0.0,
    var size: Int = 0,
    var color: Int = 0,
    var categoryId : String = "",
    override val itemType : Int = 2
) : MultiItemEntity {

    constructor() : this(BillTag(), 0.0, 0, 0,"",2)

}

/*
 * Carries one month's income, expense and transfer totals plus its bill entries. isFold defaults
 * to true.
 */
package com.drasatro.duck.feature.future

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MonthBillsBean(
    var year:Int,
    var month:Int,
    var income:Double,
    var expense:Double,
    var transfer:Double,// 转账金额
    var isFold:Boolean = true,
    var bills: MutableList<MultiItemEntity>
)

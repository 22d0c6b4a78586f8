/*
 * Holds one date's income and expense totals and labels as a list item.
 */
package com.drasatro.duck.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * itemType defaults to 1 unless another value is passed.
 */
data class BillDate2(
    //日期
    var date: String = "",
    var inStr: String = "收入",  // 收入描述
    var outStr: String = "支出", //支出
    var inAmount: Double = 0.0, //收入金额
    var outAmount: Double = 0.0, //支出金额
    override val itemType: Int = 1,
) : MultiItemEntity

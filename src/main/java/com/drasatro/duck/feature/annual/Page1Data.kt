/*
 * Same shape as DateData except that the colour is a String rather than an Int; amounts and counts
 * default to zero.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Page1Data(
    var str1: String, var str2: String, val color: String,
    var expenseAmount: Double = 0.0,  // 支出金额
    var incomeAmount: Double = 0.0,   // 收入金额
    var billCount: Int = 0 ,    // 该日期的账单数量
    var dayCount: Int = 0 //统计几天
):Parcelable

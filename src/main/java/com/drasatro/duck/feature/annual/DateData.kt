/*
 * Parcelable per-date summary; the amount and count fields default to zero, so callers may pass
 * only the two strings and colour.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DateData(
    var str1: String,
    var str2: String,
    val color: Int,
    var expenseAmount: Double = 0.0,  // 支出金额
    var incomeAmount: Double = 0.0,   // 收入金额
    var billCount: Int = 0,     // 该日期的账单数量
    var dayCount: Int = 0 //统计几天
) : Parcelable

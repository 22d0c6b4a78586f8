/*
 * Holds one annual summary as a Parcelable value: income and expense totals with string ratios,
 * daily and peak figures, a month comparison, capital and radar lists, and user avatar and
 * nickname.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AnnualReport(
    var sumIncome: Double = 0.0,
    var sumExpense: Double = 0.0,
    var sumIncomeRatio:String,
    var sumExpenseRatio:String,
    var aveDaily: String = "",
    var maxAmount: String = "",
    var maxAmountDay: String = "",
    var compareMonth: Int,
    var growthRate: Double = 0.0,
    var compareStr: String,
    var accountData: List<AnnualCapital>,
    var radarData:List<AnnualRadarBean>,
    var duckIndex: Int,
    var avatar: String,
    var nickname: String,
    var isOpenCapital:Boolean
): Parcelable

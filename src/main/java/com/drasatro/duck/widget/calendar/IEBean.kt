package com.drasatro.duck.widget.calendar

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 收支、圆角
 */
@Parcelize
data  class IEBean constructor(var expense:Double
                               , var income:Double
                               , var expenseRound:String
                               , var incomeRound:String
):Parcelable

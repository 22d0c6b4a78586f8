/*
 * Sums the second value of every triple and returns the total's magnitude, so -30 and 10 give 20.
 */
package com.drasatro.duck.feature.calendar

import com.drasatro.duck.data.model.CapitalAccount

import kotlin.math.abs

class RepayAmountSum(private val repayInfo: List<Triple<CapitalAccount, Double,Double>>) : () -> Double {
    override fun invoke(): Double {
        var amount = 0.0
        repayInfo.forEach { amount += it.second }

        return abs(amount)
    }
}

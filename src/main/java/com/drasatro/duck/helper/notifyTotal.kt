/*
 * Reports totals to an optional listener, doing nothing when it is null.
 */
package com.drasatro.duck.helper

internal suspend fun notifyTotal(
    totalListener: ((Triple<Double, Double, Double>) -> Unit)?,
    pairTotalAmount: Pair<Double, Double>,
    tripleExpense: Triple<Double, Double, Double>,
) {
    // Only the first expense value is passed on, after both total amounts, in one Triple.
    totalListener?.invoke(Triple(pairTotalAmount.first, pairTotalAmount.second, tripleExpense.first))
}

/*
 * Sends the total amounts and one expense value to an optional listener when invoked.
 */
package com.drasatro.duck.helper

/**
 * 总金额与支出
 */
internal class TotalNotifier(
    private val totalListener: ((Triple<Double, Double, Double>) -> Unit)?,
    private val pairTotalAmount: Pair<Double, Double>,
    private val tripleExpense: Triple<Double, Double, Double>
) : () -> Unit {
    override fun invoke() {
        // The triple is both total amounts followed by the first expense element.
        totalListener?.invoke(Triple(pairTotalAmount.first, pairTotalAmount.second, tripleExpense.first))
    }
}

/*
 * Bundles the can-pay amount, its average and the down flag into one Triple for an optional
 * listener.
 */
package com.drasatro.duck.helper

internal suspend fun notifyAveData(
    aveDataListener: ((Triple<Double, Double, Boolean>) -> Unit)?,
    canPayAmount: Double,
    aveCanPayAmount: Double,
    isAveDown: Boolean,
) {
    aveDataListener?.invoke(Triple(canPayAmount, aveCanPayAmount, isAveDown))
}

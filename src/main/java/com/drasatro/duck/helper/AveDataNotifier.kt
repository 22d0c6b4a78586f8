/*
 * Forwards the current values of three shared refs to an optional listener as one triple.
 */
package com.drasatro.duck.helper

import kotlin.jvm.internal.Ref

/**
 * 可花费金额、日均可花费金额及日均是否下降
 */
internal class AveDataNotifier(
    private val aveDataListener: ((Triple<Double, Double, Boolean>) -> Unit)?,
    private val canPayAmount: Ref.DoubleRef,
    private val aveCanPayAmount: Ref.DoubleRef,
    private val isAveDown: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        // The refs are read at call time, so writes made after construction are seen.
        aveDataListener?.invoke(Triple(canPayAmount.element, aveCanPayAmount.element, isAveDown.element))
    }
}

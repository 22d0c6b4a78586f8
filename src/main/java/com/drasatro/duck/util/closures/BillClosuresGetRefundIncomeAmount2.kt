/*
 * Returns the shared double box's current value as left by earlier writes; nothing is computed
 * here.
 */
package com.drasatro.duck.util.closures

import kotlin.jvm.internal.Ref

internal class BillClosuresGetRefundIncomeAmount2(
    private val result: Ref.DoubleRef,
) : Function0<Double> {

    override operator fun invoke(): Double {
        return result.element
    }
}

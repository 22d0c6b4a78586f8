/*
 * Folds each Bill into the shared double box via BillClosures.calcRefundIncomeAmount, so whoever
 * reads the box later sees the running total.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import kotlin.jvm.internal.Ref

internal class BillClosuresGetRefundIncomeAmount1(
    private val result: Ref.DoubleRef,
) : Function1<Bill, Unit> {

    override operator fun invoke(it: Bill) {
        result.element = BillClosures.calcRefundIncomeAmount(result.element, it)
    }
}

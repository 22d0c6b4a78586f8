/*
 * Folds each Bill into a shared DoubleRef via BillClosures.calcTransferAmount, so holders of that
 * ref see the running total.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import kotlin.jvm.internal.Ref

private class TransferAmountAccumulator(
    private val result: Ref.DoubleRef
): (Bill) -> Unit {
    override fun invoke(it: Bill) {
        result.element = BillClosures.calcTransferAmount(result.element, it)
    }

}

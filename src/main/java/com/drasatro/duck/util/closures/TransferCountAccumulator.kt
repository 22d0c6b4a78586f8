/*
 * Folds each Bill into a shared IntRef via BillClosures.calcTransferCount, replacing the stored
 * count with the returned one every call.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import kotlin.jvm.internal.Ref

private class TransferCountAccumulator (
    val result: Ref.IntRef
    ): (Bill) -> Unit {
    override fun invoke(it: Bill) {
        result.element = BillClosures.calcTransferCount(result.element, it)
    }

}

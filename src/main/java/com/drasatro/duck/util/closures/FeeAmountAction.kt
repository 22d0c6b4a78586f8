/*
 * Replaces the shared double per TBill with BillClosures.calcFeeAmount of the previous value and
 * the bill.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 手续费计算的Action
 */
internal class FeeAmountAction(private val result: Ref.DoubleRef) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcFeeAmount(result.element, bill)
    }
}

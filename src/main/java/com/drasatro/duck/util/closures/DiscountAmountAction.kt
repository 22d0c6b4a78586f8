/*
 * Folds TBills one by one into a shared double, using BillClosures.calcDiscountAmount on the
 * previous value.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 优惠金额计算的Action
 */
internal class DiscountAmountAction(private val result: Ref.DoubleRef): (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcDiscountAmount(result.element, bill)
    }
}

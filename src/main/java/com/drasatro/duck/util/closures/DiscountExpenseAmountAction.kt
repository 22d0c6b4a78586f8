/*
 * Updates a shared double with BillClosures.calcDiscountExpenseAmount for each TBill, feeding the
 * previous value back in as input.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 支出中优惠计算的Action
 */
internal class DiscountExpenseAmountAction(private val result: Ref.DoubleRef) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcDiscountExpenseAmount(result.element, bill)
    }
}

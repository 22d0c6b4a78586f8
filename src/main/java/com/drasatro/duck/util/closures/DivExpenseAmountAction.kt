/*
 * For each TBill, replaces the shared double with BillClosures.calcDivExpenseAmount applied to the
 * old value and that bill.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 支出中自动分账计算的Action
 */
internal class DivExpenseAmountAction(private val result: Ref.DoubleRef): (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcDivExpenseAmount(result.element, bill)
    }
}

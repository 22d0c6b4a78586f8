/*
 * Folds each Bill, not a TBill, into a shared double through BillClosures.calcExpenseAmount and
 * the previous value.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import kotlin.jvm.internal.Ref

/**
 *@desc 支出账单的总金额计算的Action
 */
internal class ExpenseAmountAction(private val result: Ref.DoubleRef) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        result.element = BillClosures.calcExpenseAmount(result.element, bill)
    }
}

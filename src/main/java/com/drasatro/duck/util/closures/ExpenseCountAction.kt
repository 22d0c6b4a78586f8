/*
 * Keeps a running int in a shared reference, replaced per TBill by BillClosures.calcExpenseCount
 * of the old count.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 支出数目计算的Action
 */
internal class ExpenseCountAction(private val result: Ref.IntRef): (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcExpenseCount(result.element, bill)
    }
}

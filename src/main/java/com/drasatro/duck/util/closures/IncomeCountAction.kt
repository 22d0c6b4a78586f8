/*
 * Updates a shared int per TBill using BillClosures.calcIncomeCount, with the previous count as
 * its first argument.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 收入数目计算的Action
 */
internal class IncomeCountAction(private val result: Ref.IntRef) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcIncomeCount(result.element, bill)
    }
}

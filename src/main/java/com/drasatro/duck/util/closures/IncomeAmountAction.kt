/*
 * Each TBill passed in updates the shared double to BillClosures.calcIncomeAmount of its old value
 * and that bill.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 收入金额计算的Action
 */
internal class IncomeAmountAction(private val result: Ref.DoubleRef) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcIncomeAmount(result.element, bill)
    }
}

/*
 * Carries a running value in a shared double, recomputed by BillClosures.calcDivIncomeAmount from
 * the old value per TBill.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.ext.TBill
import kotlin.jvm.internal.Ref

/**
 *@desc 自动分账计算的Action
 */
internal class DivIncomeAmountAction(private val result: Ref.DoubleRef) : (TBill) -> Unit {
    override fun invoke(bill: TBill) {
        result.element = BillClosures.calcDivIncomeAmount(result.element, bill)
    }
}

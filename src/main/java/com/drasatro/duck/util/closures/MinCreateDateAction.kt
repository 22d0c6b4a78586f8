/*
 * Passes the string reference itself, not its value, plus each Bill to
 * BillClosures.calcMinCreateDate.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill
import kotlin.jvm.internal.Ref

/**
 *@desc 最小创建时间计算的Action
 */
internal class MinCreateDateAction(private val result: Ref.ObjectRef<String>) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        BillClosures.calcMinCreateDate(result, bill)
    }
}

/*
 * Returns a fixed text: owning book deleted, refund not possible.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener52 : () -> String {
    override fun invoke(): String {
        return "所属账本已被删除，无法退款"
    }
}

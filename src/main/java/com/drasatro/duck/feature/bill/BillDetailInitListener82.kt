/*
 * Returns a fixed text: owning book deleted, editing not possible.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener82 : () -> String {
    override fun invoke(): String {
        return "所属账本已被删除，无法修改"
    }
}

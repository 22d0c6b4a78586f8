/*
 * Returns a fixed text: unlinked from owning book, editing not possible.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener84 : () -> String {
    override fun invoke(): String {
        return "已与所属账本解除关联，无法修改"
    }
}

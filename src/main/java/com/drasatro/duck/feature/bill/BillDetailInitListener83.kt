/*
 * Returns a fixed text: unlinked from selected account, editing not possible.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener83 : () -> String {
    override fun invoke(): String {
        return "已与所选账户解除关联，无法修改"
    }
}

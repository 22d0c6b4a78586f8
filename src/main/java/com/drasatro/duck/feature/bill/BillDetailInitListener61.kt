/*
 * Returns a fixed text reminding the user to create a budget.
 */
package com.drasatro.duck.feature.bill

internal object BillDetailInitListener61 : () -> String {
    override fun invoke(): String {
        return "记得创建预算哦~"
    }
}

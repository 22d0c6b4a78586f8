/*
 * Returns the same constant Chinese text, which says a bill has been added, on every call.
 */
package com.drasatro.duck.feature.bill.edit

internal object BillAddedMessage : () -> String {
    override fun invoke(): String = "账单已添加"
}

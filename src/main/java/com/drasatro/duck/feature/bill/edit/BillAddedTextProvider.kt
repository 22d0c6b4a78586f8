/*
 * Supplies the same fixed Chinese text each time it is called.
 */
package com.drasatro.duck.feature.bill.edit

object BillAddedTextProvider : () -> String {
    override fun invoke(): String = "账单已添加"
}

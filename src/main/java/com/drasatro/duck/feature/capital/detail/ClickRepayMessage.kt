/*
 * Returns the same fixed prompt text as ClickAddBillMessage when invoked.
 */
package com.drasatro.duck.feature.capital.detail

private object ClickRepayMessage : Function0<String> {
    override fun invoke(): String = "请先关联账本再记账哦"
}

/*
 * Returns a fixed prompt string when invoked as a no-argument function.
 */
package com.drasatro.duck.feature.capital.detail

private object ClickAddBillMessage : Function0<String> {
    override fun invoke(): String = "请先关联账本再记账哦"
}

/*
 * Supplies one constant Chinese message string on every call and holds no state.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object EndBeforeStartMessage : () -> String {
    override fun invoke(): String = "结束时间不能小于起始时间"
}

/*
 * Passes the amount held in the shared DoubleRef to the dismiss listener. The value is read when
 * the action is called, not when it is built.
 */
package com.drasatro.duck.feature.dialog.dialogs

import kotlin.jvm.internal.Ref

class PunchDialogDismissAction(private val dismissListener: (Double) -> Unit, private val amount: Ref.DoubleRef) :
    () -> Unit {
    override fun invoke() {
        dismissListener.invoke(amount.element)
    }

}

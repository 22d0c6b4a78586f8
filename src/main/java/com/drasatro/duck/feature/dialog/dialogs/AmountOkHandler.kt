/*
 * Handles the calculator keyboard's OK value: an amount above 99999.0 only shows a toast and keeps
 * the dialog open, otherwise the shared date and amount go to the listener and the dialog is
 * dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.toast
import kotlin.jvm.internal.Ref

class AmountOkHandler(private val listener:(String,Double)->Unit,
                      private val date: Ref.ObjectRef<String>,
                      private val dialog: TDialog) : (Double) -> Unit {
    override fun invoke(amount: Double) {
        // The bound is exclusive, so 99999.0 is accepted while 99999.01 is refused.
        if (amount > 99999.0) {
            toast( AmountTooLargeMessage )
        } else {
            listener(date.element, amount)
            dialog.dismiss()
        }
    }
}

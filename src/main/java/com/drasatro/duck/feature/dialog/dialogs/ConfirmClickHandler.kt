/*
 * Checks the typed amount when the confirm button is clicked. A non-null checkAmount result is
 * shown as the toast text, and a value above 99999.0 gets the too-large toast. Only when neither
 * applies is the shared date reported with the parsed amount, and then the dialog is dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.ext.checkAmount
import com.drasatro.duck.util.toast
import kotlin.jvm.internal.Ref

internal class ConfirmClickHandler(private val etInput: EditText,
                                   private val listener:(String,Double)->Unit,
                                   private val date: Ref.ObjectRef<String>,
                                   private val dialog: TDialog) : (View) -> Unit {

    override fun invoke(it: View) {
        val strValue = etInput.text.toString()

        val checkResult = strValue.checkAmount()
        if (checkResult != null) {
            toast( ToastMessage(checkResult))
            return
        } else if (strValue.toDouble() > 99999.0) {
            toast( AmountTooLargeToastMessage )
            return
        } else {
            listener(date.element, strValue.toDouble())
            dialog.dismiss()
        }
    }
}

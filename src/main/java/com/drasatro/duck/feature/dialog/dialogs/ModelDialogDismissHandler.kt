/*
 * Click handler that first passes the option index held in the shared IntRef to the listener and
 * then dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog
import kotlin.jvm.internal.Ref

internal class ModelDialogDismissHandler(private val listener:(Int)->Unit,
                                         private val model: Ref.IntRef,
                                         private val dialog:TDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        listener(model.element)
        dialog.dismiss()
    }

}

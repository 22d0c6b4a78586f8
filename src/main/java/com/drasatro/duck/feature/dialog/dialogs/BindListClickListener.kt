/*
 * Click handler for a view: each click passes a null book to the listener, then dismisses the
 * dialog it was given.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog

internal class BindListClickListener(val listener: (Book?) -> Unit, val dialog: TDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        listener.invoke(null)
        dialog.dismiss()
    }
}

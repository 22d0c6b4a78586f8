/*
 * Dismisses the dialog and then calls the listener with null, meaning no range was returned.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

private class ExportDateDismissClick(private val dialog: TDialog, private val listener: (Array<String>?) -> Unit) : (View) -> Unit {

    override fun invoke(it: View) {
        dialog.dismiss()
        listener(null)
    }

}

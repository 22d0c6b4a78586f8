/*
 * Cancel handler: reports false, closes the dialog, then dispatches the book event through
 * StaticDataManager.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View

import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.event.Event
import com.drasatro.duck.manager.StaticDataManager

internal class RecoverCancelClick(private val listener: (Boolean) -> Unit, private val dialog: TDialog) : (View) -> Unit {
    override fun invoke(p1: View) {
        listener(false)
        dialog.dismiss()
        StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_BOOK)
    }
}

/*
 * Click handler that dismisses its dialog, whichever view was tapped.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

internal class BillOverCountDismissClick(private val dialog: TDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}

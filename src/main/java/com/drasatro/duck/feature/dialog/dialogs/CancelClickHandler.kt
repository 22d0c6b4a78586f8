/*
 * Click handler that dismisses its dialog without calling any listener.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

class CancelClickHandler(private val dialog: TDialog) : (View) -> Unit {
    override fun invoke(it: View) = dialog.dismiss()
}

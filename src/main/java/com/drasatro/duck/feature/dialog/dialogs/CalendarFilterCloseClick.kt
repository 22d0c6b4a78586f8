/*
 * Click handler that dismisses its dialog and ignores the clicked view.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View

import com.drasatro.duck.dialog.TDialog

internal class CalendarFilterCloseClick(
    private val dialog: TDialog
) : (View) -> Unit {
    override fun invoke(p1: View) {
        dialog.dismiss()
    }
}

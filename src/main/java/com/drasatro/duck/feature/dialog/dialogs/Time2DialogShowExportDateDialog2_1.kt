package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

/**
 * "All time" in the export date dialog: closes the dialog and hands the listener an empty range,
 * meaning no start or end limit.
 */
internal class Time2DialogShowExportDateDialog2_1(
    val dialog: TDialog,
    val listener: (Array<String>) -> Unit
) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
        listener.invoke(arrayOf())
    }
}

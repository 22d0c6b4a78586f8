package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

/**
 * "All time" in the export date dialog: reports the widest span, the same one the custom chart
 * span starts from, without stepping through the picker.
 */
internal class Time2DialogShowExportDateDialog2_1(
    val dialog: TDialog,
    val listener: (Array<String>) -> Unit
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Like the confirm step, the dialog closes before the listener receives the pair.
        dialog.dismiss()
        listener.invoke(arrayOf("19700101000000", "21000101000000"))
    }
}

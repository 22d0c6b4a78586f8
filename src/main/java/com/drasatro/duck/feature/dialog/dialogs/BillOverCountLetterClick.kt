/*
 * Click handler that opens the letter dialog, leaving isFirst at its default false.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View

internal class BillOverCountLetterClick(private val context: Context) : (View) -> Unit {
    override fun invoke(it: View) {
        CheckInDialog.showLetterDialog(context)
    }
}

/*
 * Click handler that only dismisses the dialog it holds; it is used for the month-day picker's
 * back icon.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

internal class Time2DialogShowSelectMonthDayDialog2_3(
    val dialog: TDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}

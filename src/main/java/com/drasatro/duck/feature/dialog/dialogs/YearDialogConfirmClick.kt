/*
 * Handles the year dialog's confirm tap: it reads the picked year, computes its limit array with
 * startDay, passes both to the listener, then dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.widget.wheelview.YearPickerView

internal class YearDialogConfirmClick(private val listener: (Int, Array<String>) -> Unit, private val pvYear: YearPickerView, private val startDay: Int, private val dialog: TDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        val year = pvYear.year
        val yearLimit = DuckUtils.getYearLimit(pvYear.year, startDay)
        listener.invoke(year, yearLimit)
        dialog.dismiss()
    }
}

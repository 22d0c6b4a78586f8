/*
 * Year change callback that passes the new year, startDay and the span label to
 * YearDialogInit.refreshDateSpan.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView

internal class Time2DialogShowYearDialog2_2(
    private val startDay: Int,
    private val tvDateSpan: TextView
) : (Int) -> Unit {
    override fun invoke(year: Int) {
        YearDialogInit.refreshDateSpan(startDay, tvDateSpan, year)
    }
}

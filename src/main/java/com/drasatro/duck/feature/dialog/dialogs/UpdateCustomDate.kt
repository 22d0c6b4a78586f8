/*
 * Receives a picked year, month and day, writes them to either the start or the end field and
 * slot, then refreshes the hint.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.lpad

internal class UpdateCustomDate(
    private val tvDateStart: TextView,
    private val customLimit: Array<String>,
    private val tvDateEnd: TextView,
    private val ivDeleteEndTime: ImageView,
    private val cantDateAutoCalc: Boolean,
    private val tvHint: TextView
) : (Int, Int, Int, Boolean) -> Unit {

    override fun invoke(year: Int, month: Int, day: Int, isSelectStart: Boolean) {
        val realDate =
            year.toString() + "/" + month.lpad() + "/" + day.lpad()
        // Start keys end in 000000 and end keys in 235959. For a one-day range the start therefore
        // stays below the end, and ConfirmDateClick accepts it.
        if (isSelectStart) {
            tvDateStart.text = realDate
            customLimit[0] =
                year.toString() + month.lpad() + day.lpad() + "000000"
        } else {
            tvDateEnd.text = realDate
            customLimit[1] =
                year.toString() + month.lpad() + day.lpad() + "235959"
            // Only an end-date pick touches the delete icon, using cantDateAutoCalc as its flag.
            ivDeleteEndTime.gone(cantDateAutoCalc)
        }
        refreshCustomHint(tvHint, customLimit)
    }
}

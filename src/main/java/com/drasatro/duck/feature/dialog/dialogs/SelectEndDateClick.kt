/*
 * Switches the date picker to editing the end date when the end field is clicked. It shares the
 * start/end mode flag and the range array with the start-date handler.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class SelectEndDateClick(
    private val isSelectStart: Ref.BooleanRef,
    private val tvDateEnd: TextView,
    private val llDateEnd: LinearLayout,
    private val tvDateStart: TextView,
    private val ivDeleteEndTime: ImageView,
    private val customLimit: Array<String>,
    private val pvCustom: DatePickerView,
    private val updateCustom: (Int, Int, Int, Boolean) -> Unit,
    private val tvHint: TextView
) : (View) -> Unit {

    override fun invoke(it: View) {
        isSelectStart.element = false
        tvDateEnd.isSelected = true
        llDateEnd.isSelected = true
        tvDateStart.isSelected = false
        // The end-delete icon gets the yellow tint here and the gray tint in the start handler.
        ivDeleteEndTime.gone(false)
        ivDeleteEndTime.drawable.tint(R.color.yellow_FFCA00.color())

        // An empty end is seeded with the current time before refreshCustomDate runs, so that call
        // never sees an empty end slot.
        if (customLimit[1].isEmpty()) customLimit[1] = TimeUtils.getCurrentTime()
        refreshCustomDate(isSelectStart, customLimit, pvCustom, updateCustom, tvHint)
    }
}

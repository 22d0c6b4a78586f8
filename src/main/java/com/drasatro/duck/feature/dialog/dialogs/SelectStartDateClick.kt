/*
 * Switches the date picker back to the start date. It sets the shared flag, selects the clicked
 * view, deselects the end field and grays the end-delete icon, then refreshes the picker.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.util.color
import com.drasatro.duck.util.tint
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class SelectStartDateClick(
    private val isSelectStart: Ref.BooleanRef,
    private val tvDateEnd: TextView,
    private val llDateEnd: LinearLayout,
    private val ivDeleteEndTime: ImageView,
    private val customLimit: Array<String>,
    private val pvCustom: DatePickerView,
    private val updateCustom: (Int, Int, Int, Boolean) -> Unit,
    private val tvHint: TextView
) : (View) -> Unit {

    override fun invoke(it: View) {
        isSelectStart.element = true
        it.isSelected = true
        tvDateEnd.isSelected = false
        llDateEnd.isSelected = false
        ivDeleteEndTime.drawable.tint(R.color.gray_999999.color())

        // Unlike the end handler, this handler does not seed the start slot. An empty start is
        // rejected later by ConfirmDateClick.
        refreshCustomDate(isSelectStart, customLimit, pvCustom, updateCustom, tvHint)
    }
}

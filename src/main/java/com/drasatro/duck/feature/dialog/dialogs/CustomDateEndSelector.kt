/*
 * Click handler that switches the custom range picker to editing the end date. It clears the
 * shared start flag, selects the clicked view, deselects the start label, and then calls refresh
 * with the shared state.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class CustomDateEndSelector(private val isSelectStart: Ref.BooleanRef, private val tvDateStart: TextView, private val customLimit: Array<String>, private val pvCustom: DatePickerView,
    private val updateCustom: (Int, Int, Int, Boolean) -> Unit) : (View) -> Unit {

    override fun invoke(it: View) {
        isSelectStart.element = false
        it.isSelected = true
        tvDateStart.isSelected = false
        // An empty end limit is filled with the current time before refresh. The start selector
        // has no such default.
        if (TextUtils.isEmpty(customLimit[1])){
            customLimit[1] = TimeUtils.getCurrentTime()
        }
        refresh(isSelectStart, customLimit, pvCustom, updateCustom)
    }

}

/*
 * Click handler that switches the custom range picker to editing the start date. It sets the
 * shared flag seen by the end selector, selects the clicked view and deselects the end label. It
 * passes an empty start limit to refresh unchanged.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlin.jvm.internal.Ref

internal class CustomDateStartSelector(
    private val isSelectStart: Ref.BooleanRef, private val tvDateEnd: TextView, private val customLimit: Array<String>, private val pvCustom: DatePickerView, private val updateCustom: (Int, Int, Int, Boolean) -> Unit
    ) : (View) -> Unit {

    override fun invoke(it: View) {
        isSelectStart.element = true
        it.isSelected = true
        tvDateEnd.isSelected = false
        refresh(isSelectStart, customLimit, pvCustom, updateCustom)
    }

}

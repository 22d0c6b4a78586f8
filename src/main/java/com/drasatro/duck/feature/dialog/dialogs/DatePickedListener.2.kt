package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Forwards wheel changes to updateCustom, ignoring the Date argument.
 */
internal class DatePickedListener(
    private val updateCustom: (Int, Int, Int, Boolean) -> Unit,
    private val isSelectStart: Ref.BooleanRef
) : (DatePickerView, Int, Int, Int, Date) -> Unit {

    override fun invoke(picker: DatePickerView, y: Int, m: Int, d: Int, date: Date) {
        // The flag is read at pick time, so changes go to whichever tab was selected last.
        updateCustom(y, m, d, isSelectStart.element)
    }
}

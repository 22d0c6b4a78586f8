/*
 * Commits the custom-cycle picker on confirm. It writes both wheel positions into the shared Cycle
 * as one-based values and requires at least one weekday for type 2. It then calls the optional
 * callback and dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.wheelview.TextWheelView

internal class CustomCycleConfirmListener(
    private val wheelType: TextWheelView,
    private val cycle: Cycle,
    private val wheelCount: TextWheelView,
    private val selectWeeks: MutableList<String>,
    private val confirmListener: ((Cycle) -> Unit)?,
    private val dialog: TDialog,
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        wheelType.getSelectedPosition()
        cycle.type = wheelType.getSelectedPosition() + 1
        cycle.cycleCount = wheelCount.getSelectedPosition() + 1
        if (cycle.type == 2) {
            if (selectWeeks.size == 0) {
                toast(CustomCycleWeekRequiredMessage)
                return
            }
            // Weekday numbers are single digits, so sorting them as strings gives numeric order:
            // picking 5 then 2 gives "2,5".
            cycle.target = selectWeeks.sorted().joinToString(",")
        } else {
            cycle.target = ""
        }
        confirmListener?.invoke(cycle)
        dialog.dismiss()
    }
}

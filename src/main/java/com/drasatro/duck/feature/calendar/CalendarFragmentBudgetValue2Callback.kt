/*
 * Sets the second budget value from a triple whose Boolean chooses the branch. True uses it.second
 * in red and shows ivAveDown. False uses it.first in dark text and makes the icon invisible,
 * though it still takes up space.
 */
package com.drasatro.duck.feature.calendar

import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.util.color
import com.drasatro.duck.util.string
import kotlin.jvm.internal.Ref

internal class CalendarFragmentBudgetValue2Callback(
    private val cycleType: Int?,
    private val key2: Ref.ObjectRef<String>,
    private val calendarFragment: CalendarFragment,
    private val value2: Ref.ObjectRef<String>,
) : (Triple<Double, Double, Boolean>) -> Unit {
    override fun invoke(it: Triple<Double, Double, Boolean>) {
        if (it.third) {
            when (cycleType) {
                1 -> {
                    key2.element = "剩余日均可消费"
                }

                2 -> {
                    key2.element = "剩余月均可消费"
                }
            }
            calendarFragment.tvValue2.setTextColor(color(R.color.red_FF8266))
            calendarFragment.ivAveDown.visibility = View.VISIBLE
            // For cycleType 0, value2 is never written here, so the earlier value stays. Null is
            // not 0, so a null cycleType does write it.
            if (cycleType != 0) {
                value2.element = string(it.second)
            }
        } else {
            calendarFragment.tvValue2.setTextColor(color(R.color.black_444444))
            calendarFragment.ivAveDown.visibility = View.INVISIBLE
            if (cycleType != 0) {
                value2.element = string(it.first)
            }
        }
    }
}

/*
 * Pushes the fragment's calendarMap into its CalendarView as scheme dates; view!! throws if the
 * fragment has no view.
 */
package com.drasatro.duck.feature.calendar

import com.drasatro.duck.R
import com.haibin.calendarview.CalendarView

class ResetSchemeApplyAction(private val fragment: CalendarFragment) : () -> Unit {

    override fun invoke() {
        fragment.view!!.findViewById<CalendarView>(R.id.calendarView)?.setSchemeDate(fragment.calendarMap)
    }
}

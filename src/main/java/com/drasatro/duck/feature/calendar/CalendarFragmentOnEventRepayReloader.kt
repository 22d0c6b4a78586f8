/*
 * Wraps calendarFragment.reloadRepay() as a no-argument function so it can be passed as a
 * callback.
 */
package com.drasatro.duck.feature.calendar

internal class CalendarFragmentOnEventRepayReloader(
    private val calendarFragment: CalendarFragment,
) : () -> Unit {
    override fun invoke() {
        calendarFragment.reloadRepay()
    }
}

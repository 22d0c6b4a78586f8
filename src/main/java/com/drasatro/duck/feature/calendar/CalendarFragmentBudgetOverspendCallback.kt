/*
 * Shows the overspend group, with the pair's first value as the count, only when that count is
 * above zero. The group is hidden first, so null or 0 leaves it hidden.
 */
package com.drasatro.duck.feature.calendar

import android.view.View

internal class CalendarFragmentBudgetOverspendCallback(
    private val calendarFragment: CalendarFragment,
) : (Pair<Int, Double>?) -> Unit {
    override fun invoke(it: Pair<Int, Double>?) {
        val calendarFragment = calendarFragment
        calendarFragment.groupOverspend.visibility = View.GONE
        if (it != null && it.first > 0) {
            calendarFragment.groupOverspend.visibility = View.VISIBLE
            calendarFragment.tvOverCount.text = "${it.first}"
        }
    }
}

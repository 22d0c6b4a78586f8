/*
 * Returns DuckDateHelper.getYearLimit for the given year, using the activity's startDay as it is
 * at call time.
 */
package com.drasatro.duck.feature.capital.detail

import com.drasatro.duck.util.DuckDateHelper

internal class ReloadLineChartYearLimit(
    private val year: Int,
    private val activity: CapitalDetailActivity
) : Function0<Array<String>> {
    override fun invoke(): Array<String> =
        DuckDateHelper.getYearLimit(year, activity.startDay)
}

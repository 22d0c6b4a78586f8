/*
 * Suspends through reloadDate, reloadList and reloadBudget, strictly in that order.
 */
package com.drasatro.duck.feature.calendar

internal suspend fun CalendarFragment.reloadAfterMonthChangeIdle() {
    reloadDate()
    reloadList()
    reloadBudget()
}

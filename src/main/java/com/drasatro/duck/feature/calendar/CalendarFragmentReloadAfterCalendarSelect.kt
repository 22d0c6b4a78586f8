/*
 * Runs reloadDate, then reloadList, then reloadBudget, each finishing before the next starts.
 */
package com.drasatro.duck.feature.calendar

internal suspend fun CalendarFragment.reloadAfterCalendarSelect() {
    reloadDate()
    reloadList()
    reloadBudget()
}

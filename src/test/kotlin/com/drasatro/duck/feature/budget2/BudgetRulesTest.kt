/*
 * Checks the budget rules in BudgetDataHelper and BudgetCalcHelper, using Robolectric. It covers
 * how amount records are kept per period and expanded, how ending a budget either drops it or
 * keeps it in the book's stored JSON, and how a yearly period's date span is worked out. The first
 * and last tests use a bare BudgetBean in memory. The middle test starts a test backend and signs
 * in to get a real book row, and always ends that backend in its finally block.
 */
package com.drasatro.duck.feature.budget2

import com.drasatro.duck.TestSession
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.string
import com.drasatro.duck.util.utc
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The rules budgets are kept by: amounts per period, and ending a budget. */
@RunWith(RobolectricTestRunner::class)
class BudgetRulesTest {

    @Test
    fun anAmountChangedInALaterPeriodKeepsTheEarlierPeriods() {
        val budget = BudgetBean()
        // Period 0 gets 1000 and period 2 changes it to 1500, so the record list holds an entry
        // only where the amount changes.
        BudgetDataHelper.saveAmount(true, 1000.0, budget, 0)
        BudgetDataHelper.saveAmount(false, 1500.0, budget, 2)
        // The same amount again in period 3 adds no record.
        BudgetDataHelper.saveAmount(false, 1500.0, budget, 3)
        assertEquals(listOf(0 to 1000.0, 2 to 1500.0), budget.ar.map { it.i to it.a })
        // flatAr turns the sparse records into one value for each period from 0 to 3: period 1
        // takes 1000 from period 0, and period 3 takes 1500 from period 2.
        assertEquals(listOf(1000.0, 1000.0, 1500.0, 1500.0), BudgetDataHelper.flatAr(budget.ar, 3).values.toList())
        // Period 1 has no record of its own, so it takes the latest earlier record, which is
        // period 0's 1000.
        assertEquals(1000.0, BudgetDataHelper.getIndexAmount(budget.ar, 1), 0.0)
    }

    @Test
    fun aBudgetEndedInItsFirstPeriodIsDroppedOneEndedLaterIsKept() {
        val backend = TestSession.startBackend()
        // The finally block ends the backend even when an assertion fails.
        try {
            val book = TestSession.signIn(backend)
            val fresh = BudgetBean()
            BudgetDataHelper.saveBudget(book.localId, fresh)
            fresh.et = curUTCTime()
            BudgetDataHelper.saveBudget(book.localId, fresh)
            // The budget was saved, then saved again with an end time that still falls in its
            // first period, so the book's stored list comes back as the empty JSON array.
            assertEquals("[]", BookDBHelper.queryById(book.localId).budgetJson)

            // The start is three months back (a local calendar string passed through utc()), so
            // ending it now falls in a later period.
            val old = BudgetBean().apply { ct = Calendar.getInstance().apply { add(Calendar.MONTH, -3) }.string().utc() }
            BudgetDataHelper.saveBudget(book.localId, old)
            old.et = curUTCTime()
            BudgetDataHelper.saveBudget(book.localId, old)
            // Kept as history: no budget runs now.
            val kept = Gson().fromJson(BookDBHelper.queryById(book.localId).budgetJson, Array<BudgetBean>::class.java)
            assertEquals(listOf(old.ct to old.et), kept.map { it.ct to it.et })
            // The only budget has an end time, so none is running.
            assertNull(BudgetDataHelper.getBudgeting(BookDBHelper.queryById(book.localId)))
            // Deleting it while no budget runs adds no record.
            BudgetDataHelper.saveBudget(book.localId, old, true)
            assertEquals(1, Gson().fromJson(BookDBHelper.queryById(book.localId).budgetJson, Array<BudgetBean>::class.java).size)
        } finally {
            TestSession.end(backend)
        }
    }

    @Test
    fun aYearlyBudgetRunsTwelveMonthsFromItsStartMonth() {
        // Months start on the 31st; a yearly budget from April, set up on 31 January: 30 April 2023 .. 29 April 2024.
        val budget = BudgetBean(ct = "20240131120000").apply { c.t = 2; c.sr = 4 }
        // The yearly period that contains 31 January 2024 begins in April 2023. April has no 31st,
        // so the start day becomes the 30th. The span ends one second before the next period
        // starts, in the 14-digit year-to-second form.
        assertEquals("20230430000000" to "20240429235959", BudgetCalcHelper.getIndexDateSpan(budget, 0, 31))
    }
}

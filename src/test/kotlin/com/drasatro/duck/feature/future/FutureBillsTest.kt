package com.drasatro.duck.feature.future

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleUntil
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.shows
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.viewWithText
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Bills dated next month are listed under "future bills", out of this month's totals. */
class FutureBillsTest : WithBackend(signedIn = true) {
    /**
     * Signs in through BillTestKit.signInWithCategories instead of the base class's default; the
     * category names passed to BillTestKit.bill below rely on it.
     */
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /**
     * Moving to the 1st before adding a month always lands on the month after today's before the
     * day is set, e.g. from 31 January: 1 January, 1 February, then day 10 gives 10 February; the
     * time of day stays today's.
     */
    private fun nextMonth(day: Int) = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, day)
    }

    /** The texts of the shown views with this id (the home card shows one of its headers). */
    private fun shown(view: View, id: Int): List<String> = when {
        // A matching shown view ends that branch; the cast throws if the id belongs to something
        // other than a TextView.
        view.id == id && view.isShown -> listOf((view as TextView).text.toString())
        // Children are searched depth-first in tree order; a hidden parent makes isShown false for
        // everything under it, so only the header actually on screen counts.
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun anExpenseDatedNextMonthOnTheEditScreenIsAFutureBillLeftOutOfThisMonth() {
        // Two bills are written straight into the book: a 30 lunch dated now and a 5000 bonus on
        // the 10th of next month in the storage format.
        BillTestKit.bill(book, 30.0, "餐饮", "午饭")
        val bonusDate = TimeUtils.getStorageFormat().format(nextMonth(10).time)
        BillTestKit.bill(book, 5000.0, "工资", "年终奖", date = bonusDate)
        val main = JobKit.launch()
        idle()

        // The floating button starts the editor, which follow takes from main so the test can
        // drive it.
        tap(main.findViewById(R.id.float_button)!!)
        val edit = follow(main, BillEditActivity2::class.java)
        edit.tap(R.id.view_time)
        idle()
        // The day wheel turned to the 5th of next month, then 确定.
        edit.window.decorView.findViewById<DatePickerView>(R.id.pv_date)!!.resetDate(nextMonth(5))
        click(viewWithText(edit, "确定"))
        idle()
        edit.tap(R.id.view_remark)
        idle()
        edit.type(R.id.et_remark, "房租")
        edit.tap(R.id.tv_save)
        idle()
        // After tv_save the test types 200 into the screen; the editor finishing after tv_complete
        // is the sign the bill was stored.
        type(edit, "200")
        edit.tap(R.id.tv_complete)
        assertTrue(idleUntil { edit.isFinishing })

        // single fails unless exactly one bill in the book has the remark 房租, so a doubled save
        // fails here too.
        val rent = BillDBHelper.queryBillsByBookId(book.localId).single { it.remarks == "房租" }
        assertEquals(200.0, rent.amount, 0.0)
        // Only the first eight characters of both storage strings are compared, not the whole
        // stamp.
        assertEquals(TimeUtils.getStorageFormat().format(nextMonth(5).time).substring(0, 8), rent.createDate.substring(0, 8))

        // Home: the future header sums them; this month's list and totals hold only the lunch.
        assertTrue(idleUntil { shows(main, "未来账单") && shows(main, "200") && shows(main, "5000") })
        // Neither future bill may show on home with its signed amount, the form the future list
        // uses below.
        assertFalse(shows(main, "-200") || shows(main, "+5000"))
        // The expense header must read 30 alone, so the 200 rent is left out of this month.
        assertTrue(idleUntil { shown(main.window.decorView, R.id.tv_header_expense) == listOf("30") })
        assertEquals(listOf("0"), shown(main.window.decorView, R.id.tv_header_income))

        // The click goes to the parent of the 未来账单 text, the view that opens the future list.
        click(viewWithText(main, "未来账单").parent as View)
        val future = follow(main, FutureBillsActivity::class.java)
        assertTrue(idleUntil { shows(future, "-200") && shows(future, "+5000") })
        // Calendar months count from 0: run in March, nextMonth(1) is in April, get returns 3 and
        // the label is 4月.
        assertTrue(shows(future, "${nextMonth(1).get(Calendar.MONTH) + 1}月"))
        assertFalse(shows(future, "-30"))
    }

    @Test
    fun aYearWhoseOnlyFutureBillIsDeletedCanNoLongerBePagedTo() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // june gives 10 June of a year; bills in each of the next two years give the list two year
        // pages, the earlier shown first.
        fun june(y: Int) = TimeUtils.getStorageFormat().format(Calendar.getInstance().apply { set(y, Calendar.JUNE, 10) }.time)
        BillTestKit.bill(book, 300.0, "餐饮", "年夜饭", date = june(year + 1))
        BillTestKit.bill(book, 77.0, "餐饮", "远期", date = june(year + 2))
        val main = JobKit.launch()
        idle()
        assertTrue(idleUntil { shows(main, "未来账单") })
        click(viewWithText(main, "未来账单").parent as View)
        val future = follow(main, FutureBillsActivity::class.java)
        assertTrue(idleUntil { shows(future, "-300") })

        // The later year's page, its one bill opened and deleted.
        future.tap(R.id.iv_arrow_right)
        // One tap on the right arrow shows the later year's page.
        assertTrue(idleUntil { shows(future, "-77") })
        click(rowWithText(future, "-77"))
        val detail = follow(future, BillDetailActivity::class.java)
        detail.tap(R.id.iv_delete)
        idle()
        // Confirms the delete in the dialog the delete button opened.
        click(dialogView(detail, R.id.tv_ok))
        assertTrue(idleUntil { detail.isFinishing })

        // The list reloads on its first year, and no arrow leads to the emptied one.
        assertTrue(idleUntil { shows(future, "${year + 1}年") && shows(future, "-300") })
        // With its only bill gone, the later year is no longer reachable: the right arrow is
        // disabled.
        assertFalse(future.findViewById<View>(R.id.iv_arrow_right)!!.isEnabled)
    }
}

/*
 * Tests the calendar fragment shown on the main screen's first tab. setUp writes four bills: two
 * expenses and one income today, and one expense on another day of the same month. One test checks
 * the sums stored on each day's Calendar cell, the bill list for a tapped day, and the member-only
 * filter. The other checks that a non-member is sent to the membership offer instead. Each step
 * idles the main looper for 200 ms so that delayed posts run.
 */
package com.drasatro.duck.feature.calendar

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.utc
import com.drasatro.duck.widget.calendar.DuckMonthView2
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.MonthView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.util.UUID

/** Tab 0 tapped again shows the calendar: each day's sums, the bills of a tapped day, the filter. */
class CalendarTest : WithBackend(signedIn = true) {
    private val today = LocalDate.now()
    /**
     * The other day is the 1st of the month, or the 2nd when today is the 1st, so it always
     * differs from today and stays in the month shown.
     */
    private val otherDay = today.withDayOfMonth(if (today.dayOfMonth == 1) 2 else 1)

    @Before
    fun setUp() {
        bill(today, 12.5, 1, "午饭")
        bill(today, 7.5, 1, "咖啡")
        // Attribute 2 is income, so this bill counts toward the day's income rather than its
        // expense.
        bill(today, 100.0, 2, "红包")
        bill(otherDay, 30.0, 1, "电费")
    }

    private fun bill(day: LocalDate, amount: Double, attribute: Int, remark: String) = BillDBHelper.save(Bill().also {
        it.localId = UUID.randomUUID().toString()
        it.accountBookId = book.localId
        it.amount = amount
        it.attribute = attribute
        it.remarks = remark
        // Noon on the day, formatted to the second and then passed through utc().
        it.createDate = "%04d%02d%02d120000".format(day.year, day.monthValue, day.dayOfMonth).utc()
    })

    private fun openCalendar(): Pair<MainActivity, CalendarFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.tap(R.id.ll_1)
        idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
        // Tapping the tab again switches the home page to the calendar fragment, which must now be
        // visible.
        assertFalse(fragment.isHidden)
        return main to fragment
    }

    /**
     * Only cells of the current month are matched, so days carried over from neighbouring months
     * with the same number are skipped; single() throws if none match.
     */
    private fun CalendarFragment.day(date: LocalDate): Calendar =
        requireView().findViewById<CalendarView>(R.id.calendarView)!!.currentMonthCalendars
            .single { it.isCurrentMonth && it.day == date.dayOfMonth }

    private fun CalendarFragment.listed(): List<String> =
        (requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter as BaseQuickAdapter<*, *>).data
            .filterIsInstance<Bill>().map { it.remarks }.sorted()

    @Test
    fun daysWithBillsCarryTheirSumsAndATappedDayListsItsBills() {
        // The filter is for members only, so this user is made one before the screen opens.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        val (main, calendar) = openCalendar()
        // Today's expenses add up to 12.5 + 7.5 = 20, and its income is the 100.
        until("the day sums") { calendar.day(today).scheme?.expense == 20.0 }
        assertEquals(100.0, calendar.day(today).scheme.income, 0.0)
        assertEquals(30.0, calendar.day(otherDay).scheme.expense, 0.0)
        // Before any tap, the list shows today's three bills.
        assertEquals(listOf("午饭", "咖啡", "红包").sorted(), calendar.listed())

        tapDay(calendar, otherDay)
        until("the day's list") { calendar.listed() == listOf("电费") }
        // The day's bill row lies on the screen below the month's six rows of days.
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(list)
        // The list is laid out first so the row has a position, then that row is checked to be on
        // screen.
        reachable(list.findViewHolderForAdapterPosition(1)!!.itemView)

        // The filter: daily income and expense off.
        main.tap(R.id.tv_anchor1)
        idle()
        click(views(main.window.decorView).last { it.id == R.id.iv_checkbox_ie })
        idle()
        // The result is read from the month view's filter value rather than from the screen.
        assertEquals("23", DuckMonthView2.FILTER_CALENDAR)
    }

    @Test
    fun theFilterIsForMembers() {
        // No membership is set here, so the same tap on the filter checkbox opens the offer
        // instead.
        val (main, _) = openCalendar()
        main.tap(R.id.tv_anchor1)
        idle()
        click(views(main.window.decorView).last { it.id == R.id.iv_checkbox_ie })
        idle()
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /** A tap on the day's cell of the month shown. */
    private fun tapDay(calendar: CalendarFragment, date: LocalDate) {
        val calendarView = calendar.requireView().findViewById<CalendarView>(R.id.calendarView)!!
        val days = calendarView.currentMonthCalendars
        val index = days.indexOf(calendar.day(date))
        // The visible page of the month pager is the one whose left edge equals the parent's
        // scrollX.
        val month = views(calendarView).filterIsInstance<MonthView>().single { it.isShown && it.left == (it.parent as View).scrollX }
        // Rows are rounded up: 35 cells give (35 + 6) / 7 = 5 rows, and 42 cells give 6.
        val rows = (days.size + 6) / 7
        // Cells are in row order, seven per row. For example, index 9 is column 2, and x is the
        // centre of that seventh of the width between the paddings.
        val x = month.paddingLeft + (index % 7 + 0.5f) * (month.width - month.paddingLeft - month.paddingRight) / 7
        // y is the centre of the cell's row, with the view's height split evenly across all the
        // rows.
        val y = (index / 7 + 0.5f) * month.height / rows
        tap(month, x, y)
        idle()
    }

    /**
     * Moves the clock forward 200 ms so that posts delayed within that time also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

}

/*
 * Seeds the signed-in book with three categories and five bills, then checks the statistics tab's
 * figures against them. setUp writes the bills straight through BillDBHelper and then calls
 * reload. One test runs XDuck's basic calculation directly. The other opens MainActivity's second
 * tab, finds ChartVPFragment2 inside MainFragment, and reads its totals, ranking, pie and line
 * data. It then follows a category row, the surplus table and the previous month, building each
 * started activity from its recorded intent.
 */
package com.drasatro.duck.feature.chart2

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.addCategory
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.reload
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.calc.XDuck
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.util.utc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.util.UUID

/** The statistics tab with this month's bills in two expense categories, and a category's bills. */
class StatisticsTest : WithBackend(signedIn = true) {
    @Before
    fun setUp() {
        // Attribute 1 marks the two expense categories and attribute 2 the income one, matching
        // the attribute each bill below is given.
        val food = addCategory(book, "餐饮", 1)
        val traffic = addCategory(book, "交通", 1)
        val pay = addCategory(book, "工资", 2)
        val today = LocalDate.now()
        bill(food, 12.5, 1, today)
        bill(food, 7.5, 1, today)
        bill(traffic, 30.0, 1, today)
        bill(pay, 1000.0, 2, today)
        // The first of this month minus one day is the last day of the month before, so this 99
        // falls outside the current month's figures.
        bill(food, 99.0, 1, today.withDayOfMonth(1).minusDays(1))
        reload()
    }

    /**
     * Each bill gets a fresh random localId so the five saves never collide.
     */
    private fun bill(category: Category, amount: Double, attribute: Int, day: LocalDate) = BillDBHelper.save(Bill().also {
        it.localId = UUID.randomUUID().toString()
        it.accountBookId = book.localId
        it.categoryId = category.localId
        it.amount = amount
        it.attribute = attribute
        // The format pads to year, month and day with a fixed 120000 time; for example, month 3
        // and day 5 become 0305 in the middle of the string.
        it.createDate = "%04d%02d%02d120000".format(day.year, day.monthValue, day.dayOfMonth).utc()
    })

    @Test
    fun theBasicFiguresAddUpTheExpenseAmounts() {
        // The filter keeps expense bills of every month: 12.5 + 7.5 + 30 + 99 = 149, with the
        // income bill left out.
        val duck = XDuck().apply { config { it.attribute == 1 } }
        assertEquals(149.0, duck.basic { duck.bills.forEach(::calc) }.basic!!.expenseAmount, 0.001)
    }

    @Test
    fun theMonthsTotalsChartsAndRankingOpenACategorysBills() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.tap(R.id.ll_2)
        idle()
        val chart = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<ChartVPFragment2>().single()
        val text = { id: Int -> chart.requireView().findViewById<TextView>(id)!!.text.toString() }
        // This month's expense is 12.5 + 7.5 + 30 = 50 and its income is 1000; the 99 bill belongs
        // to last month.
        until("the month's totals") { text(R.id.tv_expense) == "支出\n50" && text(R.id.tv_income) == "收入\n1000" }
        // The surplus is 1000 − 50 = 950.
        assertEquals("结余\n950", text(R.id.tv_surplus))

        until("the ranking") { chart.eView.adapter.data.any { it is RatioChartBean } }
        val ranking = chart.eView.adapter.data.filterIsInstance<RatioChartBean>()
        // The ranking runs by amount, highest first: 交通 30, then 餐饮 12.5 + 7.5 = 20.
        assertEquals(listOf("交通" to 30.0, "餐饮" to 20.0), ranking.map { it.category.name to it.amount })
        // The pie's slices (labelled "id#DUCK#name") and the line's points of the month.
        val pie = chart.eView.adapter.data.filterIsInstance<ChartPieChartBean>().single().pieData
        assertEquals(setOf("交通" to 30f, "餐饮" to 20f), pie.map { it.label.substringAfter("#DUCK#") to it.value }.toSet())
        val line = chart.eView.adapter.data.filterIsInstance<ChartLineChartBean>().single().lineChartData!!.list
        // The line's points carry only this month's expense, so their y values sum to 50.
        assertEquals(50.0, line.sumOf { it.y.toDouble() }, 0.01)

        // A tap on the 餐饮 row lists its two bills.
        val list = views(chart.eView).filterIsInstance<RecyclerView>().first { it.id == R.id.recycler_view }
        // Adapter positions count header views, so the header count is added to the row's index in
        // data.
        val position = list.adapter!!.let { it as ChartRVAdapter }.run { headerLayoutCount + data.indexOfFirst { it is RatioChartBean && it.category.name == "餐饮" } }
        // The scroll and idle get the row bound, so findViewHolderForAdapterPosition finds its
        // holder.
        list.scrollToPosition(position)
        idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertTrue(views(row).any { it is TextView && it.text == "餐饮" })
        click(row)
        // Robolectric records the intent instead of starting the activity; the test builds the
        // activity from it.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(BillList2Activity::class.java.name, next.component?.className)
        val bills = Robolectric.buildActivity(BillList2Activity::class.java, next).setup().get()
        until("the category's bills") { bills.adapter.data.filterIsInstance<Bill>().size == 2 }
        // The order is not asserted, so the amounts are sorted before comparing.
        assertEquals(listOf(12.5, 7.5), bills.adapter.data.filterIsInstance<Bill>().map { it.amount }.sortedDescending())
        assertEquals("餐饮", bills.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertTrue(bills.findViewById<RecyclerView>(R.id.recycler_view)!!.childCount > 0)
        bills.tap(R.id.iv_back)
        assertTrue(bills.isFinishing)

        // The 结余 tab: the month's count, today's row of the table (income, expense), and the count opens the
        // month's bills.
        click(chart.requireView().findViewById(R.id.tv_surplus)!!)
        val surplus = chart.tView
        // Four bills this month: three expense bills and one income bill. Today's row pairs income
        // 1000 with expense 50.
        until("the surplus table") { surplus.tvCountValue.text == "4笔" && surplus.adapter.data.isNotEmpty() }
        assertTrue(surplus.adapter.data.any { it.second == 1000.0 && it.third == 50.0 })
        click(surplus.llCount)
        val month = Robolectric.buildActivity(BillList2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        until("the month's bills") { month.adapter.data.filterIsInstance<Bill>().size == 4 }

        // The month before holds one bill.
        click(chart.requireView().findViewById(R.id.iv_left)!!)
        // Last month holds only the 99 expense bill and no income.
        until("last month's totals") { text(R.id.tv_expense) == "支出\n99" && text(R.id.tv_income) == "收入\n0" }
    }

    /**
     * Runs the main looper 100 ms ahead, which is enough for the posted work the checks wait on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

}

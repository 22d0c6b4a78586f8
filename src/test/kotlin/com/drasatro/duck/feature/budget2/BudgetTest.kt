/*
 * Drives the budget screens through MainActivity for a signed-in user, starting from the home
 * header's budget card. Each test follows the activities it starts (edit, detail, group edit,
 * share) and checks the numbers in their TextViews and the budget JSON on the book's row. Bills
 * are written straight to the database by expense(), and the spent totals are computed
 * asynchronously, so the checks wait on BudgetDataManager or on the shown text. setUp adds two
 * expense categories before each test, and tearDown drains the main looper afterwards.
 */
package com.drasatro.duck.feature.budget2

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.JobKit.addCategories
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.waitFor
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.home.HomeFragment
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.budget2.category.BudgetGroupEditActivity
import com.drasatro.duck.feature.budget2.report.BudgetShareActivity
import com.drasatro.duck.util.string
import com.drasatro.duck.util.utc
import java.util.Calendar
import com.drasatro.duck.util.TimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

/** Budgets, from the home header's budget card. */
class BudgetTest : WithBackend(signedIn = true) {
    @Before
    fun setUp() {
        // The book's expense categories, as its template would give it.
        addCategories(book, "餐饮" to 1, "交通" to 1)
    }

    @After
    fun tearDown() {
        // What the screens left queued runs now: the main thread's queue does not outlive the test.
        ShadowLooper.idleMainLooper()
    }

    private fun expense(amount: Double, date: String = TimeUtils.getCurrentTime()) = BillDBHelper.save(Bill().apply {
        // Each call uses a fresh random id, so repeated amounts add separate rows.
        localId = UUID.randomUUID().toString()
        accountBookId = book.localId
        categoryId = CategoryDBHelper.queryCategories(book.localId, 1).first().localId
        this.amount = amount
        // Attribute 1 makes the bill count as spending against the budget.
        attribute = 1
        createDate = date
    })

    /** The home tab's budget card (the second page of the header pager). */
    private fun tapBudgetCard(): MainActivity {
        val main = launch()
        tapCard(main)
        return main
    }

    private fun tapCard(main: MainActivity) {
        // single() throws if the tree holds no MainFragment or HomeFragment, or more than one.
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        click(home.homeHeader.adapter.header2)
        // Idling lets the click's started activity be recorded, so follow can find it.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Gives null when the activity has no such view.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun aMonthlyBookBudgetShowsSpentAndLeftAfterTwoExpenses() {
        val main = tapBudgetCard()
        main.tap(R.id.view_all_budget)
        val edit = follow<BudgetEditActivity2>(main)
        // No budget exists yet, so the edit screen opens in create mode.
        assertEquals("创建预算", text(edit, R.id.tv_title))
        edit.type(R.id.et_total_amount, "1000")
        edit.type(R.id.et_slogan, "少喝奶茶")
        edit.tap(R.id.tv_save)
        // Saving closes the screen asynchronously, so the test waits rather than checking at once.
        waitFor("the edit screen closes") { edit.isFinishing }
        // The budget is kept in the book's row.
        assertTrue(BookDBHelper.queryById(book.localId).budgetJson.contains("少喝奶茶"))

        // The detail screen is the activity the closing edit screen started.
        val first = follow<BudgetDetailActivity2>(edit)
        waitFor("the budget") { text(first, R.id.tv_budget_amount) == "1000" }
        assertEquals("0", text(first, R.id.tv_expense_amount))

        expense(120.0)
        expense(30.5)
        waitFor("the bills reach the budget") {
            // The third value of period 0's entry reaches 120 + 30.5 = 150.5 once both bills are
            // counted.
            BudgetDataManager.getInstance().amountIndexMap[book.localId]?.get(0)?.third == 150.5
        }
        // The card is tapped again so a fresh detail screen loads the new totals.
        tapCard(main)
        val detail = follow<BudgetDetailActivity2>(main)
        waitFor("the spent amount") { text(detail, R.id.tv_expense_amount) == "150.5" }
        assertEquals("1000", text(detail, R.id.tv_budget_amount))
        // The amount left is 1000 − 150.5 = 849.5.
        assertEquals("849.5", text(detail, R.id.tv_remind_amount))
        assertEquals("剩余", text(detail, R.id.tv_remind_amount_title))
    }

    @Test
    fun aCategoryBudgetOfTwoGroupsShowsItsTotal() {
        val main = tapBudgetCard()
        // Category budgets are for members only: the test makes this user one.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        main.tap(R.id.view_category_budget)
        val edit = follow<BudgetEditActivity2>(main)

        // Saved with no category group yet: the code's own message, nothing kept.
        edit.tap(R.id.tv_save)
        // Idling lets the toast post before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("还没有添加分类预算哦", lastToast())
        // A null budgetJson shows that the failed save wrote nothing to the book's row.
        assertEquals(null, BookDBHelper.queryById(book.localId).budgetJson)

        // Two groups, one category each (the screen picks the next free category and names the group after it).
        edit.tap(R.id.ll_add)
        val group = follow<BudgetGroupEditActivity>(edit)
        group.type(R.id.et_amount, "300")
        // Adding again keeps the screen open for a second group, and the next free category is
        // picked for it.
        group.tap(R.id.tv_add_again)
        group.type(R.id.et_amount, "200")
        group.tap(R.id.tv_save)
        ShadowLooper.idleMainLooper()
        assertTrue(group.isFinishing)
        // The group names are the category names, in no fixed order, so a set is compared.
        assertEquals(setOf("餐饮", "交通"), edit.adapter.data.map { it.n }.toSet())

        // The total is typed separately from the groups' 300 + 200, and the detail screen shows
        // the typed 800.
        edit.type(R.id.et_amount, "800")
        edit.tap(R.id.tv_save)
        waitFor("the edit screen closes") { edit.isFinishing }
        val detail = follow<BudgetGroupDetailActivity>(edit)
        waitFor("the total") { text(detail, R.id.tv_budget_amount) == "800" }
    }

    @Test
    fun lastMonthsBudgetReportOpensForSharing() {
        // A monthly budget begun two months ago (as sync brings one made on another device), and a bill last month.
        BudgetDataHelper.saveBudget(book.localId, BudgetBean().apply {
            ct = Calendar.getInstance().apply { add(Calendar.MONTH, -2) }.string().utc()
            // t = 1 marks a monthly cycle.
            c = BudgetBean.Cycle().apply { t = 1; f = 1 }
            // One record at period 0 sets 500 for every later period.
            ar = mutableListOf(BudgetBean.AmountRecord(0, 500.0))
            s = "攒钱旅行"
        })
        // The bill is dated the 10th of the previous month, which falls in the budget's second
        // period.
        expense(80.0, Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 10) }.string())
        val main = tapBudgetCard()
        val detail = follow<BudgetDetailActivity2>(main)
        // The current month has no bills, so the detail screen opens showing 0 spent.
        waitFor("this month") { text(detail, R.id.tv_expense_amount) == "0" }
        // The left arrow steps back one period, to the month that holds the 80.
        detail.tap(R.id.iv_arrow_left)
        ShadowLooper.idleMainLooper()
        waitFor("last month") { text(detail, R.id.tv_expense_amount) == "80" }
        detail.tap(R.id.ll_share)
        val report = follow<BudgetShareActivity>(detail)
        waitFor("the report") { text(report, R.id.tv_expense_amount) == "80" }
        // Last month's budget still shows 500, carried forward from the period-0 record.
        assertEquals("500", text(report, R.id.tv_budget_amount))
        report.tap(R.id.iv_eye)
        assertEquals("显示金额", text(report, R.id.tv_hint_amount))
        // The eye toggle hides the amounts: the hint switches to its show text and 500 is no
        // longer displayed.
        assertTrue(text(report, R.id.tv_budget_amount) != "500")
    }
}

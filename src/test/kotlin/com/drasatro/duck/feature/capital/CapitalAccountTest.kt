package com.drasatro.duck.feature.capital

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.capital.bank.BankListActivity
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.feature.capital.afa.CapitalAddFromAllActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailListActivity
import com.drasatro.duck.feature.capital.detail.DebtDetailActivity2
import com.drasatro.duck.feature.capital.edit.CapitalEditCapitalActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditCreditActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditDebtActivity2
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.parseCredit
import com.google.gson.Gson
import com.drasatro.duck.widget.CapitalDragHideView
import kotlinx.coroutines.runBlocking
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.manager.StaticDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Capital accounts, from the capital page of the launcher screen. */
class CapitalAccountTest : WithBackend(signedIn = true) {
    private val data get() = StaticDataManager.getInstance()

    /** Lets the main looper and the app's background work (data reloads) run. */
    private fun idle() {
        repeat(8) { ShadowLooper.idleMainLooper(); Thread.sleep(40) }
    }

    /** The launcher screen after a log-in on this device (it fetches the system templates: icons, banks). */
    private fun launch(): MainActivity {
        val intent = afterLogIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val until = System.currentTimeMillis() + 10_000
        while (data.tBankMap.isEmpty() && System.currentTimeMillis() < until) idle()
        idle()
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = next(from, cls).also { idle() }

    private fun click(view: View?) {
        JobKit.click(view!!)
        idle()
    }

    /** Taps the row whose text is [name] in a RecyclerView (in the list nested in that row, if it has one), scrolling to it. */
    private fun clickRow(list: RecyclerView, name: String) {
        var row: View? = null
        while (row == null) {
            laidOut(list)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { allTexts(it).any { t -> t.startsWith(name) } }
            if (row == null) check(list.canScrollVertically(1)) { "no row $name" }.also { list.scrollBy(0, list.height / 2) }
        }
        val inner = lists(row).firstOrNull { allTexts(it).any { t -> t.startsWith(name) } }
        if (inner != null) clickRow(inner, name) else click(row)
    }

    /** Waits until [page], reloaded off the main thread after a change, shows what [shown] checks. */
    private fun until(page: View, shown: (List<String>) -> Boolean) =
        JobKit.until("the page's new figures") { laidOut(page); shown(allTexts(page)) }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun capitalPage(): Pair<MainActivity, View> {
        val main = launch()
        click(main.findViewById(R.id.iv_capital)!!)
        // The pager slides to the capital page frame by frame (each frame's draw moves it on).
        val pager = main.findViewById<View>(R.id.view_pager)!!
        repeat(60) { JobKit.idleFor(16); pager.computeScroll() }
        val page = main.supportFragmentManager.fragments.filterIsInstance<CapitalFragment>().single()
        return main to page.requireView()
    }

    /** The create button of the page's header, then the account type dialog's row [typeId]. */
    private fun openEditor(main: MainActivity, page: View, typeId: Int): CapitalEditCapitalActivity {
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)!!
        click(list.findViewById(R.id.tv_capital_create))
        click(dialogView(main, typeId))
        return follow(main, CapitalEditCapitalActivity::class.java)
    }

    /** Types [amount] into the amount dialog that [edit] shows, and confirms it. */
    private fun enterAmount(edit: Activity, amount: String) {
        click(edit.findViewById(R.id.ll_amount))
        (reachable(dialogView(edit, R.id.et_remark)) as EditText).setText(amount)
        click(dialogView(edit, R.id.tv_fee_amount2))
    }

    /** An account saved as its editor saves it, bound to the current book unless [bound] is false. */
    private fun account(name: String, amount: Double, bound: Boolean = true): CapitalAccount {
        val capital = CapitalAccount().apply {
            localId = Common.uuid(); this.name = name; type = 1; isInAll = 1; remarks = ""
            iconId = data.tIconMap.values.first { it.typeName == "现金" }.id!!
        }
        runBlocking {
            CapitalBindBookDBHelper2.reBind(capital, if (bound) listOf(data.book!!) else emptyList())
            CapitalDBHelper.save(true, capital, amount)
        }
        idle()
        return capital
    }

    @Test
    fun aCashAccountAndABankCardAreAddedFromTheCapitalPage() {
        val (main, page) = capitalPage()

        // A cash account with an opening balance of 500.
        var edit = openEditor(main, page, R.id.view_type_capital)
        edit.type(R.id.et_name, "零钱")
        enterAmount(edit, "500")
        click(edit.findViewById(R.id.tv_save)!!)
        follow(edit, CapitalDetailActivity::class.java)
        val cash = data.capitals.single { it.name == "零钱" }
        assertEquals(500.0, cash.theoryAmount, 0.001)
        assertEquals(1, cash.type)

        // A savings card of a bank picked from the bank list.
        edit = openEditor(main, page, R.id.view_type_capital)
        clickRow(edit.findViewById(R.id.rv_icon)!!, CapitalEditCapitalActivity.SAVINGS_CARD)
        val banks = follow(edit, BankListActivity::class.java)
        clickRow(banks.findViewById(R.id.recycler_view)!!, "招商银行")
        val result = shadowOf(banks).resultIntent
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        idle()
        assertEquals("招商银行", edit.findViewById<EditText>(R.id.et_name)!!.text.toString())
        click(edit.findViewById(R.id.tv_save)!!)
        val card = data.capitals.single { it.name == "招商银行" }
        assertEquals(data.tBankMap.values.single { it.name == "招商银行" }.id, card.bankId)

        // The page lists both, and its header sums them.
        until(page) { it.containsAll(listOf("零钱", "招商银行")) }
        assertEquals("500", page.findViewById<TextView>(R.id.tv_total_assets)!!.text.toString())

        // An account with no name: the editor says so and saves nothing.
        edit = openEditor(main, page, R.id.view_type_capital)
        edit.type(R.id.et_name, "")
        click(edit.findViewById(R.id.tv_save)!!)
        assertEquals("请输入账户名称", lastToast())
        assertEquals(2, data.capitals.size)
    }

    @Test
    fun aCreditCardAndADebtAreAdded() {
        val (main, page) = capitalPage()

        // A credit card with a limit of 5000 that owes 1200: 3800 of it can still be spent.
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)!!
        click(list.findViewById(R.id.tv_capital_create))
        click(dialogView(main, R.id.view_type_credit))
        val credit = follow(main, CapitalEditCreditActivity::class.java)
        credit.type(R.id.et_name, "白金卡")
        credit.type(R.id.et_credit_limit, "5000")
        enterAmount(credit, "1200")
        click(credit.findViewById(R.id.tv_save))
        follow(credit, CapitalDetailActivity::class.java)
        val card = data.capitals.single { it.name == "白金卡" }
        assertEquals(2, card.type)
        assertEquals(-1200.0, card.theoryAmount, 0.001)
        until(page) { texts -> texts.any { it.startsWith("可用") && it.filter(Char::isDigit) == "3800" } }

        // A debt: 2000 borrowed, opened in its own detail screen.
        click(list.findViewById(R.id.tv_capital_create))
        click(dialogView(main, R.id.view_type_debt))
        val debt = follow(main, CapitalEditDebtActivity2::class.java)
        debt.type(R.id.et_name, "借小王")
        enterAmount(debt, "2000")
        click(debt.findViewById(R.id.tv_save))
        val detail = follow(debt, DebtDetailActivity2::class.java)
        val borrowed = data.capitals.single { it.name == "借小王" }
        assertEquals(5, borrowed.type)
        assertEquals(-2000.0, borrowed.theoryAmount, 0.001)
        assertEquals("借小王", detail.findViewById<TextView>(R.id.tv_capital_name)!!.text.toString())
    }

    /** A credit card saved with [creditJson], opened from the capital page in its editor. */
    private fun creditCardEditor(creditJson: String): Pair<CapitalAccount, CapitalEditCreditActivity> {
        val (main, page) = capitalPage()
        val card = CapitalAccount().apply {
            localId = Common.uuid(); name = "白金卡"; type = 2; isInAll = 1; remarks = ""
            iconId = data.tIconMap.values.first { it.typeName == "现金" }.id!!
            this.creditJson = creditJson
        }
        runBlocking {
            CapitalBindBookDBHelper2.reBind(card, listOf(data.book!!))
            CapitalDBHelper.save(true, card, 0.0)
        }
        until(page) { it.contains("白金卡") }
        clickRow(page.findViewById(R.id.recycler_view)!!, "白金卡")
        val detail = follow(main, CapitalDetailActivity::class.java)
        click(detail.findViewById(R.id.iv_setting))
        return card to follow(detail, CapitalEditCreditActivity::class.java)
    }

    @Test
    fun aCreditCardsRepayDayReminderIsTurnedOff() {
        // A card whose repayment-day reminder was set on by an earlier edit.
        val (card, edit) = creditCardEditor(Gson().toJson(Credit().apply { billingDay = "5"; repaymentDay = "20"; remind = RemindAdv(hour = 9) }))
        val remind = edit.findViewById<CompoundButton>(R.id.switch_repay_day_remind)!!
        assertTrue(remind.isChecked)
        click(remind)
        assertFalse(remind.isChecked)
        click(edit.findViewById(R.id.tv_save))
        JobKit.until("the reminder saved off") { data.capitalMap[card.localId]?.parseCredit()?.remind?.isOpen == false }
    }

    @Test
    fun aCardSyncedWithItsReminderFlagAsOneShowsItOn() {
        val (_, edit) = creditCardEditor("""{"billingDay":"5","repaymentDay":"20","remind":{"hour":9,"isOpen":1}}""")
        assertTrue(edit.findViewById<CompoundButton>(R.id.switch_repay_day_remind)!!.isChecked)
    }

    @Test
    fun aBillPaidFromAnAccountLowersItsBalanceAndACorrectionIsRecorded() {
        val (main, page) = capitalPage()
        val cash = account("钱包", 300.0)
        // A bill paid from the wallet, saved as the bill editor saves it.
        BillDBHelper2.save(Bill().apply {
            localId = Common.uuid(); accountBookId = data.book!!.localId; capitalAccountId = cash.localId
            amount = 45.5; attribute = 1; createDate = TimeUtils.getCurrentTime(); remarks = ""
        })
        until(page) { it.contains("254.5") }
        assertEquals(254.5, data.capitalMap[cash.localId]!!.theoryAmount, 0.001)

        // The account's screen, then its settings: the balance is corrected to 200.
        clickRow(page.findViewById(R.id.recycler_view)!!, "钱包")
        val detail = follow(main, CapitalDetailActivity::class.java)
        assertEquals("254.5", detail.findViewById<TextView>(R.id.tv_amount)!!.text.toString())
        click(detail.findViewById(R.id.iv_setting))
        val edit = follow(detail, CapitalEditCapitalActivity::class.java)
        enterAmount(edit, "200")
        click(edit.findViewById(R.id.tv_save))
        assertEquals(200.0, data.capitalMap[cash.localId]!!.theoryAmount, 0.001)
        val corrections = CapitalAmountUpdateRecordBeanDBHelper.queryByAccountId(cash.localId).filter { it.type == 2 }
        assertEquals(-54.5, corrections.single().amount, 0.001)

        // The account's records list the correction under its tab.
        click(detail.findViewById(R.id.panel3))
        val records = follow(detail, CapitalDetailListActivity::class.java)
        val recordList = records.findViewById<RecyclerView>(R.id.recycler_view)!!
        click(recordList.findViewById(R.id.tv_update))
        val shown = (recordList.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
            .filterIsInstance<RTAmountWrapper<*>>().map { it.item }
        assertEquals(listOf(-54.5, 300.0), shown.map { (it as CapitalAmountUpdateRecordBean).amount }.sorted())
    }

    @Test
    fun anAccountIsArchivedAndOthersBoundToTheBook() {
        // 备用金, kept outside the book, is bound to it from its settings, on Mine > 总资产 (all the accounts).
        val home = launch()
        account("备用金", 200.0, bound = false)
        home.tap(R.id.ll_3)
        click(home.findViewById(R.id.view_all_capital))
        val total = follow(home, CapitalActivity::class.java)
        clickRow(total.findViewById(R.id.recycler_view)!!, "备用金")
        val detail = follow(total, CapitalDetailActivity::class.java)
        click(detail.findViewById(R.id.iv_setting))
        val edit = follow(detail, CapitalEditCapitalActivity::class.java)
        click(edit.findViewById(R.id.ll_bind))
        clickRow(dialogView(edit, R.id.recycler_view) as RecyclerView, "日常账本")
        click(dialogView(edit, R.id.tv_confirm))
        click(edit.findViewById(R.id.tv_save))
        assertTrue(data.book!!.getCapitalList().any { it.name == "备用金" })

        val (main, page) = capitalPage()
        val cash = account("旧钱包", 80.0)
        account("公司卡", 1000.0, bound = false)
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)!!

        // The company card, not yet in this book, is added to it from all the accounts.
        click(list.findViewById(R.id.tv_capital_create))
        clickRow(dialogView(main, R.id.rv_list) as RecyclerView, "从所有账户添加")
        val fromAll = follow(main, CapitalAddFromAllActivity::class.java)
        clickRow(fromAll.findViewById(R.id.recycler_view)!!, "公司卡")
        val rows = fromAll.findViewById<RecyclerView>(R.id.recycler_view)!!.also { laidOut(it) }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.single { allTexts(it).contains("公司卡") }
        // Its row shows the tick, beside the account's icon (the round the icon's colour tints).
        assertTrue(row.findViewById<ImageView>(R.id.iv_edit)!!.drawable != null && row.findViewById<View>(R.id.iv_icon)!!.background != null)
        click(fromAll.findViewById(R.id.tv_save))
        assertTrue(data.book!!.getCapitalList().any { it.name == "公司卡" })
        until(page) { it.contains("公司卡") }

        // Dropping the row on the archive zone asks first; once confirmed the account is hidden and listed as archived.
        page.findViewById<CapitalDragHideView>(R.id.capital_drag_hide_view)!!.showDialog(data.capitalMap[cash.localId]!!)
        idle()
        click(dialogView(main, R.id.tv_ok))
        assertEquals(1, data.capitalMap[cash.localId]!!.isHide)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        laidOut(list)
        click(list.findViewById<View>(R.id.btn_all)!!.parent as View)
        val archived = follow(main, CapitalArchivedActivity::class.java)
        assertTrue(allTexts(archived.findViewById<RecyclerView>(R.id.recycler_view)!!.also { laidOut(it) }).contains("旧钱包"))

        // The trend chart of the accounts.
        click(list.findViewById(R.id.panel2))
        follow(main, CapitalChartActivity::class.java)
    }
}

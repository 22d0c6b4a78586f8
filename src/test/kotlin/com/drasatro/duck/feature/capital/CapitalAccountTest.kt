package com.drasatro.duck.feature.capital

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.feature.capital.bank.BankListActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditCapitalActivity
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Job 13: capital accounts, from the capital page of the launcher screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CapitalAccountTest {
    private lateinit var backend: BackendStandIn
    private val data get() = StaticDataManager.getInstance()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        TestSession.signIn(backend)
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    /** Lets the main looper and the app's background work (data reloads) run. */
    private fun idle() {
        repeat(8) { ShadowLooper.idleMainLooper(); Thread.sleep(40) }
    }

    /** The text of the last toast (the app shows its own toast view). */
    private fun toastText(): String =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast().toString()

    /** The launcher screen after a log-in on this device (it fetches the system templates: icons, banks). */
    private fun launch(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("is_change_login", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val until = System.currentTimeMillis() + 10_000
        while (data.tBankMap.isEmpty() && System.currentTimeMillis() < until) idle()
        idle()
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        (next?.getSerializableExtra("message") as? Throwable)?.printStackTrace()
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get().also { idle() }
    }

    /** A view of the dialog shown last (TDialog adds itself to the decor view). */
    private fun dialogView(activity: Activity, id: Int): View {
        val decor = activity.window.decorView as ViewGroup
        return (decor.childCount - 1 downTo 0).firstNotNullOf { decor.getChildAt(it).findViewById<View>(id) }
    }

    private fun click(view: View?) {
        view!!.performClick()
        idle()
    }

    /** Taps the row whose text is [name] in a RecyclerView. */
    private fun clickRow(list: RecyclerView, name: String) {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> texts(row).contains(name) }
        click(row)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun capitalPage(): Pair<MainActivity, View> {
        val main = launch()
        click(main.findViewById(R.id.iv_capital)!!)
        val page = main.supportFragmentManager.fragments.filterIsInstance<CapitalFragment>().single()
        return main to page.requireView()
    }

    /** The create button of the page's header, then the account type dialog's row [typeId]. */
    private fun openEditor(main: MainActivity, page: View, typeId: Int): CapitalEditCapitalActivity {
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        click(list.findViewById(R.id.tv_capital_create))
        click(dialogView(main, typeId))
        return follow(main, CapitalEditCapitalActivity::class.java)
    }

    @Test
    fun aCashAccountAndABankCardAreAddedFromTheCapitalPage() {
        val (main, page) = capitalPage()

        // A cash account with an opening balance of 500.
        var edit = openEditor(main, page, R.id.view_type_capital)
        edit.findViewById<EditText>(R.id.et_name)!!.setText("零钱")
        click(edit.findViewById(R.id.ll_amount)!!)
        dialogView(edit, R.id.et_remark).let { (it as EditText).setText("500") }
        click(dialogView(edit, R.id.tv_fee_amount2))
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
        idle()
        assertTrue(texts(page).containsAll(listOf("零钱", "招商银行")))
        assertEquals("500", page.findViewById<TextView>(R.id.tv_total_assets)!!.text.toString())

        // An account with no name: the editor says so and saves nothing.
        edit = openEditor(main, page, R.id.view_type_capital)
        edit.findViewById<EditText>(R.id.et_name)!!.setText("")
        click(edit.findViewById(R.id.tv_save)!!)
        assertEquals("请输入账户名称", toastText())
        assertEquals(2, data.capitals.size)
    }
}

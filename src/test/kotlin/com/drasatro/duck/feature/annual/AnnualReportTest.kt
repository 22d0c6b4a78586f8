package com.drasatro.duck.feature.annual

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.addCategory
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.reload
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.utc
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * Mine > 年度账单, once the operator opens the report. The page (assets/dist/index.html) runs no JavaScript here: the test checks the figures the
 * activity hands to its initData for the bills of the report's year, and plays the page's calls to duckHandle.
 */
class AnnualReportTest : WithBackend(signedApp = true, signedIn = true) {
    private lateinit var trip: Book

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        trip = Book().apply {
            localId = UUID.randomUUID().toString()
            name = "旅行账本"
            startDay = 1
        }
        BookDBHelper.insert(trip)
        val food = addCategory(book, "餐饮", 1)
        val traffic = addCategory(book, "交通", 1)
        val pay = addCategory(book, "工资", 2)
        reload()
        // The report's year is AnnualHelper.year: 22 expenses and an income in it, and one bill of the year before.
        bill(book, food, 30.0, 1, "20220301120000")
        bill(book, food, 20.0, 1, "20220301190000")
        (1..20).forEach { bill(book, traffic, 5.0, 1, "202206%02d083000".format(it)) }
        bill(book, pay, 1000.0, 2, "20220501090000")
        bill(book, food, 99.0, 1, "20211231120000")
        // The trip book holds two expenses: too few for a report.
        bill(trip, addCategory(trip, "门票", 1), 80.0, 1, "20220701100000")
        bill(trip, addCategory(trip, "住宿", 1), 300.0, 1, "20220701200000")
        reload()
    }

    @After
    fun tearDown() {
        MMKVUtil.put("duck_annual", "")
    }

    private fun bill(book: Book, category: Category, amount: Double, attribute: Int, localDate: String) = BillDBHelper.save(Bill().also {
        it.localId = UUID.randomUUID().toString()
        it.accountBookId = book.localId
        it.categoryId = category.localId
        it.amount = amount
        it.attribute = attribute
        it.createDate = localDate.utc()
    })

    /** The operator opens the report on the stand-in; Mine shows its entry once the start has the user's info. */
    private fun openFromMine(): AnnualWebActivity {
        backend.openAnnualReport(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until("the report switched on") { UserHelper.getInstance().user.isOpenAnnualReport == 1 }
        main.tap(R.id.ll_3)
        idle()
        main.tap(R.id.iv_annual)
        var intent = shadowOf(main).nextStartedActivity
        until("the report screen") { intent = intent ?: shadowOf(main).nextStartedActivity; intent != null }
        assertEquals(AnnualWebActivity::class.java.name, intent!!.component?.className)
        return Robolectric.buildActivity(AnnualWebActivity::class.java, intent).setup().get()
    }

    /** The report page (in ll_content) and the share card (in fl_content). */
    private fun webView(activity: AnnualWebActivity, parent: Int) =
        views(activity.findViewById(parent)!!).filterIsInstance<WebView>().single()

    private fun initData(web: WebView): JsonObject {
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:initData("))
        return JsonParser.parseString(js.removePrefix("javascript:initData(").removeSuffix(");")).asJsonObject
    }

    @Test
    fun theYearsFiguresOfTheChosenBookGoToThePage() {
        val annual = openFromMine()
        val page = webView(annual, R.id.ll_content)
        val card = webView(annual, R.id.fl_content)
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("file:///android_asset/dist/index.html#/amh_annual_root?"))
        assertTrue(shadowOf(card).lastLoadedUrl.startsWith("file:///android_asset/dist/index.html#/amh_annual_share?"))
        assertEquals("javascript:refreshData()", shadowOf(page).lastEvaluatedJavascript)

        // The page's 选择账本 button: a book of too few expenses is refused with the code's message, then the main book.
        val duck = shadowOf(page).getJavascriptInterface("duckHandle") as AnnualWebActivity.JSHandle
        duck.onSelectBook()
        pickBook(annual, "旅行账本")
        until("the refusal") { lastToast() == "支出账单数量至少大于20条哦" }
        assertEquals("javascript:refreshData()", shadowOf(page).lastEvaluatedJavascript)
        duck.onSelectBook()
        pickBook(annual, book.name)
        until("the figures") {  shadowOf(page).lastEvaluatedJavascript.startsWith("javascript:initData(") }

        val data = initData(page)
        assertEquals(book.name, data["book"].asJsonObject["name"].asString)
        assertEquals(23, data["page1"].asJsonObject["billCount"].asInt)
        assertEquals(50.0, data["page2"].asJsonObject["amount"].asDouble, 0.0)
        val report = data["report"].asJsonObject
        assertEquals(1000.0, report["sumIncome"].asDouble, 0.0)
        assertEquals(150.0, report["sumExpense"].asDouble, 0.0)
        assertEquals("30", report["maxAmount"].asString.removeSuffix(".00").removeSuffix(".0"))
        assertEquals(report, initData(card))

        // 生成报告 keeps the book for the next visit; 分享 shares the card; 返回 closes the screen.
        duck.onReportPage()
        idle()
        assertEquals("${book.localId}#${report["duckIndex"].asInt}", MMKVUtil.get("duck_annual", ""))
        duck.onShareAnnual()
        idle()
        // Its six targets lie on the sheet. A tap draws the card page to a picture: in a host the page gives its WebView
        // a size; here the test does (Robolectric's WebView keeps none from a layout pass). 保存到本地 saves the picture.
        listOf(R.id.ll_wechat, R.id.ll_moment, R.id.ll_sina, R.id.ll_qq, R.id.ll_qq_zone, R.id.ll_local_save)
            .forEach { reachable(dialogView(annual, it)) }
        card.right = annual.window.decorView.width
        card.bottom = 1200
        click(dialogView(annual, R.id.ll_local_save))
        idle()
        assertEquals("保存成功", lastToast())
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "Documents/记账鸭/save").listFiles()!!.size)
        duck.onBackPressed()
        idle()
        assertTrue(annual.isFinishing)
    }

    @Test
    fun aBookKeptFromTheLastVisitOpensStraightOnItsReport() {
        MMKVUtil.put("duck_annual", "${book.localId}#3")
        val annual = openFromMine()
        assertTrue(annual.intent.getBooleanExtra("to_report", false))
        val page = webView(annual, R.id.ll_content)
        // The host calls back when the page has loaded; the figures follow a second later.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val report = initData(page)["report"].asJsonObject
        assertEquals(150.0, report["sumExpense"].asDouble, 0.0)
        assertEquals(3, report["duckIndex"].asInt)
    }

    /** A user who signed up in 2017; a book whose twenty expenses are all under a category since deleted. */
    @Test
    fun aBookOfDeletedCategoriesOfAnOldAccountStillGetsItsFigures() {
        val old = Book().apply {
            localId = UUID.randomUUID().toString()
            name = "旧账本"
            startDay = 1
        }
        BookDBHelper.insert(old)
        val deleted = Category().apply { localId = UUID.randomUUID().toString() }
        (1..20).forEach { bill(old, deleted, 10.0, 1, "202208%02d120000".format(it)) }
        reload()
        val annual = openFromMine()
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { createDate = "20170301120000" })
        val page = webView(annual, R.id.ll_content)
        val duck = shadowOf(page).getJavascriptInterface("duckHandle") as AnnualWebActivity.JSHandle
        duck.onSelectBook()
        pickBook(annual, old.name)
        until("the figures") { shadowOf(page).lastEvaluatedJavascript.startsWith("javascript:initData(") }
        val data = initData(page)
        assertEquals("第四年", data["page1"].asJsonObject["yearIndex"].asString)
        assertEquals(200.0, data["report"].asJsonObject["sumExpense"].asDouble, 0.0)
    }

    private fun pickBook(annual: AnnualWebActivity, name: String) {
        idle()
        val books = views(annual.window.decorView).filterIsInstance<RecyclerView>().last { it.id == R.id.recyclerView && it.isShown }
        laidOut(books)
        click((0 until books.childCount).map { books.getChildAt(it) }
            .single { row -> views(row).any { it is TextView && it.text.startsWith(name) } })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

}

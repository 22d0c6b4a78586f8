/*
 * Checks that ExportActivity2 exports the signed-in test book's bills to an Excel sheet, either as
 * a local file or as a mail sent by the backend. Each test first saves bills through bill(), then
 * openExport walks from the main screen's Mine tab to the export screen. click and idle then drive
 * the screen, and each idle advances the main looper by 50 ms. A local export is read with jxl
 * from the single file in the cache dir's duck_export folder. An e-mail export is read from the
 * one new file in the temp mail folder.
 */
package com.drasatro.duck.feature.data.export

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.HttpSync
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.getContext
import jxl.Workbook
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.UUID

/** Bills exported to an Excel file, on the device or by e-mail through the backend. */
class ExportTest : WithBackend(signedIn = true) {
    /**
     * Saves a bill with a fresh random local id into the shared test book and returns it, so a
     * caller can reuse its localId or createDate. In the sheets checked below, attribute 1 reads
     * as 支出 and attribute 2 as 收入.
     */
    private fun bill(amount: Double, attribute: Int, remark: String, date: String = curUTCTime()) = Bill().also {
        it.localId = UUID.randomUUID().toString()
        it.accountBookId = book.localId
        it.amount = amount
        it.attribute = attribute
        it.remarks = remark
        it.createDate = date
        BillDBHelper.save(it)
    }

    /** Mine > 数据导出: members only; a member (set by this test, the billing stand-in sells none) reaches the screen. */
    private fun openExport(): ExportActivity2 {
        // The main screen is set up and its looper drained before ll_3 is tapped, so the Mine tab
        // exists by then.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.tap(R.id.ll_3)
        idle()
        main.tap(R.id.view_export)
        // A user who is not a member gets VIPIntroSingleActivity instead of the export screen.
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        main.tap(R.id.view_export)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ExportActivity2::class.java.name, intent.component?.className)
        // The activity is built from the started intent, so any extras the main screen put on it
        // reach the export screen.
        return Robolectric.buildActivity(ExportActivity2::class.java, intent).setup().get()
    }

    @Test
    fun todaysBillsGoToALocalExcelFileThatIsShared() {
        bill(12.5, 1, "午饭")
        bill(100.0, 2, "红包")
        // This date lies outside the span picked below, so this bill must not appear in the sheet.
        bill(30.0, 1, "去年的", "20250601120000")
        val export = openExport()

        // The span: its end is still empty at the first confirm.
        click(export, R.id.ll_span)
        click(export, R.id.tv_confirm)
        assertEquals("请选择结束时间", lastToast())
        // Once an end date is chosen, the same confirm closes the picker and fills tv_during.
        click(export, R.id.tv_date_end)
        click(export, R.id.tv_confirm)
        idle()
        assertTrue(export.findViewById<TextView>(R.id.tv_during)!!.text.isNotEmpty())

        click(export, R.id.tv_export)
        // The export completes off the test thread, so the screen's texts are polled instead of
        // asserted at once.
        until("the export") { texts(export).contains("导出成功") }
        // The app writes through its own context (set once a process).
        val file = File(getContext().cacheDir, "duck_export").listFiles()!!.single()
        val sheet = Workbook.getWorkbook(file).getSheet(0)
        // Three rows are the header plus today's two bills; the bill dated 2025 is left out.
        assertEquals(3, sheet.rows)
        // Columns 4, 5 and 8 hold type, amount and remark. They are compared as a set because the
        // test does not fix the row order; 100.0 is written as "100" and 12.5 as "12.5".
        assertEquals(
            setOf(Triple("支出", "12.5", "午饭"), Triple("收入", "100", "红包")),
            (1..2).map { Triple(sheet.getCell(4, it).contents, sheet.getCell(5, it).contents, sheet.getCell(8, it).contents) }.toSet()
        )

        // tv_ok hands the file to another app as an ACTION_VIEW intent with the Excel MIME type.
        click(export, R.id.tv_ok)
        val share = shadowOf(export).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, share.action)
        assertEquals("application/vnd.ms-excel", share.type)
    }

    @Test
    fun aRefundIsNumberedUnderItsBill() {
        val lunch = bill(30.0, 1, "午饭")
        // The refund is saved through BillDBHelper2 with attribute 4 and localParentId set to the
        // lunch bill, on the same date.
        BillDBHelper2.save(Bill().also {
            it.localId = UUID.randomUUID().toString(); it.accountBookId = book.localId; it.amount = 10.0
            it.attribute = 4; it.remarks = "退款"; it.localParentId = lunch.localId; it.createDate = lunch.createDate
        })
        bill(8.0, 1, "地铁")
        val export = openExport()
        click(export, R.id.tv_export)
        until("the export") { texts(export).contains("导出成功") }
        val sheet = Workbook.getWorkbook(File(getContext().cacheDir, "duck_export").listFiles()!!.single()).getSheet(0)
        // Maps each remark in column 8 to its number in column 0. For example, if 午饭 is numbered
        // "2", the refund must read "2.1".
        val numbers = (1 until sheet.rows).associate { sheet.getCell(8, it).contents to sheet.getCell(0, it).contents }
        // The refund row takes its bill's number, then ".1".
        assertEquals(numbers["午饭"] + ".1", numbers["退款"])
    }

    @Test
    fun byEmailTheBackendSendsTheBooksBills() {
        // Bills a sync from another device put on the server.
        val guid = UserHelper.getInstance().user.guid
        // addBill is called inside runBlocking and is given the user's guid; bill() also saves
        // each one locally first.
        runBlocking {
            HttpSync.addBill(bill(8.0, 1, "地铁"), guid)
            HttpSync.addBill(bill(20.0, 2, "退押金"), guid)
        }
        val export = openExport()
        click(export, R.id.tv_tab_email)
        val email = export.findViewById<EditText>(R.id.et_email)!!
        // The e-mail field starts filled with the signed-in account's address.
        assertEquals("duck@example.com", email.text.toString())
        val mails = File(System.getProperty("java.io.tmpdir"), "duck-stand-in-mail")
        // The files already present are remembered so that the new mail is found by difference;
        // orEmpty covers a folder that does not exist yet.
        val before = mails.listFiles()?.toSet().orEmpty()

        // An address without a domain is refused with toast_enter_correct_email, and nothing is
        // sent.
        export.type(R.id.et_email, "duck@")
        click(export, R.id.tv_export)
        idle()
        assertEquals(export.getString(R.string.toast_enter_correct_email), lastToast())

        export.type(R.id.et_email, "duck@example.com")
        click(export, R.id.tv_export)
        // The export screen finishing is taken as the signal that the mail has been sent.
        until("the mail") { export.isFinishing }
        val mail = mails.listFiles()!!.single { it !in before }
        val sheet = Workbook.getWorkbook(mail).getSheet(0)
        // The mailed sheet has its own layout: type in column 1 and amount in column 3.
        assertEquals(setOf("支出" to "8", "收入" to "20"), (1 until sheet.rows).map { sheet.getCell(1, it).contents to sheet.getCell(3, it).contents }.toSet())
    }

    private fun click(export: ExportActivity2, id: Int) {
        // Of all shown views with this id, the last one in traversal order is clicked.
        JobKit.click(views(export.window.decorView).last { it.id == id && it.isShown })
        idle()
    }

    /**
     * Runs the main-looper tasks that fall due within the next 50 ms of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun texts(export: ExportActivity2) = allTexts(export.window.decorView)
}

/*
 * Drives the bill editor from the home screen's add button and checks what lands in the test
 * book's stored bills and on the home list. Each test starts from a signed-in user whose book
 * holds the kit's two expense categories and one income category. openEditor opens the editor, and
 * the keyboard is then typed on. saved() reads bills straight from the database, so checks don't
 * hang on screen text. Accounts and membership are set with BillTestKit before JobKit.launch, so
 * the screens start with them already in place.
 */
package com.drasatro.duck.feature.bill.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleUntil
import com.drasatro.duck.JobKit.shows
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Constants
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.imgsel.ImageList2Activity
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.ext.getImageList
import com.drasatro.duck.widget.tablayout.TabLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Record bills from the home add button, on the bill keyboard. */
class BillEditTest : WithBackend(signedIn = true) {
    /**
     * The book the tests use must already have the categories whose names the assertions expect
     * (餐饮, 交通, 工资).
     */
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /**
     * The tap goes to the home screen's floating button; follow returns the editor that this tap
     * started, so later steps act on that instance.
     */
    private fun openEditor(main: MainActivity): BillEditActivity2 {
        tap(main.findViewById(R.id.float_button)!!)
        return follow(main, BillEditActivity2::class.java)
    }

    /**
     * Read by the test book's id from the database, so a check sees what the editor kept, not what
     * a screen displays.
     */
    private fun saved() = BillDBHelper.queryBillsByBookId(book.localId)

    /** A tab's tap on the editor: the pager slides to its page, as the screen's frames run the slide. */
    private fun openTab(edit: Activity, index: Int) {
        click(edit.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(index)!!.tabView)
        val pager = edit.findViewById<View>(R.id.view_pager)!!
        // The tab click only starts the slide. Forty rounds of 20 ms idling, each followed by
        // computeScroll, run about 800 ms of the pager's scroll, so the chosen page is in place
        // before its views are tapped.
        repeat(40) { JobKit.idleFor(20); pager.computeScroll() }
    }

    @Test
    fun anExpenseWithRemarkTagAndImageThenAnIncomeShowInTheHomeList() {
        BillTestKit.becomeMember() // pictures are a members' feature
        // openCapital returns accounts in the order their names were given, so index 1 is 银行卡, the
        // account the income is later booked into.
        val bank = BillTestKit.openCapital(book, "现金", "银行卡")[1]
        // Granted before the picture tap, which the test then expects to start the image picker
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // A real 40 by 40 PNG in the cache directory is the file the picker's result hands back.
        // The later length check on the kept image needs actual bytes in it.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "receipt.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val main = JobKit.launch()
        idle()
        val edit = openEditor(main)

        edit.tap(R.id.view_remark)
        idle()
        edit.type(R.id.et_remark, "午饭 牛肉面")
        edit.type(R.id.et_tag, "工作餐")
        edit.tap(R.id.ll_pic)
        idle()
        // The picture tap starts ImageList2Activity for a result. Taking that start here lets the
        // test answer it with receiveResult, passing the photo's absolute path as a one-item list
        // under "result".
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(ImageList2Activity::class.java.name, pick.intent.component?.className)
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo.absolutePath)))
        // The picker's start is also in the plain list of started screens (seen there once in CI); it is handled.
        while (shadowOf(edit).peekNextStartedActivity()?.component?.className == ImageList2Activity::class.java.name) {
            shadowOf(edit).nextStartedActivity
        }
        edit.tap(R.id.tv_save)
        idle()
        // Typing with no view id goes to the bill keyboard. The amount view must then read exactly
        // "12.5", with no padding to two decimals.
        type(edit, "12.5")
        assertEquals("12.5", edit.findViewById<TextView>(R.id.tv_amount)!!.text.toString())
        edit.tap(R.id.tv_complete)
        // Completing saves the bill and closes the editor, so once it is finishing the database
        // read below sees the saved bill.
        assertTrue(idleUntil { edit.isFinishing })

        // single() also proves that only one bill was kept.
        val expense = saved().single()
        assertEquals(12.5, expense.amount, 0.0)
        // 1 is the attribute the kit gives its expense categories; 工资 was given 2.
        assertEquals(1, expense.attribute)
        assertEquals("餐饮", BillTestKit.data.categoryMap[expense.categoryId]?.name)
        assertEquals("午饭 牛肉面", expense.remarks)
        // The bill holds its tags as ids, and TagHelper maps them back to names.
        assertEquals(listOf("工作餐"), TagHelper.getTagListByBillTagIds(expense.tagIds).map { it.name })
        val image = expense.getImageList()!!.single()
        // The image is looked up under Constants.PATH_IMAGE, not in the cache directory, so the
        // editor must have written its own copy with content.
        assertTrue(File(Constants.PATH_IMAGE + image.fileName).length() > 0)

        // Second bill: the income page, into the bank account, kept with "again" (the screen stays for the next one).
        val edit2 = openEditor(main)
        // Index 1 is the income page. No category is tapped there, yet the bill must end up under
        // 工资, the book's only income category.
        openTab(edit2, 1)
        edit2.tap(R.id.view_capital_account)
        idle()
        click(JobKit.rowWithText(edit2, "银行卡"))
        type(edit2, "3000")
        edit2.tap(R.id.tv_again)
        // With "again" the editor never finishes, so the test waits for the second stored bill and
        // then for the toast instead.
        idleUntil { saved().size == 2 }
        assertTrue(idleUntil { JobKit.lastToast() == "保存成功" })
        val income = saved().single { it.attribute == 2 }
        assertEquals(3000.0, income.amount, 0.0)
        assertEquals("工资", BillTestKit.data.categoryMap[income.categoryId]?.name)
        assertEquals(bank.localId, income.capitalAccountId)

        // The editor stays open after "again", so it is closed by hand. The home list must then
        // show both amounts.
        edit2.finish()
        assertTrue(idleUntil { shows(main, "12.5") && shows(main, "3000") })
    }

    @Test
    fun aTransferWithAFeeKeepsTheFeeAsItsChildBillAndNoAmountIsRefused() {
        // Two accounts, so the transfer can have different out and in sides.
        BillTestKit.openCapital(book, "现金", "银行卡")
        val main = JobKit.launch()
        idle()
        val edit = openEditor(main)
        // Index 2 is the transfer page.
        openTab(edit, 2)
        edit.tap(R.id.view_transfer_out)
        idle()
        click(JobKit.rowWithText(edit, "现金"))
        edit.tap(R.id.view_transfer_in)
        idle()
        click(JobKit.rowWithText(edit, "银行卡"))
        idle()
        // The picked accounts' icons stand where the "+" of an empty side was.
        listOf(R.id.iv_transfer_out, R.id.iv_transfer_in).forEach { id ->
            assertNotEquals(R.mipmap.ic_add_transfer_account, edit.findViewById<ImageView>(id)!!.drawable?.let { shadowOf(it).createdFromResId })
        }

        // Nothing has been typed yet, so completing must be refused with the zero-amount toast and
        // leave the database empty.
        edit.tap(R.id.tv_complete)
        idle()
        assertEquals("金额不能等于0", JobKit.lastToast())
        assertTrue(saved().isEmpty())

        // The transfer bill is later kept as 96.5: the 100 typed here less the 3.5 fee.
        type(edit, "100")
        // A fee of 3.5 on the fee dialog's own keys: its key then confirms (a number, not a sum to work out).
        edit.tap(R.id.view_fee)
        idle()
        // Dialog keys are found through dialogView, because they are not in the activity's own
        // layout.
        listOf(R.id.key_3, R.id.key_point, R.id.key_5).forEach { click(dialogView(edit, it)) }
        // tv_fee_amount2 is the fee dialog's confirm key.
        click(dialogView(edit, R.id.tv_fee_amount2))
        idle()
        assertEquals("3.5", edit.findViewById<TextView>(R.id.tv_fee_amount)!!.text.toString())
        assertTrue(JobKit.texts(edit.window.decorView).any { it.contains("96.5") })
        edit.tap(R.id.tv_complete)
        assertTrue(idleUntil { edit.isFinishing })

        // Both the transfer's transferFrom and the fee's capitalAccountId must be the cash
        // account, so the fee is charged to the side money leaves.
        val cash = BillTestKit.data.capitals.single { it.name == "现金" }
        val transfer = saved().single { it.attribute == 3 }
        assertEquals(96.5, transfer.amount, 0.0)
        assertEquals(cash.localId, transfer.transferFrom)
        // The fee is a separate bill, found by its localParentId pointing at the transfer.
        val fee = saved().single { it.localParentId == transfer.localId }
        assertEquals(3.5, fee.amount, 0.0)
        assertEquals(cash.localId, fee.capitalAccountId)
    }

    @Test
    fun aLendInFeeConfirmedWithItsPreselectedOptionStaysInterest() {
        val cash = BillTestKit.openCapital(book, "现金")[0]
        val main = JobKit.launch()
        idle()
        // This test skips the home button and starts BillEditActivity3 in lend-in mode on the cash
        // account.
        BillEditActivity3.start(main, capitalId = cash.localId, type = BillEditActivity3.TYPE_LEND_IN)
        val edit = follow(main, BillEditActivity3::class.java)
        edit.tap(R.id.view_fee)
        idle()
        click(dialogView(edit, R.id.key_5))
        // Only the 5 key and the confirm are pressed, so the dialog's preselected option is left
        // as it is. The anchor label must still read 利息.
        click(dialogView(edit, R.id.tv_fee_amount2))
        idle()
        assertEquals("利息：", edit.findViewById<TextView>(R.id.tv_fee_anchor)!!.text.toString())
    }

    @Test
    fun aSumOverTheKeyboardsLimitKeptWithAgainIsSavedAtTheLimit() {
        val main = JobKit.launch()
        idle()
        val edit = openEditor(main)
        // 60000000 + 50000000 = 110000000, above 99999999. Kept with "again", the stored amount is
        // clamped to 99999999.
        type(edit, "60000000+50000000")
        edit.tap(R.id.tv_again)
        assertTrue(idleUntil { saved().size == 1 })
        assertEquals(99999999.0, saved().single().amount, 0.0)
        // "Again" leaves the editor open, so it is closed before the test ends.
        edit.finish()
        idle()
    }
}

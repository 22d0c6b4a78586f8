/*
 * Tests refunds on an expense from BillDetailActivity. A free user's tap starts the VIP intro,
 * while a member's opens RefundEditActivity. Each saved refund is a child bill with attribute 4
 * under the bill's localParentId, read back with queryChildBillsById. The first test follows the
 * refunds into the detail, the refund record in RefundDetailActivity and the home row. The second
 * marks two bills refundable in their details and opens RefundableActivity from the home header.
 * The third stores 30 refund children directly through BillDBHelper2 and expects a 31st to be
 * refused. The text helpers read a TextView by id under a view or an activity's decor view.
 */
package com.drasatro.duck.feature.bill.refund

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleUntil
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.shows
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.viewWithText
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.refundable.RefundableActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.widget.wheelview.DatePickerView
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Refunds of an expense from its detail, the refund record, and the bills marked refundable. */
class RefundTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /**
     * The !! throws if no view with that id is under the given view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()
    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    @Test
    fun aMemberRefundsAnExpenseTwiceAndTheDetailAndTheRefundRecordShowIt() {
        // Dated with getCurrentTime(-2). A refund three days back must fall before this bill, and
        // today must not.
        val lunch = BillTestKit.bill(book, 30.0, "餐饮", "午饭", date = TimeUtils.getCurrentTime(-2))
        BillTestKit.bill(book, 80.0, "交通", "打车")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobKit.until("the bills on the home list") { shows(main, "-30") }
        click(rowWithText(main, "-30"))
        val detail = follow(main, BillDetailActivity::class.java)

        // The refund is a members' feature: a free user is shown its intro.
        detail.tap(R.id.iv_refund)
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
        BillTestKit.becomeMember()
        // Lets the main looper run for a second after membership changes, before the refund icon
        // is tapped again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        detail.tap(R.id.iv_refund)
        val edit = follow(detail, RefundEditActivity::class.java)
        // A new refund starts with the bill's whole amount, 30.
        assertEquals("30", text(edit, R.id.tv_amount))

        // A refund dated before its bill is refused with the code's message; "today" is kept.
        edit.tap(R.id.view_time)
        idle()
        val picker = edit.window.decorView.findViewById<DatePickerView>(R.id.pv_date)!!
        // Three days back: earlier than the bill, so 确定 must be refused.
        picker.resetDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) })
        click(viewWithText(edit, "确定"))
        assertEquals("退款时间不能在账单时间之前哦", JobKit.lastToast())
        click(viewWithText(edit, "今天"))
        click(viewWithText(edit, "确定"))
        idle()
        // Neither the refused date nor the accepted one saves a refund.
        assertTrue(BillDBHelper.queryChildBillsById(lunch.localId).isEmpty())

        // 12 kept with "again" (the screen stays), then 20 with "done": 2 more than the bill.
        type(edit, "12")
        val first = edit.bill.localId
        edit.tap(R.id.tv_again)
        // After "again" the screen holds a fresh refund with a new id. That change is what shows
        // the first refund of 12 was kept.
        assertTrue(idleUntil { edit.bill.localId != first })
        assertEquals(12.0, BillDBHelper.queryChildBillsById(lunch.localId).single().amount, 0.0)
        type(edit, "20")
        edit.tap(R.id.tv_complete)
        assertTrue(idleUntil { edit.isFinishing })

        val refunds = BillDBHelper.queryChildBillsById(lunch.localId)
        assertEquals(listOf(12.0, 20.0), refunds.map { it.amount }.sorted())
        assertTrue(refunds.all { it.attribute == 4 })
        JobKit.reload()
        // 12 + 20 = 32 refunded on a 30 bill. The reloaded bill's reverseAmount holds that sum.
        assertEquals(32.0, BillTestKit.data.bills.single { it.localId == lunch.localId }.reverseAmount, 0.0)
        assertTrue(idleUntil { text(detail, R.id.tv_child_amount2) == "32" })
        // The detail shows the net, -30 + 32 = +2.
        assertEquals("+2", text(detail, R.id.tv_amount))

        // The refund record: the bill, both refunds (the excess 2 counted as income) and the net.
        detail.tap(R.id.child_bill_panel)
        val record = follow(detail, RefundDetailActivity::class.java)
        assertEquals("-30", text(record.header, R.id.tv_amount))
        // The record's header shows the bill's -30 and the same net, +2.
        assertEquals("+2", text(record.header, R.id.tv_sum_amount))
        assertEquals(listOf(12.0, 20.0), record.adapter.data.map { it.amount }.sorted())
        assertTrue(shows(record, "(+2)"))

        // The home row: the net at the right, under the name each figure beside its label.
        assertTrue(idleUntil { shows(main, "原金额") })
        val row = rowWithText(main, "原金额")
        // Each of the five figures and labels must be a TextView in the row with exactly that
        // text, and each must be reachable.
        listOf("原金额", "-30", "已退款", "32", "+2").forEach { t -> reachable(JobKit.views(row).single { it is TextView && it.text.toString() == t }) }
    }

    @Test
    fun aBillMarkedRefundableInItsDetailIsListedFromTheHomeRefundableHeader() {
        BillTestKit.becomeMember()
        BillTestKit.bill(book, 83.0, "交通", "出差打车")
        BillTestKit.bill(book, 47.0, "交通", "出差住宿")
        BillTestKit.bill(book, 31.0, "餐饮", "午饭")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobKit.until("the bills on the home list") { shows(main, "-83") && shows(main, "-47") }
        listOf("-83", "-47").forEach { amount ->
            click(rowWithText(main, amount))
            val detail = follow(main, BillDetailActivity::class.java)
            detail.tap(R.id.ll_refundable)
            // One tap on ll_refundable marks the bill, and its icon shows as selected.
            assertTrue(detail.findViewById<ImageView>(R.id.iv_refundable)!!.isSelected)
            detail.finish()
            idle()
        }
        // Only the two marked bills count as refundable; the 31 lunch stays out.
        assertEquals(listOf("出差住宿", "出差打车"), BillDBHelper.queryBillsByBookId(book.localId).filter { it.isRefundable() }.map { it.remarks }.sorted())

        // The home list's "refundable" header shows their sum and opens the list.
        assertTrue(idleUntil { shows(main, "待报销") && shows(main, "130") })
        // The click goes to the text's parent, the header's container, rather than the label.
        click(viewWithText(main, "待报销").parent as View)
        val list = follow(main, RefundableActivity::class.java)
        assertEquals("待报销", text(list.window.decorView, R.id.tv_title))
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The list opens on the current year, from its first day to its last.
        assertEquals("$year/01/01-$year/12/31", text(list.window.decorView, R.id.tv_date_span)) // this year's span starts where the year does
        assertTrue(shows(list, "-83") && shows(list, "-47"))
        assertFalse(shows(list, "-31"))
    }

    @Test
    fun aBillWithThirtyRefundsTakesNoMore() {
        BillTestKit.becomeMember()
        val taxi = BillTestKit.bill(book, 90.0, "交通", "打车")
        BillTestKit.bill(book, 5.0, "餐饮", "早饭") // the month's card then shows no figure of the row
        // Thirty refund children of 1.0 each are written straight to the database with the taxi's
        // date, so no refund screen is involved. The reload makes them visible.
        repeat(30) {
            BillDBHelper2.save(Bill().apply {
                localId = UUID.randomUUID().toString(); accountBookId = book.localId; amount = 1.0; attribute = 4
                localParentId = taxi.localId; createDate = taxi.createDate
            })
        }
        JobKit.reload()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bill's row (its amount beside the net of its refunds) may sit below the fold.
        fun bills(v: View): RecyclerView? = when {
            // The home bill list is the RecyclerView whose adapter is a BillRVAdapter.
            v is RecyclerView && v.adapter is BillRVAdapter -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { bills(v.getChildAt(it)) }
            else -> null
        }
        val list = bills(main.window.decorView)!!
        JobKit.until("the bill in the home list") { (list.adapter as BillRVAdapter).data.any { it is Bill && it.localId == taxi.localId } }
        // Scrolls to each position in turn until -90 is shown; any() stops at the first position
        // where it is.
        assertTrue((0 until list.adapter!!.itemCount).any { list.scrollToPosition(it); idle(); shows(main, "-90") })
        click(rowWithText(main, "-90"))
        val detail = follow(main, BillDetailActivity::class.java)
        detail.tap(R.id.iv_refund)
        // At 30 refunds the icon only shows the limit toast. No screen starts and the count stays
        // at 30.
        assertEquals("退款次数已达上限", JobKit.lastToast())
        assertEquals(null, shadowOf(detail).nextStartedActivity)
        assertEquals(30, BillDBHelper.queryChildBillsById(taxi.localId).size)
    }
}

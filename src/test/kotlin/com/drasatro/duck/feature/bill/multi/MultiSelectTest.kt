/*
 * Seeds the test book with two expenses and an income through BillTestKit, opens MainActivity and
 * selects two home-list rows with select: a long press on the first, then a tap on the second. The
 * MultiSelectView that appears among the decor view's children carries the share, edit, refund and
 * delete actions. row finds a row by its text, and bar returns the selection bar, or null once it
 * has gone. Refund asks for membership, so becomeMember comes before the refund sheet is used, and
 * refundTo then picks an account and confirms. Effects are checked in the database through saved()
 * and queryChildBillsById.
 */
package com.drasatro.duck.feature.bill.multi

import android.app.Activity
import android.view.View
import android.view.ViewGroup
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
import com.drasatro.duck.JobKit.viewWithText
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.local
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A long press on a home list row starts multi-select; with a second bill chosen, share, edit, refund and delete act on both. */
class MultiSelectTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /** The home list row whose text holds this amount or category. */
    private fun row(activity: Activity, text: String): View {
        // Depth-first search in child order for the first shown TextView whose text contains the
        // wanted string; views that are not shown never match.
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString().contains(text) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(activity.window.decorView) ?: error("no view shows \"$text\"")
        // Climbs parents to the direct child of a RecyclerView, which is the row that takes the
        // long press and the click. With no RecyclerView above, the climb ends at a parent that is
        // not a View, and the cast throws.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Only the decor view's direct children are searched, so the result is null once the bar has
     * been removed.
     */
    private fun bar(activity: Activity): MultiSelectView? =
        (activity.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<MultiSelectView>().firstOrNull() }

    /** Long-presses the first row, taps the second: the selection bar counts two. */
    private fun select(main: Activity, first: String, second: String): MultiSelectView {
        JobKit.until("the bills on the home list") { shows(main, first) && shows(main, second) }
        // The first row is made reachable before its long press, which starts multi-select; later
        // rows then need only a click.
        reachable(row(main, first)).performLongClick()
        idle()
        click(row(main, second))
        idle()
        val bar = bar(main)!!
        // This only checks that the count text contains a 2, not its exact wording.
        assertTrue(bar.tvSelectCount.text.toString().contains("2"))
        return bar
    }

    private fun saved() = BillDBHelper.queryBillsByBookId(book.localId)

    /** Picks the account in the open multi-refund sheet, then confirms on its time page. */
    private fun refundTo(main: Activity, account: String) {
        val capitals = main.window.decorView.findViewById<RecyclerView>(R.id.rv_capitals)!!
        // The account row is the first whose texts contain the name; first() throws if no row
        // does.
        click((0 until capitals.childCount).map { capitals.getChildAt(it) }.first { account in JobKit.texts(it) })
        idle()
        main.tap(R.id.btn_multi_refund_complete)
        idle()
    }

    @Test
    fun twoSelectedBillsAreSharedEditedRefundedAndDeleted() {
        val accounts = BillTestKit.openCapital(book, "现金")
        val noodles = BillTestKit.bill(book, 12.5, "餐饮", "午饭 牛肉面")
        val bus = BillTestKit.bill(book, 38.0, "交通", "机场大巴")
        BillTestKit.bill(book, 3000.0, "工资", "十二月")
        // MainActivity is built directly with Robolectric here, after the bills are already
        // stored.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val bar = select(main, "12.5", "38")

        click(bar.llShare)
        val share = follow(main, ShareBillsActivity::class.java)
        // The share screen's bill list fills after it opens, so the test waits for both selected
        // bills to be in it.
        assertTrue(idleUntil { share.bills.size == 2 })
        assertEquals(setOf(noodles.localId, bus.localId), share.bills.map { it.localId }.toSet())
        assertTrue(idleUntil { shows(share, "2笔账单") })
        assertTrue(idleUntil { shows(share, "-38") && shows(share, "-12.5") }) // the rows themselves

        click(bar.llUpdate)
        val edit = follow(main, MultiBillEditActivity::class.java)
        assertTrue(idleUntil { shows(edit, "已选择2笔") })
        edit.tap(R.id.tv_book_name) // the book list; the bills' own book, picked again, changes nothing
        assertTrue(shows(edit, "选择账本"))
        click(rowWithText(edit, "${book.name}（当前账本）"))
        idle()
        edit.tap(R.id.view_category)
        idle()
        click(rowWithText(edit, "餐饮"))
        idle()
        edit.tap(R.id.view_time) // the time dialog: its title, the time wheels, 确定
        assertTrue(shows(edit, "选择时间"))
        edit.tap(R.id.btn_confirm)
        // The picked time is read after 确定. Characters 8 to 13 of each expense's local createDate
        // must equal it, so both bills take the same time.
        val time = edit.time!!
        edit.tap(R.id.tv_save)
        assertTrue(idleUntil { edit.isFinishing })
        val food = BillTestKit.category("餐饮").localId
        // Both expenses, including the bus bill first filed under 交通, now sit under 餐饮. The
        // attribute filter leaves the income out of the check.
        assertEquals(listOf(food, food), saved().filter { it.attribute == 1 }.map { it.categoryId })
        assertEquals(listOf(time, time), saved().filter { it.attribute == 1 }.map { local(it.createDate).substring(8, 14) })

        // Refund is for members: a free user is offered VIP.
        click(bar.llRefund)
        // For a free user the refund tap only starts the VIP intro.
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        BillTestKit.becomeMember()
        click(bar.llRefund)
        idle()
        refundTo(main, "现金")
        listOf(noodles, bus).forEach {
            // Each selected bill gets exactly one child bill with attribute 4, on the book's
            // single account.
            val child = BillDBHelper.queryChildBillsById(it.localId)!!.single()
            assertEquals(4, child.attribute)
            assertEquals(accounts.single().localId, child.capitalAccountId)
        }

        click(bar.llDelete)
        idle()
        // 批量删除 is the confirm button of the delete prompt.
        click(viewWithText(main, "批量删除"))
        assertTrue(idleUntil { saved().size == 1 })
        // Only the income bill, remarked 十二月, is left.
        assertEquals("十二月", saved().single().remarks)
        assertTrue(idleUntil { bar(main) == null })
    }

    /** Income with expense greys out edit and refund; a refund dated before the latest selected bill is refused. */
    @Test
    fun mixedSelectionCannotBeEditedAndARefundMustFollowTheLatestBill() {
        BillTestKit.openCapital(book, "现金")
        val noodles = BillTestKit.bill(book, 12.5, "餐饮", "午饭 牛肉面")
        // An hour from now in storage format, so the bus bill becomes the latest of the selection.
        val later = TimeUtils.getStorageFormat().format(Date(System.currentTimeMillis() + 3_600_000))
        val bus = BillTestKit.bill(book, 38.0, "交通", "机场大巴", later)
        BillTestKit.bill(book, 3000.0, "工资", "十二月")
        BillTestKit.becomeMember()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The selection mixes an expense and the income, so edit and refund are both disabled.
        val bar = select(main, "12.5", "工资")
        assertFalse(bar.llUpdate.isEnabled)
        assertFalse(bar.llRefund.isEnabled)

        click(row(main, "工资"))
        // The first click deselects 工资 and the second adds the bus bill, leaving two expenses
        // selected, so both actions are enabled again.
        click(row(main, "38"))
        idle()
        assertTrue(bar.llUpdate.isEnabled && bar.llRefund.isEnabled)
        click(bar.llRefund)
        idle()
        // The refund keeps the time the sheet gives it, which is earlier than the bus bill an hour
        // ahead. It is refused with a toast, and neither bill gains a child.
        refundTo(main, "现金")
        assertTrue(JobKit.lastToast()!!.startsWith("退款时间请选择在"))
        listOf(noodles, bus).forEach { assertTrue(BillDBHelper.queryChildBillsById(it.localId)!!.isEmpty()) }
    }
}

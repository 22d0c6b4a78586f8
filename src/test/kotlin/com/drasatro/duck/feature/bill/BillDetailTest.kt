/*
 * Follows one bill from the home list to its detail screen, edits its remark there, and then
 * deletes it. After each step the stored bills are checked through `BillDBHelper` as well as on
 * screen. The `signIn` override makes `WithBackend`'s setup create a book with categories before
 * the test runs. `row` finds the list item to tap, and `follow` turns each started activity into
 * the next screen. The detail screen stays open while the edit screen saves, and is then expected
 * to show the new remark.
 */
package com.drasatro.duck.feature.bill

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleUntil
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.shows
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** A home list row opens the bill's detail; edit reopens the edit screen with it; delete asks, then removes it. */
class BillDetailTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /** The home list row whose text holds this amount. */
    private fun row(activity: Activity, text: String): View {
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString().contains(text) -> v
            // Depth first in child order, so the first visible `TextView` holding the text wins,
            // even when several rows contain it.
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v = find(activity.window.decorView) ?: error("no view shows \"$text\"")
        // Climbs from the matching text to the view that is a direct child of a `RecyclerView`,
        // which is the row item itself.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun saved() = BillDBHelper.queryBillsByBookId(book.localId)

    @Test
    fun aRowOpensItsDetailWhereEditKeepsANewRemarkAndDeleteAsksThenRemovesIt() {
        val noodles = BillTestKit.bill(book, 12.5, "餐饮", "午饭 牛肉面")
        BillTestKit.bill(book, 38.0, "交通", "机场大巴")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobKit.until("the bills on the home list") { shows(main, "12.5") }
        click(row(main, "12.5"))
        val detail = follow(main, BillDetailActivity::class.java)
        assertEquals(noodles.localId, detail.bill.localId)
        assertTrue(shows(detail, "午饭 牛肉面"))
        // The bill's figures show on the phone screen (the detail's ticket scrolls).
        listOf(R.id.tv_amount, R.id.tv_category_name, R.id.tv_date, R.id.tv_book, R.id.tv_remark).forEach { reachable(detail.findViewById(it)!!) }
        // An expense is shown as a negative amount.
        assertEquals("-12.5", detail.findViewById<TextView>(R.id.tv_amount)!!.text.toString())

        detail.tap(R.id.iv_update)
        val edit = follow(detail, BillEditActivity2::class.java)
        edit.tap(R.id.view_remark)
        idle()
        assertEquals("午饭 牛肉面", edit.window.decorView.findViewById<EditText>(R.id.et_remark)!!.text.toString())
        edit.type(R.id.et_remark, "晚饭 牛肉面")
        edit.tap(R.id.tv_save)
        idle()
        edit.tap(R.id.tv_complete)
        // `idleUntil` keeps idling and returns whether the condition became true, so a timeout
        // fails through `assertTrue`.
        assertTrue(idleUntil { edit.isFinishing })
        val edited = saved().single { it.localId == noodles.localId }
        assertEquals("晚饭 牛肉面", edited.remarks)
        assertEquals(12.5, edited.amount, 0.0)
        // Still two bills: the edit changed the existing bill in place instead of adding a new
        // one.
        assertEquals(2, saved().size)
        assertTrue(idleUntil { shows(detail, "晚饭 牛肉面") })

        // Delete asks first: "cancel" keeps the bill, "delete" removes it.
        detail.tap(R.id.iv_delete)
        idle()
        click(dialogView(detail, R.id.tv_no))
        idle()
        // Cancelling the confirmation leaves both bills stored.
        assertEquals(2, saved().size)
        detail.tap(R.id.iv_delete)
        idle()
        click(dialogView(detail, R.id.tv_ok))
        assertTrue(idleUntil { saved().size == 1 })
        assertEquals("机场大巴", saved().single().remarks)
        assertTrue(idleUntil { detail.isFinishing })
        // After the delete the detail screen closes, and the home list drops the row showing 12.5.
        assertTrue(idleUntil { !shows(main, "12.5") })
    }
}

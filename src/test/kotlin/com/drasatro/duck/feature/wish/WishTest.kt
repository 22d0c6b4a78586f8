package com.drasatro.duck.feature.wish

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.waitFor
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.util.ext.parsePlanBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** Wishes and their savings plans, from Mine's wish card. */
class WishTest : WithBackend(signedIn = true) {
    @After
    fun tearDown() {
        // What the screens left queued runs now: the main thread's queue does not outlive the test.
        ShadowLooper.idleMainLooper()
    }

    private fun view(a: Activity, id: Int): View = a.window.decorView.findViewById(id)!!

    private fun click(a: Activity, id: Int) = JobKit.click(view(a, id))

    private fun type(a: Activity, id: Int, text: String) = (reachable(view(a, id)) as EditText).setText(text)

    private fun text(a: Activity, id: Int) = (view(a, id) as TextView).text.toString()

    private fun Double.shown() = toBigDecimal().stripTrailingZeros().toPlainString()

    private fun wishes() = WishDataManager.getInstance().wishList

    /** Puts money into the plan: a part of the list (its fixed amount), then close the punch card. */
    private fun putIn(wish: WishActivity, position: Int): Double {
        waitFor("the plan's parts") { wish.adapter.data.size > position }
        val amount = wish.adapter.getItem(position).amount
        val rv = wish.findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(rv)
        JobKit.click(rv.findViewHolderForAdapterPosition(position)!!.itemView)
        click(wish, R.id.ivClose)
        return amount
    }

    @Test
    fun aWishWithAPlanGetsMoneyTwiceShowsProgressAndIsDeleted() {
        val main = openMineTab()
        click(main, R.id.cl_wish)
        val list = follow<WishListActivity>(main)

        // A wish without a name: the code's own message, nothing kept.
        click(list, R.id.ll_add)
        type(list, R.id.etAmount, "500")
        click(list, R.id.tvOk)
        waitFor("the message") { lastToast() == "请输入心愿名称" }
        assertEquals(0, wishes().size)

        // A plain wish, then one with a savings plan.
        type(list, R.id.etName, "耳机")
        click(list, R.id.tvOk)
        waitFor("the first wish") { wishes().size == 1 }
        click(list, R.id.ll_add)
        type(list, R.id.etName, "新相机")
        type(list, R.id.etAmount, "3000")
        click(list, R.id.tv_add_plan)
        val boxes = follow<WishBoxChoiceActivity>(list)
        val rv = boxes.findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(rv)
        // The header sits at adapter position 0: the second box is at 2.
        JobKit.click(rv.findViewHolderForAdapterPosition(2)!!.itemView)
        click(boxes, R.id.tv_next)
        val plan = follow<WishEditActivity2>(boxes)
        click(plan, R.id.tv_ok)
        val wish = follow<WishActivity>(plan)
        waitFor("the new wish") { wishes().any { it.name == "新相机" } }
        val camera = wishes().single { it.name == "新相机" }
        // The plan keeps the box picked on the box screen.
        assertEquals(MoneyBoxHelper.boxMap.keys.toList()[1], camera.parsePlanBean()!!.box)

        // Money in twice.
        val saved = putIn(wish, 0) + putIn(wish, 1)
        waitFor("both kept") { WishDataManager.getInstance().wishPartMap[camera.localId]?.size == 2 }
        assertEquals(saved, WishDataManager.getInstance().wishPartMap[camera.localId]!!.sumOf { it.amount }, 0.001)

        // The wish list, opened again from Mine, shows what was saved against the target.
        click(main, R.id.cl_wish)
        val list2 = follow<WishListActivity>(main)
        waitFor("the list") { listRow(list2, camera.localId) != null }
        val row = listRow(list2, camera.localId)!!
        assertEquals(saved.shown(), row.findViewById<TextView>(R.id.tv_save_amount)!!.text)
        assertEquals("/ 3000", row.findViewById<TextView>(R.id.tv_amount)!!.text)

        // Its page (edit, as the wish has a plan): the amount in, and two parts of the plan done.
        JobKit.click(row.findViewById(R.id.tv_edit)!!)
        val page = follow<WishActivity>(list2)
        waitFor("the amount saved") { text(page, R.id.tv_amount) == saved.shown() }
        assertEquals("2/" + page.adapter.data.size, text(page, R.id.tv_part_ratio))

        // Delete the camera wish (and its plan) from its page.
        click(page, R.id.iv_delete)
        val choices = view(page, R.id.rv_list) as RecyclerView
        laidOut(choices)
        JobKit.click(choices.findViewHolderForAdapterPosition(1)!!.itemView)
        click(page, R.id.tv_ok)
        waitFor("the wish deleted") { page.isFinishing && wishes().map { it.name } == listOf("耳机") }
    }

    private fun listRow(list: Activity, localId: String): View? {
        val adapter = (list as WishListActivity).adapter
        val position = adapter.data.indexOfFirst { it.localId == localId }.takeIf { it >= 0 } ?: return null
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(rv)
        return rv.findViewHolderForAdapterPosition(position + adapter.headerLayoutCount)?.itemView
    }
}

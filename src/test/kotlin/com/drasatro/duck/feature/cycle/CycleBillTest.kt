package com.drasatro.duck.feature.cycle

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.addCategories
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.waitFor
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpCycleBill
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** Recurring bills kept on the backend stand-in, from Mine's cycle-bill row. */
class CycleBillTest : WithBackend(signedIn = true) {
    @Before
    fun setUp() {
        // The book's expense categories, as its template would give it.
        addCategories(book, "房租" to 1, "话费" to 1)
    }

    @After
    fun tearDown() {
        // What the screens left queued runs now: the main thread's queue does not outlive the test.
        ShadowLooper.idleMainLooper()
    }

    /** Taps the view with this id that was added last: a sheet that has been dismissed may still be leaving. */
    private fun click(a: Activity, id: Int) {
        fun last(v: View): View? = (v as? android.view.ViewGroup)?.let { g ->
            (g.childCount - 1 downTo 0).firstNotNullOfOrNull { last(g.getChildAt(it)) }
        } ?: v.takeIf { it.id == id }
        JobKit.click(last(a.window.decorView)!!)
    }

    private fun keys(edit: Activity, vararg keys: String) = keys.forEach { k ->
        click(edit, edit.resources.getIdentifier("tv_$k", "id", edit.packageName))
    }

    /** The time sheet: both steps confirmed as they open (from today, the first repeat type: every day). */
    private fun repeatDaily(edit: Activity) {
        click(edit, R.id.view_time)
        click(edit, R.id.tv_step_confirm)
        click(edit, R.id.tv_step_confirm)
    }

    private fun stored(): List<CycleBill> = runBlocking { HttpCycleBill.requestCycleBillList().result }

    private fun row(list: Activity, position: Int): View {
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(rv)
        // The adapter's rows follow no header.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun twoCycleBillsAreKeptListedPausedAndOneDeleted() {
        val main = openMineTab()
        click(main, R.id.view_cycle_bill)
        val list = follow<CycleBillActivity>(main)
        // Only a member may add cycle bills: the test makes this user one.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        click(list, R.id.iv_float_button)
        val edit = follow<CycleBillEditActivity>(list)

        // No repeat cycle yet: the code's own message, nothing kept.
        keys(edit, "1", "2", "0")
        click(edit, R.id.tv_complete)
        assertEquals("请添加重复周期", lastToast())
        assertEquals(0, stored().size)

        // A daily cycle (the first repeat type): confirm both steps of the time sheet.
        repeatDaily(edit)
        click(edit, R.id.tv_again)
        // Kept on the stand-in; the screen then starts the next bill.
        waitFor("the first bill kept") { lastToast() == "账单添加成功" }
        assertEquals(listOf(120.0), stored().map { it.amount })
        // The second repeats monthly: step 2's 每月 row.
        click(edit, R.id.view_time)
        click(edit, R.id.tv_step_confirm)
        click(edit, R.id.tv_4)
        click(edit, R.id.tv_step_confirm)
        keys(edit, "3", "5")
        click(edit, R.id.tv_complete)
        waitFor("the second bill kept") { edit.isFinishing }
        assertEquals(listOf(120.0, 35.0), stored().map { it.amount }.sortedDescending())
        assertEquals(listOf(1, 3), stored().sortedByDescending { it.amount }.map { it.cycle })

        // The list reloads from the stand-in when a bill is saved.
        val adapter = (list as CycleBillActivity).adapter
        waitFor("the list shows both") { adapter.data.size == 2 }

        // Pause one from its row's switch.
        val paused = adapter.data[0]
        JobKit.click(row(list, 0).findViewById<View>(R.id.panel_cycle)!!)
        waitFor("the pause kept") { stored().single { it.localId == paused.localId }.isOpen == 0 }

        // Open the other and delete it.
        JobKit.click(row(list, 1))
        val detail = follow<CycleBillDetailActivity>(list)
        click(detail, R.id.iv_delete)
        click(detail, R.id.tv_ok)
        waitFor("the delete") { detail.isFinishing }
        assertEquals(listOf(paused.localId), stored().map { it.localId })
        waitFor("the list shows one") { adapter.data.map { it.localId } == listOf(paused.localId) }
        assertEquals(0, adapter.data.single().isOpen)
    }
}

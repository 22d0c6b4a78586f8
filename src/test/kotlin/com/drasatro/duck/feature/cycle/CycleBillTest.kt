package com.drasatro.duck.feature.cycle

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.manager.StaticDataManager
import java.util.UUID
import com.drasatro.duck.manager.HttpCycleBill
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Job 15: recurring bills kept on the backend stand-in, from Mine's cycle-bill row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CycleBillTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        val book = TestSession.signIn(backend)
        // The book's expense categories, as its template would give it.
        for (name in listOf("房租", "话费")) CategoryDBHelper.insert(Category().apply {
            localId = UUID.randomUUID().toString()
            accountBookId = book.localId
            this.name = name
            attribute = 1
            iconId = 1
            colorHex = "#FFB74D"
            localParentId = ""
        })
        runBlocking { StaticDataManager.getInstance().init().join() }
    }

    @After
    fun tearDown() {
        // What the screens left queued runs now: the main thread's queue does not outlive the test.
        ShadowLooper.idleMainLooper()
        TestSession.signOut()
        backend.stop()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(750) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what (last message: ${lastToast()})")
    }

    /** The app's toasts carry their words in a custom view (ToastUtils). */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<android.widget.TextView>(R.id.tv_message)?.text?.toString()


    /** Lays the screen out again after its list changed (the frame that would do it is not run here). */
    private fun laidOut(v: View) {
        val root = v.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> follow(from: Activity): T {
        var next: Intent? = null
        waitFor("a started screen") { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        // The app's crash handler opens the crash screen with the throwable.
        (next!!.getSerializableExtra("message") as? Throwable)?.let { throw AssertionError("the app crashed", it) }
        val cls = Class.forName(next!!.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, next).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /** Taps the view with this id that was added last: a sheet that has been dismissed may still be leaving. */
    private fun click(a: Activity, id: Int) {
        fun last(v: View): View? = (v as? android.view.ViewGroup)?.let { g ->
            (g.childCount - 1 downTo 0).firstNotNullOfOrNull { last(g.getChildAt(it)) }
        } ?: v.takeIf { it.id == id }
        last(a.window.decorView)!!.performClick()
        ShadowLooper.idleMainLooper()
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
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        click(main, R.id.ll_3)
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
        repeatDaily(edit)
        keys(edit, "3", "5")
        click(edit, R.id.tv_complete)
        waitFor("the second bill kept") { edit.isFinishing }
        assertEquals(listOf(120.0, 35.0), stored().map { it.amount }.sortedDescending())

        // The list reloads from the stand-in when a bill is saved.
        val adapter = (list as CycleBillActivity).adapter
        waitFor("the list shows both") { adapter.data.size == 2 }

        // Pause one from its row's switch.
        val paused = adapter.data[0]
        row(list, 0).findViewById<View>(R.id.panel_cycle)!!.performClick()
        waitFor("the pause kept") { stored().single { it.localId == paused.localId }.isOpen == 0 }

        // Open the other and delete it.
        row(list, 1).performClick()
        val detail = follow<CycleBillDetailActivity>(list)
        click(detail, R.id.iv_delete)
        click(detail, R.id.tv_ok)
        waitFor("the delete") { detail.isFinishing }
        assertEquals(listOf(paused.localId), stored().map { it.localId })
        waitFor("the list shows one") { adapter.data.map { it.localId } == listOf(paused.localId) }
        assertEquals(0, adapter.data.single().isOpen)
    }
}

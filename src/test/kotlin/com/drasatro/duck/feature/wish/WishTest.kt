package com.drasatro.duck.feature.wish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.ext.parsePlanBean
import com.haibin.verify.Verify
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

/** Job 16: wishes and their savings plans, from Mine's wish card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WishTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        TestSession.signIn(backend)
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

    private fun view(a: Activity, id: Int): View = a.window.decorView.findViewById(id)!!

    private fun click(a: Activity, id: Int) {
        view(a, id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun type(a: Activity, id: Int, text: String) = (view(a, id) as EditText).setText(text)

    private fun text(a: Activity, id: Int) = (view(a, id) as TextView).text.toString()

    private fun Double.shown() = toBigDecimal().stripTrailingZeros().toPlainString()

    private fun wishes() = WishDataManager.getInstance().wishList

    /** Puts money into the plan: a part of the list (its fixed amount), then close the punch card. */
    private fun putIn(wish: WishActivity, position: Int): Double {
        val amount = wish.adapter.getItem(position).amount
        val rv = wish.findViewById<RecyclerView>(R.id.recycler_view)!!
        laidOut(rv)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        click(wish, R.id.ivClose)
        return amount
    }

    @Test
    fun aWishWithAPlanGetsMoneyTwiceShowsProgressAndIsDeleted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        click(main, R.id.ll_3)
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
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        click(boxes, R.id.tv_next)
        val plan = follow<WishEditActivity2>(boxes)
        click(plan, R.id.tv_ok)
        val wish = follow<WishActivity>(plan)
        ShadowLooper.idleMainLooper()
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
        row.findViewById<View>(R.id.tv_edit)!!.performClick()
        val page = follow<WishActivity>(list2)
        waitFor("the amount saved") { text(page, R.id.tv_amount) == saved.shown() }
        assertEquals("2/" + page.adapter.data.size, text(page, R.id.tv_part_ratio))

        // Delete the camera wish (and its plan) from its page.
        click(page, R.id.iv_delete)
        val choices = view(page, R.id.rv_list) as RecyclerView
        laidOut(choices)
        choices.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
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

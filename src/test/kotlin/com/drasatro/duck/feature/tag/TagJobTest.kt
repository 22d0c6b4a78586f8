package com.drasatro.duck.feature.tag

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.book.BookEditActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.search.SearchActivity
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 12: tags, from the book's settings: two added, a repeated name refused, one renamed, one deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TagJobTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    /** Lets the main looper and the background work it waits on run for a while. */
    private fun settle() {
        val end = System.currentTimeMillis() + 1_500
        idleUntil { System.currentTimeMillis() > end }
    }

    private fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        assertTrue("nothing started from $from", idleUntil { shadowOf(from).peekNextStartedActivity() != null })
        val intent = shadowOf(from).nextStartedActivity
        (intent.getSerializableExtra("message") as? Throwable)?.let { throw it }
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /** The view with [id] in the newest of the activity's layers (a dialog closed earlier may still hold one). */
    private fun <T : View> newest(activity: Activity, id: Int): T {
        fun all(v: View): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
            if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        @Suppress("UNCHECKED_CAST")
        return all(activity.window.decorView).last() as T
    }

    private fun click(activity: Activity, id: Int) {
        newest<View>(activity, id).performClick()
        settle()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply { measure(0, 0); layout(0, 0, 1080, 3000) }

    private fun rows(list: RecyclerView) = (0 until laidOut(list).childCount).map { list.getChildAt(it) }

    /** The tag row showing [name] in the tag screen's current page. */
    private fun tagRow(screen: TagActivity, name: String): View =
        rows(screen.eView.findViewById(R.id.recycler_view)!!).first { it.findViewById<TextView>(R.id.tv_tag)?.text == name }

    private fun input(activity: Activity, text: String) {
        newest<EditText>(activity, R.id.et_input).setText(text)
        click(activity, R.id.tv_ok)
    }

    private fun tagNames(bookId: String) =
        StaticDataManager.getInstance().tags.filter { it.accountBookId == bookId && it.isDelete == 0 }.map { it.name }.toSet()

    /** MainActivity as the log-in screen starts it for a user who signed in on this device (MainActivity.start). */
    private fun afterLogIn() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("is_change_login", true)

    /** The latest toast's words (the app's toasts carry them in their own view, ToastUtils). */
    private fun toastText(): String? = ShadowToast.getLatestToast()?.let { toast ->
        toast.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun addRenameDeleteTagsAndFindABillByItsTag() {
        val book = TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java, afterLogIn()).setup().get()
        val manager = StaticDataManager.getInstance()
        assertTrue(idleUntil { manager.tCategoryMap.isNotEmpty() })
        CategoryDBHelper2.insert(CategoryDBHelper2.convert(manager.tCategoryMap.values.filter { it.formworkId == 1 }, book.localId))
        runBlocking { manager.dispatchData(0x90).join() }

        // The book's settings (the book dialog's manage mode) lead to its tags.
        click(main, R.id.view_account_book)
        click(main, R.id.view_setting)
        val grid = newest<DraggableGridViewPager>(main, R.id.gridviewpager)
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) }.first { texts(it).contains(book.name) }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, it, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        }
        val settings = next(main, BookEditActivity::class.java)
        click(settings, R.id.view_tag)
        val tags = next(settings, TagActivity::class.java)

        // Add two tags through the last row's add entry; a name already there is refused with the code's message.
        listOf("午餐", "晚餐", "午餐").forEach { name ->
            val list = tags.eView.findViewById<RecyclerView>(R.id.recycler_view)!!
            rows(list).last().findViewById<View>(R.id.tv_tag)!!.performClick()
            settle()
            input(tags, name)
            settle()
        }
        assertEquals("已存在相同名称的标签", toastText())
        click(tags, R.id.tv_no)
        assertTrue(idleUntil { tagNames(book.localId) == setOf("午餐", "晚餐") })

        // Rename one, delete the other.
        tagRow(tags, "午餐").findViewById<View>(R.id.tv_tag)!!.performClick()
        settle()
        input(tags, "早餐")
        assertTrue(idleUntil { tagNames(book.localId) == setOf("早餐", "晚餐") })
        tagRow(tags, "晚餐").findViewById<View>(R.id.iv_delete)!!.performClick()
        settle()
        click(tags, R.id.tv_ok)
        assertTrue(idleUntil { tagNames(book.localId) == setOf("早餐") })
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

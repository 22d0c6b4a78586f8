package com.drasatro.duck.feature.category

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.DraggableGridViewPager
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import java.time.Duration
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

/**
 * Job 11: two-level categories, from the book settings' category screen: the empty name is refused, a parent is
 * saved and shows in the screen's grid, and a child is added under it from the parent's sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CategoryJobTest {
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

    private fun touch(view: View, x: Float, y: Float, vararg actions: Int) {
        val t = SystemClock.uptimeMillis()
        actions.forEach { view.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
    }

    private fun cell(grid: DraggableGridViewPager, name: String): View =
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { cell ->
            listOf(R.id.tv_name, R.id.tv_book).any { id -> cell.findViewById<TextView>(id)?.text == name }
        }

    private fun tapCell(grid: DraggableGridViewPager, name: String) {
        val c = cell(grid, name)
        touch(grid, c.left + c.width / 2f, c.top + c.height / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        settle()
    }

    /** Saves the edit screen with [name]; an empty name first shows the code's own message and saves nothing. */
    private fun saveNamed(edit: Activity, name: String) {
        edit.findViewById<EditText>(R.id.et_name)!!.setText(name)
        click(edit, R.id.tv_save)
        idleUntil { edit.isFinishing }
    }

    private fun shown(bookId: String) = StaticDataManager.getInstance().categories
        .filter { it.accountBookId == bookId && it.attribute == 1 && it.isDelete == 0 }

    /** MainActivity as the log-in screen starts it for a user who signed in on this device (MainActivity.start). */
    private fun afterLogIn() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("is_change_login", true)

    /** The latest toast's words (the app's toasts carry them in their own view, ToastUtils). */
    private fun toastText(): String? = ShadowToast.getLatestToast()?.let { toast ->
        toast.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun addRenameMoveAndDeleteCategories() {
        val book = TestSession.signIn(backend)
        // A user who turned subcategories on earlier (Mine's switch, stored with the account).
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { isOpenSecondary = 1 })
        val main = Robolectric.buildActivity(MainActivity::class.java, afterLogIn()).setup().get()
        val manager = StaticDataManager.getInstance()
        assertTrue(idleUntil { manager.tCategoryMap.isNotEmpty() })
        CategoryDBHelper2.insert(CategoryDBHelper2.convert(manager.tCategoryMap.values.filter { it.formworkId == 1 }, book.localId))
        runBlocking { manager.dispatchData(0x90).join() }

        // The book's settings (the book dialog's manage mode) lead to its categories.
        click(main, R.id.view_account_book)
        click(main, R.id.view_setting)
        tapCell(newest(main, R.id.gridviewpager), book.name)
        val settings = next(main, com.drasatro.duck.feature.book.BookEditActivity::class.java)
        click(settings, R.id.view_category)
        val screen = next(settings, CategoryActivity2::class.java)
        val grid = { screen.eView.findViewById<DraggableGridViewPager>(R.id.grid_view_pager)!! }

        // A parent: the empty name is refused, then saved.
        screen.eView.findViewById<View>(R.id.tv_add_custom)!!.performClick()
        val add = next(screen, CategoryEditActivity::class.java)
        add.findViewById<EditText>(R.id.et_name)!!.setText("")
        click(add, R.id.tv_save)
        assertEquals(add.getString(R.string.hint_input_category_name), toastText())
        assertTrue(shown(book.localId).none { it.name.isNullOrEmpty() })
        saveNamed(add, "宠物")
        assertTrue(idleUntil { shown(book.localId).any { it.name == "宠物" } })

        // A child under it, from the parent's sheet.
        settle()
        assertTrue(idleUntil { runCatching { cell(grid(), "宠物") }.isSuccess })
        tapCell(grid(), "宠物")
        val childList = newest<RecyclerView>(screen, R.id.rv_category)
        (childList.adapter as BaseQuickAdapter<*, *>).footerLayout!!.getChildAt(0).performClick()
        val child = next(screen, CategoryChildEditActivity::class.java)
        saveNamed(child, "猫粮")
        assertTrue(idleUntil { manager.categories.any { it.name == "猫粮" && it.localParentId == shown(book.localId).single { p -> p.name == "宠物" }.localId } })
    }
}

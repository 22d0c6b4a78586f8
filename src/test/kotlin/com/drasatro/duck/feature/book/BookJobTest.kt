package com.drasatro.duck.feature.book

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.widget.DraggableGridViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 10: books, from the book name on the home tab. */
class BookJobTest : WithBackend() {
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        until(20_000) { shadowOf(from).peekNextStartedActivity() != null }
        return JobKit.next(from, cls).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Taps the grid cell of the book dialog that shows [name]. */
    private fun tapBook(activity: Activity, name: String) {
        val grid = newest<DraggableGridViewPager>(activity, R.id.gridviewpager)
        val index = (0 until grid.childCount).first { i ->
            grid.getChildAt(i).findViewById<TextView>(R.id.tv_book_name)?.text == name
        }
        val cell = grid.getChildAt(index)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, it, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view with [id] in the newest of the activity's layers (a dialog closed earlier may still hold one). */
    private fun <T : View> newest(activity: Activity, id: Int): T {
        fun all(v: View): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        @Suppress("UNCHECKED_CAST")
        return all(activity.window.decorView).last() as T
    }

    private fun click(activity: Activity, id: Int) {
        newest<View>(activity, id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun createEditSwitchDeleteAndRecoverBooks() {
        val first = TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java, afterLogIn()).setup().get()
        val manager = StaticDataManager.getInstance()
        until(20_000) { manager.tBookMap.isNotEmpty() }

        // Create: the book dialog's add entry opens the templates; the travel template makes a book.
        click(main, R.id.view_account_book)
        click(main, R.id.view_add)
        val templates = next(main, TBookActivity2::class.java)
        val list = templates.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_book_name)?.text == "旅行账本" }
        row.performClick()
        val edit = next(templates, BookEditActivity::class.java)
        val made = edit.book!!
        assertEquals("旅行账本", made.name)

        // An empty name: the code's own hint, and the book keeps its name.
        edit.findViewById<EditText>(R.id.et_name)!!.setText("")
        click(edit, R.id.iv_back)
        until(20_000) { lastToast() != null }
        assertEquals(edit.getString(R.string.hint_input_book_name), lastToast())
        assertEquals("旅行账本", BookDBHelper2.queryBooksByUser().single { it.localId == made.localId }.name)

        // The month's start day: the 15th, from the day grid.
        click(edit, R.id.view_start_day)
        val days = edit.window.decorView.findViewById<RecyclerView>(R.id.rv_start)!!
        days.measure(0, 0); days.layout(0, 0, 1080, 1920)
        (0 until days.childCount).map { days.getChildAt(it) }.first { allTexts(it).contains("15") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        edit.findViewById<EditText>(R.id.et_name)!!.setText("出差")
        click(edit, R.id.iv_back)
        until(20_000) { edit.isFinishing }
        BookDBHelper2.queryBooksByUser().single { it.localId == made.localId }.let {
            assertEquals("出差", it.name)
            assertEquals(15, it.startDay)
        }
        until(20_000) { manager.book?.localId == made.localId }

        // Switch back to the first book: the home tab follows.
        click(main, R.id.view_account_book)
        tapBook(main, first.name)
        until(20_000) { manager.book?.localId == first.localId }
        assertTrue(until(20_000) { main.findViewById<TextView>(R.id.tv_book_name)?.text == first.name })

        // Delete the trip book from the dialog's manage mode: it goes to the recycle bin.
        click(main, R.id.view_account_book)
        click(main, R.id.view_setting)
        tapBook(main, "出差")
        val settings = next(main, BookEditActivity::class.java)
        click(settings, R.id.tv_delete)
        click(settings, R.id.tv_ok)
        assertTrue(until(20_000) { settings.isFinishing })
        assertEquals(listOf("出差"), BookDBHelper.queryRecycleBook().map { it.name })

        // The recycle bin: recovering is a member's right (the VIP check stays), so a non-member gets the offer and
        // the book stays; once the user has paid, it comes back.
        click(main, R.id.view_account_book)
        click(main, R.id.tv_recover)
        val bin = newest<RecyclerView>(main, R.id.recyclerView)
        val recoverRow = { bin.measure(0, 0); bin.layout(0, 0, 1080, 1920); (0 until bin.childCount).map { bin.getChildAt(it) }.first { allTexts(it).contains("出差") } }
        recoverRow().findViewById<View>(R.id.iv_recover)!!.performClick()
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals(1, BookDBHelper.queryRecycleBook().size)
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        recoverRow().findViewById<View>(R.id.iv_recover)!!.performClick()
        assertTrue(until(20_000) { BookDBHelper.queryRecycleBook().isEmpty() })
    }

}

package com.drasatro.duck.feature.book

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.book.BookTestKit.newest
import com.drasatro.duck.feature.book.BookTestKit.tapCell
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Books, from the book name on the home tab. */
class BookJobTest : WithBackend() {
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        until(20_000) { shadowOf(from).peekNextStartedActivity() != null }
        return JobKit.next(from, cls).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun click(activity: Activity, id: Int) = JobKit.click(newest<View>(activity, id))

    @Test
    fun createEditSwitchDeleteAndRecoverBooks() {
        val first = TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java, afterLogIn()).setup().get()
        val manager = StaticDataManager.getInstance()
        until(20_000) { manager.tBookMap.isNotEmpty() }

        // Create: the book dialog's add entry opens the templates; the travel template makes a book.
        main.tap(R.id.view_account_book)
        click(main, R.id.view_add)
        val templates = next(main, TBookActivity2::class.java)
        JobKit.click(rowWithText(templates, "旅行账本"))
        val edit = next(templates, BookEditActivity::class.java)
        val made = edit.book!!
        assertEquals("旅行账本", made.name)

        // An empty name: the code's own hint, and the book keeps its name.
        edit.type(R.id.et_name, "")
        click(edit, R.id.iv_back)
        // (a sync pass the sign-in starts ends at the verify check with its own message meanwhile)
        assertTrue(until(20_000) { lastToast() == edit.getString(R.string.hint_input_book_name) })
        assertEquals("旅行账本", BookDBHelper2.queryBooksByUser().single { it.localId == made.localId }.name)

        // The month's start day: the 15th, from the day grid.
        click(edit, R.id.view_start_day)
        JobKit.click(rowWithText(edit, "15"))
        edit.type(R.id.et_name, "出差")
        click(edit, R.id.iv_back)
        until(20_000) { edit.isFinishing }
        BookDBHelper2.queryBooksByUser().single { it.localId == made.localId }.let {
            assertEquals("出差", it.name)
            assertEquals(15, it.startDay)
        }
        until(20_000) { manager.book?.localId == made.localId }

        // Switch back to the first book: the home tab follows.
        main.tap(R.id.view_account_book)
        tapCell(newest(main, R.id.gridviewpager), first.name)
        until(20_000) { manager.book?.localId == first.localId }
        assertTrue(until(20_000) { main.findViewById<TextView>(R.id.tv_book_name)?.text == first.name })

        // Delete the trip book from the dialog's manage mode: it goes to the recycle bin.
        main.tap(R.id.view_account_book)
        click(main, R.id.view_setting)
        tapCell(newest(main, R.id.gridviewpager), "出差")
        val settings = next(main, BookEditActivity::class.java)
        click(settings, R.id.tv_delete)
        click(settings, R.id.tv_ok)
        assertTrue(until(20_000) { settings.isFinishing })
        assertEquals(listOf("出差"), BookDBHelper.queryRecycleBook().map { it.name })

        // The recycle bin: recovering is a member's right (the VIP check stays), so a non-member gets the offer and
        // the book stays; once the user has paid, it comes back.
        main.tap(R.id.view_account_book)
        click(main, R.id.tv_recover)
        val bin = newest<RecyclerView>(main, R.id.recyclerView)
        val recover = { JobKit.click((0 until bin.childCount).map { bin.getChildAt(it) }.first { JobKit.texts(it).contains("出差") }.findViewById(R.id.iv_recover)!!) }
        recover()
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals(1, BookDBHelper.queryRecycleBook().size)
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        recover()
        assertTrue(until(20_000) { BookDBHelper.queryRecycleBook().isEmpty() })
    }

}

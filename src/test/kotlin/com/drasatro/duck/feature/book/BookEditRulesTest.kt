/*
 * Opens BookEditActivity the way a start from MainActivity would: BookEditActivity.start runs on
 * main, and the screen is built from the intent that main's shadow recorded. The tests check that
 * the only book cannot be deleted, that a name another book already has is refused, that a book
 * whose name was cleared can still be deleted, and that a name is cut to eight characters. The
 * local idle drains the main looper 20 times with 20 ms sleeps, about 400 ms, so background work
 * can post back. secondBook inserts 旅行 straight into the database.
 */
package com.drasatro.duck.feature.book

import android.os.Looper
import android.widget.TextView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The book settings screen's rules: at least one book stays, and a name is one book's only. */
class BookEditRulesTest : WithBackend(signedIn = true) {
    /**
     * The signed-in book from the base class, the user's first book.
     */
    private val first get() = book

    private fun idle() {
        // Each sleep gives background work time to post, and each idle runs what was posted.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** The settings screen of [book], as the book dialog's manage mode opens it. */
    private fun settings(book: Book): BookEditActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        BookEditActivity.start(main, book, false, false)
        // The intent that start recorded on main is taken and used to build the settings screen.
        return Robolectric.buildActivity(BookEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun theOnlyBookCanNotBeDeleted() {
        val screen = settings(first)
        screen.tap(R.id.tv_delete)
        idle()
        // With only one book, delete is refused with a toast and nothing goes to the recycle list.
        assertEquals("请至少保留一个账本", lastToast())
        assertTrue(BookDBHelper.queryRecycleBook().isEmpty())
    }

    @Test
    fun aNameAnotherBookHasIsRefused() {
        val second = secondBook()
        val screen = settings(second)
        screen.type(R.id.et_name, first.name)
        screen.tap(R.id.iv_back)
        // The screen checks the name off the main thread before it closes.
        JobKit.until("the message") { lastToast() == screen.getString(R.string.hint_input_other_book_name) }
        // The refused screen stays open, and 旅行 keeps its stored name.
        assertFalse(screen.isFinishing)
        assertEquals("旅行", BookDBHelper2.queryBooksByUser().single { it.localId == second.localId }.name)
    }

    @Test
    fun aBookWhoseNameWasClearedIsStillDeletedAndItsScreenCloses() {
        val second = secondBook()
        JobKit.reload()
        val screen = settings(second)
        screen.type(R.id.et_name, "")
        screen.tap(R.id.tv_delete)
        idle()
        // Confirms on the newest dialog's tv_ok.
        JobKit.click(BookTestKit.newest(screen, R.id.tv_ok))
        JobKit.until("the screen closes") { screen.isFinishing }
        assertEquals(listOf(second.localId), BookDBHelper.queryRecycleBook().map { it.localId })
    }

    @Test
    fun aNameKeepsTheEightCharactersItsCounterCounts() {
        val screen = settings(first)
        // Eleven characters are typed. The counter reads 8/8, and only the first eight are stored
        // after back.
        screen.type(R.id.et_name, "一二三四五六七八九十壹")
        assertEquals("8/8", screen.findViewById<TextView>(R.id.tv_hint)!!.text.toString())
        screen.tap(R.id.iv_back)
        JobKit.until("the screen closes") { screen.isFinishing }
        assertEquals("一二三四五六七八", BookDBHelper2.queryBooksByUser().single().name)
    }

    /** A second book, 旅行, beside the first. */
    private fun secondBook() = Book().apply {
        localId = Common.uuid()
        name = "旅行"
        startDay = 1
    }.also { BookDBHelper.insert(it) }
}

package com.drasatro.duck.feature.book

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The book settings screen's rules: at least one book stays, and a name is one book's only. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BookEditRulesTest {
    private lateinit var backend: BackendStandIn
    private lateinit var first: Book

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        first = TestSession.signIn(backend)
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    private fun idle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** The settings screen of [book], as the book dialog's manage mode opens it. */
    private fun settings(book: Book): BookEditActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        BookEditActivity.start(main, book, false, false)
        return Robolectric.buildActivity(BookEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** The latest toast's words (the app's toasts carry them in their own view, ToastUtils). */
    private fun toastText(): String? = ShadowToast.getLatestToast()?.let { toast ->
        toast.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theOnlyBookCanNotBeDeleted() {
        val screen = settings(first)
        screen.findViewById<View>(R.id.tv_delete)!!.performClick()
        idle()
        assertEquals("请至少保留一个账本", toastText())
        assertTrue(BookDBHelper.queryRecycleBook().isEmpty())
    }

    @Test
    fun aNameAnotherBookHasIsRefused() {
        val second = Book().apply {
            localId = Common.uuid()
            name = "旅行"
            startDay = 1
        }.also { BookDBHelper.insert(it) }
        val screen = settings(second)
        screen.findViewById<EditText>(R.id.et_name)!!.setText(first.name)
        screen.findViewById<View>(R.id.iv_back)!!.performClick()
        idle()
        assertEquals(screen.getString(R.string.hint_input_other_book_name), toastText())
        assertFalse(screen.isFinishing)
        assertEquals("旅行", BookDBHelper2.queryBooksByUser().single { it.localId == second.localId }.name)
    }
}

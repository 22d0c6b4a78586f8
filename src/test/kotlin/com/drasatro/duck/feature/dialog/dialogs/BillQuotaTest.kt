package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import kotlinx.coroutines.runBlocking
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.UUID

/** Job 33: the free-tier bill quota, its letter and check-in dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BillQuotaTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        // An installed app is signed; the user calls hash its certificate (DuckUtils.getSHA1).
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(64) { it.toByte() }))
        backend = BackendStandIn.start(Verify.getVer(app))
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun saveBills(book: Book, count: Int) = repeat(count) {
        BillDBHelper.save(Bill().apply {
            localId = UUID.randomUUID().toString()
            accountBookId = book.localId
            amount = 1.0 + it
            attribute = 1
            createDate = TimeUtils.getCurrentTime()
        })
    }

    /** A book's first expense and income categories (the editor opens only on a book that has both). */
    private fun addCategories(book: Book) {
        listOf(1 to "餐饮", 2 to "工资").forEach { (attr, label) ->
            CategoryDBHelper.insert(Category().apply {
                localId = UUID.randomUUID().toString()
                name = label
                accountBookId = book.localId
                attribute = attr
                localParentId = ""
                isDelete = 0
            })
        }
        runBlocking { StaticDataManager.getInstance().init().join() }
    }

    /** A tap on the home add button, as a finger makes it (it reads touches, not clicks). */
    private fun tapAdd(main: MainActivity) {
        val button = main.findViewById<View>(R.id.float_button)!!
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // It checks the book's categories off the main thread first.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun tap(activity: Activity, id: Int) {
        activity.window.decorView.findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun pastTheQuotaTheAddButtonShowsTheLetterThenTheCheckInPrompt() {
        val book = TestSession.signIn(backend)
        // The stand-in gives a new free account 100 bills.
        assertEquals(100, UserHelper.getInstance().user.billLimitCount)
        addCategories(book)
        saveBills(book, 99)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        tapAdd(main)
        assertEquals(BillEditActivity2::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)

        saveBills(book, 1)
        tapAdd(main)
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertTrue(texts(main.window.decorView).any { it.startsWith("亲爱的") })

        // Read once, the letter hands over to the check-in prompt, which leads to the task centre.
        tap(main, R.id.tv_ok)
        assertTrue(texts(main.window.decorView).contains("首次签到+300账单上限"))
        tap(main, R.id.tv_check_in)
        assertEquals(HymWebActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)

        // The letter is shown once: the next refusal goes straight to the prompt.
        tapAdd(main)
        assertTrue(texts(main.window.decorView).contains("立即签到"))
        assertFalse(texts(main.window.decorView).any { it.startsWith("亲爱的") })
    }

    @Test
    fun aCheckInIsRecordedOnTheStandInOnceADayAndRaisesTheQuota() {
        val book = TestSession.signIn(backend)
        saveBills(book, 100)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(BillDBHelper.isOverLoginCount(book.localId))

        CheckInDialog.showCheckInDialog(main, "我的", {}) {}
        until { main.window.decorView.findViewById<TextView>(R.id.tv_continue_days)?.text?.isNotEmpty() == true }
        tap(main, R.id.tv_check_in)
        until { UserHelper.getInstance().user.billLimitCount == 105 }
        assertEquals(105, UserHelper.getInstance().user.billLimitCount)
        assertFalse(BillDBHelper.isOverLoginCount(book.localId))

        // Reloaded from the stand-in, the day reads as signed and no second check-in is offered.
        val checkIn = main.window.decorView.findViewById<TextView>(R.id.tv_check_in)!!
        until { checkIn.text.toString() == "今日已签到" }
        assertFalse(checkIn.isEnabled)
        assertEquals("已连签1天", main.window.decorView.findViewById<TextView>(R.id.tv_continue_days)!!.text.toString())
    }
}

package com.drasatro.duck.feature.dialog.dialogs

import android.content.Intent
import android.content.pm.Signature
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import kotlinx.coroutines.runBlocking
import com.drasatro.duck.data.model.Book
import java.util.UUID
import com.drasatro.duck.TestSession
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.ext.MMKVUtil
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

/** Job 39: the start's version check, a forced update, and the rating prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UpdateTest {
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

    private fun start(): MainActivity {
        addCategories(TestSession.signIn(backend))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    @Test
    fun aNewerVersionOnTheStandInShowsTheUpgradeDialogAtTheStart() {
        backend.publishRelease("4.1.0", "账单可以按月导出了", false)
        val main = start()
        until { texts(main.window.decorView).contains("账单可以按月导出了") }
        assertTrue(texts(main.window.decorView).contains("账单可以按月导出了"))

        // Upgrade goes to the app market; the dialog stays until it is closed.
        main.window.decorView.findViewById<View>(R.id.tv_upgrade)!!.performClick()
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.drasatro.duck", market.dataString)
        (main.window.decorView.findViewById<View>(R.id.tv_upgrade)!!.parent as View).findViewById<View>(R.id.iv_close)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(texts(main.window.decorView).contains("账单可以按月导出了"))
    }

    @Test
    fun theSameVersionShowsNoDialog() {
        val main = start()
        settle()
        assertEquals(null, main.window.decorView.findViewById<View>(R.id.tv_upgrade))
    }

    @Test
    fun aForcedVersionOpensTheForcedUpdateScreenWhichBackDoesNotClose() {
        backend.publishRelease("5.0.0", "旧版本已停止服务", true)
        val main = start()
        var intent: Intent? = null
        until {
            intent = shadowOf(main).nextStartedActivity
            intent?.component?.className == ForcedUpdatingActivity::class.java.name
        }
        assertEquals(ForcedUpdatingActivity::class.java.name, intent?.component?.className)
        val forced = Robolectric.buildActivity(ForcedUpdatingActivity::class.java, intent).setup().get()
        assertEquals("旧版本已停止服务", forced.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        forced.onBackPressed()
        assertFalse(forced.isFinishing)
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

    /** The home add button reads touches, not clicks: a finger's tap. */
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

    /** Opens the bill editor from the home add button and leaves it without saving. */
    private fun openAndCloseTheEditor(main: MainActivity) {
        tapAdd(main)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BillEditActivity2::class.java.name, intent.component?.className)
        Robolectric.buildActivity(BillEditActivity2::class.java, intent).setup().pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun closingTheBillEditorAsksForARatingOnceAndAYesGoesToTheMarket() {
        val main = start()
        openAndCloseTheEditor(main)
        main.window.decorView.findViewById<View>(R.id.tv_yes)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("market://details?id=com.drasatro.duck",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        assertTrue(MMKVUtil.get("last_good_appraise_time", "").isNotEmpty())

        // Within 15 days of a rating it is not asked again.
        openAndCloseTheEditor(main)
        assertEquals(null, main.window.decorView.findViewById<View>(R.id.tv_yes))
    }

    /** Lets the start's calls to the stand-in come back. */
    private fun settle() {
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}

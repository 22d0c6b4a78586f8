package com.drasatro.duck.feature.floats

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.bill.edit.BillEditActivity3
import com.drasatro.duck.feature.home.HomeFragment
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.widget.SwitchDuck
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Job 25: the floating quick-record window, switched on from Mine's desktop page, records a bill. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FloatTest {
    private lateinit var backend: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        FloatManager.dismissFloat()
        TestSession.signOut()
        backend.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun <T : Activity> follow(from: Activity?, cls: Class<T>): T {
        val intent = if (from == null) shadowOf(app).nextStartedActivity else shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun openDesktopPage(): Pair<MainActivity, DesktopIntroActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_3)!!.performClick()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.view_app_widget)!!.performClick()
        val page = follow(main, DesktopIntroActivity::class.java)
        page.findViewById<View>(R.id.tv_tab_float)!!.performClick()
        return main to page
    }

    /** The app's toasts carry their text in their own view (ToastUtils). */
    private fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString()

    private fun key(activity: Activity, name: String) =
        activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))!!.performClick()

    @Test
    fun theFloatOpensQuickRecordingWhoseBillTheHomeListShows() {
        val book = TestSession.signIn(backend)
        // A free user is offered membership and no float shows.
        val (_, freePage) = openDesktopPage()
        freePage.findViewById<View>(R.id.switch_float)!!.performClick()
        follow(freePage, VIPIntroSingleActivity::class.java)
        assertNull(FloatManager.toast)

        // A paying member (set by the test alone) who has allowed drawing over other apps.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        ShadowSettings.setCanDrawOverlays(true)
        val (_, page) = openDesktopPage()
        page.findViewById<View>(R.id.switch_float)!!.performClick()
        assertTrue(page.findViewById<SwitchDuck>(R.id.switch_float)!!.isChecked)
        assertTrue(FloatManager.toast!!.isShowing)

        // The book has no category yet: the code's own check refuses the bill and nothing is saved.
        var record = tapFloat()
        key(record, "tv_2"); key(record, "tv_8")
        key(record, "tv_complete")
        ShadowLooper.idleMainLooper()
        assertEquals("请选择一个分类", latestToast())
        assertFalse(record.isFinishing)
        assertEquals(0, BillDBHelper.queryBillsByBookId(book.localId).size)

        // With an expense category (as the book's template gives it) two bills are recorded: "again", then "complete".
        CategoryDBHelper.insert(Category().apply {
            localId = UUID.randomUUID().toString()
            accountBookId = book.localId
            localParentId = ""
            name = "餐饮"
            colorHex = "#FF8A65"
            attribute = 1
        }, false)
        runBlocking { StaticDataManager.getInstance().init().join() }
        record = tapFloat()
        key(record, "tv_2"); key(record, "tv_8")
        key(record, "tv_again")
        // "Again" saves, then clears the screen for the next bill.
        waitFor("first bill") { record.isReset }
        assertEquals(listOf(28.0), BillDBHelper.queryBillsByBookId(book.localId).map { it.amount })
        key(record, "tv_6")
        key(record, "tv_complete")
        waitFor("second bill") { record.isFinishing }
        assertEquals(listOf(6.0, 28.0), BillDBHelper.queryBillsByBookId(book.localId).map { it.amount }.sorted())

        // The home list, opened again from the launcher, shows both.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = again.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.single { it is HomeFragment }.requireView()
        waitFor("home list") { texts(home).any { it.contains("28") } && texts(home).any { it.contains("6") } }
    }

    private fun tapFloat(): BillEditActivity3 {
        FloatManager.toast!!.findViewById<View>(R.id.iv_duck)!!.performClick()
        return follow(null, BillEditActivity3::class.java)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

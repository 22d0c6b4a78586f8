package com.drasatro.duck.feature.floats

import android.app.Activity
import android.view.View
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.reload
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.waitFor
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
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
import com.drasatro.duck.widget.SwitchDuck
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.UUID

/** The floating quick-record window, switched on from Mine's desktop page, records a bill; a long press shows today's bills. */
class FloatTest : WithBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FloatManager.dismissFloat()
    }

    private fun <T : Activity> follow(from: Activity?, cls: Class<T>): T {
        val intent = if (from == null) shadowOf(app).nextStartedActivity else shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun openDesktopPage(): Pair<MainActivity, DesktopIntroActivity> {
        val main = openMineTab()
        main.tap(R.id.view_app_widget)
        val page = follow(main, DesktopIntroActivity::class.java)
        page.tap(R.id.tv_tab_float)
        return main to page
    }

    private fun key(activity: Activity, name: String) =
        click(activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))!!)

    @Test
    fun theFloatOpensQuickRecordingWhoseBillTheHomeListShows() {
        val book = TestSession.signIn(backend)
        // A free user is offered membership and no float shows.
        val (_, freePage) = openDesktopPage()
        freePage.tap(R.id.switch_float)
        follow(freePage, VIPIntroSingleActivity::class.java)
        assertNull(FloatManager.toast)

        // A paying member (set by the test alone) who has allowed drawing over other apps.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        ShadowSettings.setCanDrawOverlays(true)
        val (_, page) = openDesktopPage()
        page.tap(R.id.switch_float)
        assertTrue(page.findViewById<SwitchDuck>(R.id.switch_float)!!.isChecked)
        assertTrue(FloatManager.toast!!.isShowing)

        // The book has no category yet: the code's own check refuses the bill and nothing is saved.
        var record = tapFloat()
        key(record, "tv_2"); key(record, "tv_8")
        key(record, "tv_complete")
        ShadowLooper.idleMainLooper()
        assertEquals("请选择一个分类", lastToast())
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
        reload()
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

        // A long press on the float shows today's card: the day's expense and both bills; its close icon shuts it.
        reachable(FloatManager.toast!!.findViewById<View>(R.id.iv_duck)!!).performLongClick()
        val look = follow(null, DialogActivity::class.java)
        assertTrue(texts(look.window.decorView).containsAll(listOf("今日支出", "34", "-6", "-28")))
        look.tap(R.id.iv_close)
        waitFor("the card closed") { look.isFinishing }

        // The home list, opened again from the launcher, shows both.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = again.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.single { it is HomeFragment }.requireView()
        waitFor("home list") { allTexts(home).any { it.contains("28") } && allTexts(home).any { it.contains("6") } }
    }

    private fun tapFloat(): BillEditActivity3 {
        click(FloatManager.toast!!.findViewById<View>(R.id.iv_duck)!!)
        return follow(null, BillEditActivity3::class.java)
    }

}

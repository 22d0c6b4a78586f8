package com.drasatro.duck.feature.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.calendar.CalendarFragment
import com.drasatro.duck.feature.chart2.ChartVPFragment2
import com.drasatro.duck.feature.home.HomeFragment
import com.drasatro.duck.feature.mine.MineFragment2
import com.drasatro.duck.feature.user.GuideActivity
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
import java.util.UUID

/** The start: the launcher screen, its home list and its bottom tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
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

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aUserWhoIsNotSignedInIsSentToTheGuide() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(GuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aSavedBillShowsInTheHomeListAndTheTabsSwitch() {
        val book = TestSession.signIn(backend)
        BillDBHelper.save(Bill().apply {
            localId = UUID.randomUUID().toString()
            accountBookId = book.localId
            amount = 12.5
            attribute = 1
            createDate = TimeUtils.getCurrentTime()
        })
        val activity = launch()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val child = { cls: Class<*> -> main.childFragmentManager.fragments.single { cls.isInstance(it) } }

        assertFalse(child(HomeFragment::class.java).isHidden)
        assertTrue(texts(child(HomeFragment::class.java).requireView()).any { it.contains("12.5") })

        // A second tap on the home tab shows the calendar instead of the list.
        activity.findViewById<View>(R.id.ll_1)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(child(CalendarFragment::class.java).isHidden)
        assertTrue(child(HomeFragment::class.java).isHidden)

        activity.findViewById<View>(R.id.ll_2)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(child(ChartVPFragment2::class.java).isHidden)

        activity.findViewById<View>(R.id.ll_3)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(child(MineFragment2::class.java).isHidden)
    }
}

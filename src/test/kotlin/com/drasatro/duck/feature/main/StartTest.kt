/*
 * Covers the launcher screen: where a signed-out user is sent, how a saved bill reaches the home
 * list, how the bottom tabs swap the child fragments, how a first-version database is upgraded on
 * open, and the balance card of a user with no book. Tab state is read through MainFragment's
 * child fragment manager, where each tab fragment is looked up by class and checked by its hidden
 * flag. Bills load off the main thread, so home checks wait with until instead of asserting at
 * once.
 */
package com.drasatro.duck.feature.main

import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.greendao.DaoMaster
import com.drasatro.duck.data.greendao.DuckDBOpenHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.User
import com.drasatro.duck.feature.calendar.CalendarFragment
import com.drasatro.duck.feature.chart2.ChartVPFragment2
import com.drasatro.duck.feature.home.HomeFragment
import com.drasatro.duck.feature.mine.MineFragment2
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TimeUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** The start: the launcher screen, its home list and its bottom tabs. */
class StartTest : WithBackend() {

    @Test
    fun aUserWhoIsNotSignedInIsSentToTheGuide() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity reads the guide start from the shadow without running that screen.
        assertEquals(GuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aSavedBillShowsInTheHomeListAndTheTabsSwitch() {
        // signIn returns the book the bill is filed under.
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
        // child returns the one child fragment of a class and fails if there is none or more than
        // one.
        val child = { cls: Class<*> -> main.childFragmentManager.fragments.single { cls.isInstance(it) } }

        assertFalse(child(HomeFragment::class.java).isHidden)
        // The start loads the bills off the main thread.
        until("the bill on the home list") { allTexts(child(HomeFragment::class.java).requireView()).any { it.contains("12.5") } }

        // A second tap on the home tab shows the calendar instead of the list.
        activity.tap(R.id.ll_1)
        assertFalse(child(CalendarFragment::class.java).isHidden)
        assertTrue(child(HomeFragment::class.java).isHidden)

        // ll_2 and ll_3 each reveal their own tab, the chart and Mine.
        activity.tap(R.id.ll_2)
        assertFalse(child(ChartVPFragment2::class.java).isHidden)

        activity.tap(R.id.ll_3)
        assertFalse(child(MineFragment2::class.java).isHidden)
    }

    @Test
    fun aDatabaseKeptFromTheFirstVersionIsUpgradedWhenItOpens() {
        // A phone that still holds the first version's database (its tables shown by their key only: the upgrade
        // steps add the other columns); the app opens its database as App does at the start.
        val app = RuntimeEnvironment.getApplication()
        // The file is made by hand with version 1 so DuckDBOpenHelper meets an older schema when
        // it opens it; mkdirs is there because the database folder may not exist yet in a fresh
        // test app.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("first.db").apply { parentFile?.mkdirs() }, null).use { old ->
            listOf("BILL", "BOOK", "CATEGORY", "TICON").forEach { old.execSQL("CREATE TABLE $it (LOCAL_ID TEXT PRIMARY KEY)") }
            // This writes SQLite's user_version, which an open helper compares with its own
            // version to decide whether to upgrade.
            old.version = 1
        }
        // Asking for writableDb is what opens the file and runs the upgrade.
        val accounts = DaoMaster(DuckDBOpenHelper(app, "first.db").writableDb).newSession().capitalAccountDao
        // The first-version file has no capital-account table, so the insert and the load of
        // isHide succeed only if the upgrade created it with that column.
        accounts.insert(CapitalAccount().apply { localId = "cash"; name = "现金"; isHide = 1 })
        assertEquals(1, accounts.load("cash").isHide)
    }

    @Test
    fun theBalanceCardOfAUserWithNoBookYetFlipsToTheTotals() {
        // Signed up, no book made yet, the budget switched off: the home header is the balance card, with no totals.
        UserHelper.getInstance().saveUser(Gson().fromJson(backend.signedUpUser("duck@example.com", "secret1"), User::class.java)
            .apply { isOpenBudget = 0 })
        // The static data is loaded completely, joined inside runBlocking, before the screen
        // launches.
        runBlocking { StaticDataManager.getInstance().init().join() }
        val activity = launch()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // 无账本 on the home list is the sign that this user has no book.
        until("the home list") { allTexts(home.requireView()).contains("无账本") }

        click(home.homeHeader.findViewById(R.id.view_card)!!)
        // Clicking the card flips its date label to the totals text; the activity must still be
        // running afterwards.
        assertEquals("总计结余", home.homeHeader.findViewById<TextView>(R.id.tv_default_date)!!.text.toString())
        assertFalse(activity.isFinishing)
    }
}

/*
 * Checks the startup version check and the rating prompt on the main screen. publishRelease puts a
 * version, its message and a forced flag on the backend before start signs in, adds two categories
 * and launches the main screen. A newer unforced version shows a dialog with tv_upgrade, a forced
 * one starts ForcedUpdatingActivity, and the same version shows nothing. openAndCloseTheEditor
 * runs BillEditActivity2 through its whole lifecycle without saving, and closing the editor brings
 * up the rating prompt.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.drasatro.duck.JobKit.addCategories
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.settle
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.tapAdd
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.util.ext.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start's version check, a forced update, and the rating prompt. */
class UpdateTest : WithBackend(signedApp = true) {
    private fun start(): MainActivity {
        addCategories(TestSession.signIn(backend), "餐饮" to 1, "工资" to 2)
        return launch()
    }

    @Test
    fun aNewerVersionOnTheStandInShowsTheUpgradeDialogAtTheStart() {
        backend.publishRelease("4.1.0", "账单可以按月导出了", false)
        val main = start()
        until { texts(main.window.decorView).contains("账单可以按月导出了") }
        assertTrue(texts(main.window.decorView).contains("账单可以按月导出了"))

        // Upgrade goes to the app market; the dialog stays until it is closed.
        main.tap(R.id.tv_upgrade)
        // The market intent is read from the application's started-activity list, not the main
        // screen's.
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.drasatro.duck", market.dataString)
        // The close icon is looked up inside the upgrade button's parent, so the click hits the
        // close icon of that same dialog.
        click((main.window.decorView.findViewById<View>(R.id.tv_upgrade)!!.parent as View).findViewById(R.id.iv_close)!!)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(texts(main.window.decorView).contains("账单可以按月导出了"))
    }

    @Test
    fun theSameVersionShowsNoDialog() {
        val main = start()
        // settle gives the version check 1500 ms to finish before the missing dialog is asserted.
        settle(1500)
        assertEquals(null, main.window.decorView.findViewById<View>(R.id.tv_upgrade))
    }

    @Test
    fun aForcedVersionOpensTheForcedUpdateScreenWhichBackDoesNotClose() {
        backend.publishRelease("5.0.0", "旧版本已停止服务", true)
        val main = start()
        var intent: Intent? = null
        // Started intents are taken off one by one until ForcedUpdatingActivity appears, so any
        // activity started before it is skipped.
        until {
            intent = shadowOf(main).nextStartedActivity
            intent?.component?.className == ForcedUpdatingActivity::class.java.name
        }
        assertEquals(ForcedUpdatingActivity::class.java.name, intent?.component?.className)
        val forced = Robolectric.buildActivity(ForcedUpdatingActivity::class.java, intent).setup().get()
        assertEquals("旧版本已停止服务", forced.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        // Back on the forced screen leaves it running.
        forced.onBackPressed()
        assertFalse(forced.isFinishing)
    }

    /** Opens the bill editor from the home add button and leaves it without saving. */
    private fun openAndCloseTheEditor(main: MainActivity) {
        tapAdd(main)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BillEditActivity2::class.java.name, intent.component?.className)
        // The editor is paused, stopped and destroyed without saving; closing it is what triggers
        // the prompt.
        Robolectric.buildActivity(BillEditActivity2::class.java, intent).setup().pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun closingTheBillEditorAsksForARatingOnceAndAYesGoesToTheMarket() {
        val main = start()
        openAndCloseTheEditor(main)
        main.tap(R.id.tv_yes)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("market://details?id=com.drasatro.duck",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Answering yes stores a time under last_good_appraise_time.
        assertTrue(MMKVUtil.get("last_good_appraise_time", "").isNotEmpty())

        // Within 15 days of a rating it is not asked again.
        openAndCloseTheEditor(main)
        // With that time just stored, the second close shows no prompt, so tv_yes is absent.
        assertEquals(null, main.window.decorView.findViewById<View>(R.id.tv_yes))
    }
}

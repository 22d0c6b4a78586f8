/*
 * Walks the privacy-lock settings as a signed-in user and checks that the matching lock screen
 * appears when the app returns from the background. Each test reaches the settings through
 * privacySettings, sets a secret, then calls backgroundAndBack. open records every controller in
 * started, which backgroundAndBack needs in order to stop all live screens. next checks the class
 * of the screen just launched and builds it from that same intent.
 */
package com.drasatro.duck.feature.user.privacy

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.drasatro.duck.App
import com.drasatro.duck.JobKit.awaitUntil
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.widget.SwitchDuck
import com.drasatro.duck.widget.patternlocker.PatternLockerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper

/** The privacy lock from Mine: a number password, a gesture, the lock after the app comes back, fingerprint. */
class PrivacyLockTest : WithBackend(signedApp = true, signedIn = true) {
    /**
     * Filled only by open, and read by backgroundAndBack, which pauses and stops every screen in
     * it that is not yet destroyed.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * setup() takes the activity through create, start and resume, so the returned screen can be
     * tapped at once.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each launch can be
     * followed only once. A null intent fails the assertion because its class name is null.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        // Building from the captured intent hands its extras, such as is_set, to the new screen.
        return open(cls, intent)
    }

    /** Mine's privacy row. */
    private fun privacySettings(): Pair<MainActivity, PrivacyPwdActivity> {
        val main = open(MainActivity::class.java)
        main.tap(R.id.ll_3)
        main.tap(R.id.view_privacy_pwd)
        return main to next(main, PrivacyPwdActivity::class.java)
    }

    /** The app goes to the background (every screen stops) and comes back to [main]. */
    private fun backgroundAndBack(main: MainActivity) {
        // Finished screens that are not yet destroyed are stopped as well; pause comes before
        // stop, as in a real lifecycle.
        started.filter { !it.get().isDestroyed }.forEach { it.pause().stop() }
        // single throws unless main was built by open exactly once. Only main is restarted, and
        // the tests then expect it to have started a lock screen.
        started.single { it.get() === main }.start().resume()
        // Runs work posted during resume, so the lock launch is queued before the caller looks for
        // it.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each character is looked up as a view id named tv_<char>, so "1234" taps tv_1, tv_2, tv_3
     * and tv_4.
     */
    private fun Activity.digits(pin: String) = pin.forEach { tap(resources.getIdentifier("tv_$it", "id", packageName)) }

    /** Draws through the cells (0..8, row by row) of the pattern grid. */
    private fun PatternLockerView.draw(vararg cells: Int) {
        reachable(this)
        // Takes a cell as a third of the shorter side. For a 900×1200 view a cell is 300, so cell
        // 5 (row 1, column 2) is touched at x = 750, y = 450.
        val size = minOf(width, height) / 3f
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, cell ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, size * (cell % 3 + 0.5f), size * (cell / 3 + 0.5f), 0))
        }
        dispatchTouchEvent(MotionEvent.obtain(t, t + cells.size, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Lets work the view posts after the stroke run before the caller checks toasts or saved
        // values.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aNumberPasswordLocksTheAppWhenItComesBack() {
        val (main, settings) = privacySettings()
        settings.tap(R.id.view_number_pwd)
        val set = next(settings, NumberPwdActivity::class.java)
        // The second entry does not match the first, so the mismatch message shows.
        set.digits("1234")
        set.digits("1235")
        assertEquals("两次输入不一致", lastToast())
        // The mismatched entry stays in the field: deleting its last digit and typing 4 turns 1235
        // into 1234, which is saved.
        set.tap(R.id.iv_delete)
        set.digits("4")
        awaitUntil { UserHelper.getInstance().user.privacyPwd == "1234" }
        awaitUntil { set.isFinishing }

        backgroundAndBack(main)
        awaitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val lock = next(main, NumberPwdActivity::class.java)
        // The default is true, so a missing extra fails this check; the lock screen must be opened
        // with is_set false.
        assertFalse(lock.intent.getBooleanExtra("is_set", true))
        lock.digits("4321")
        assertEquals("密码错误，请重新输入", lastToast())
        assertFalse(lock.isFinishing)
        lock.digits("1234")
        assertTrue(lock.isFinishing)
    }

    @Test
    fun aMemberSetsAGestureThatTheLockAsksForOrAFingerprintOpens() {
        val (main, settings) = privacySettings()
        // The gesture is for members: the free account is shown the membership page.
        settings.tap(R.id.view_pattern_pwd)
        // A free user is sent to the membership page instead of the gesture screen.
        assertEquals(VIPIntroSingleActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)

        VIPHelper.setVIP(UserHelper.getInstance().user, VIPHelper.VIP_YEAR) // as after a paid purchase
        settings.tap(R.id.view_pattern_pwd)
        val set = next(settings, GesturePwdActivity::class.java)
        val grid = set.findViewById<PatternLockerView>(R.id.patternLockerView)!!
        grid.draw(0, 1, 2)
        assertEquals("至少连接4个点，请重新绘制", lastToast())
        // Cells 0, 1, 2 and 5 are stored as their positions plus one, giving the "1236" expected
        // below. The same pattern is drawn twice to confirm it.
        grid.draw(0, 1, 2, 5)
        grid.draw(0, 1, 2, 5)
        awaitUntil { UserHelper.getInstance().user.gesturePwd == "1236" }
        awaitUntil { settings.findViewById<SwitchDuck>(R.id.switch_pattern_pwd)!!.isChecked }

        // Fingerprint unlock on a device with an enrolled finger.
        shadowOf(App.getApp().packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(App.getApp().getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        settings.tap(R.id.view_touch_id)
        awaitUntil { UserHelper.getInstance().user.isTouchId == 1 }

        backgroundAndBack(main)
        awaitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val lock = next(main, GesturePwdActivity::class.java)
        // Cells 0, 3, 6 and 7 give 1478, which differs from 1236, so the lock stays open.
        lock.findViewById<PatternLockerView>(R.id.patternLockerView)!!.draw(0, 3, 6, 7)
        assertEquals("密码错误，请重新绘制", lastToast())
        assertFalse(lock.isFinishing)
        // Succeeds on the callback the lock registered. The lock is still open after the wrong
        // pattern, so this unlock alone finishes it.
        fingerprints.authenticationSucceeds()
        ShadowLooper.idleMainLooper()
        assertTrue(lock.isFinishing)
    }
}

package com.drasatro.duck.feature.crash

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A crash on the main thread reaches the handler the start installs, which opens the crash screen. */
class CrashJobTest : WithBackend(signedIn = true) {
    @Before
    fun setUp() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs [fault] on the main looper; what escapes goes to the default handler, as the runtime hands it on. */
    private fun crashOnMainThread(fault: Throwable) {
        Handler(Looper.getMainLooper()).post { throw fault }
        val escaped = try {
            shadowOf(Looper.getMainLooper()).idle()
            null
        } catch (e: Throwable) {
            e
        }
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, escaped!!)
    }

    @Test
    fun anUncaughtExceptionOpensTheCrashScreenWithItsStackTrace() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        crashOnMainThread(IllegalStateException("余额为负", ArithmeticException("除以零")))

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val shown = screen.findViewById<TextView>(R.id.tv_crash)!!.text.toString()
        assertTrue(shown.startsWith("余额为负"))
        assertTrue(shown.contains("IllegalStateException"))
        assertTrue(shown.contains("ArithmeticException: 除以零"))
        assertTrue(shown.contains("CrashJobTest"))
    }

    /** A throwable without a message opens no crash screen (CrashActivity.show drops it). */
    @Test
    fun aCrashWithoutAMessageOpensNoScreen() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        crashOnMainThread(NullPointerException())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

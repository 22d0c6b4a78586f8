package com.drasatro.duck

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.CalendarContract
import com.drasatro.duck.stub.calendar.CalendarStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app for a person: the backend stand-in on a loopback port, then the launcher activity, first for a new
 * user (the guide) and then for a user who signed up earlier (the home tab), each written to target/screenshots/.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    private fun startLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // The launcher hands a user who isn't signed in to the guide: follow it.
        val next = Shadows.shadowOf(activity).nextStartedActivity ?: return activity
        @Suppress("UNCHECKED_CAST")
        val nextCls = Class.forName(next.component!!.className) as Class<Activity>
        return if (activity.isFinishing) Robolectric.buildActivity(nextCls, next).setup().get() else activity
    }

    private fun screenshot(activity: Activity, name: String): File {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
        return File(dir, "$name.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun launch() {
        val backend = TestSession.startBackend()
        // The system calendar, where the reminders go.
        Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        try {
            println("Backend stand-in at " + backend.baseUrl())
            TestSession.signOut()
            val first = startLauncher()
            println("New user: " + first.javaClass.name + " -> " + screenshot(first, "launch-new-user").absolutePath)
            TestSession.signIn(backend)
            val home = startLauncher()
            println("Signed-in user: " + home.javaClass.name + " -> " + screenshot(home, "launch").absolutePath)
        } finally {
            TestSession.end(backend)
        }
    }
}

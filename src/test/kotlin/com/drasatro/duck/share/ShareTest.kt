package com.drasatro.duck.share

import android.Manifest
import android.app.Activity
import android.content.pm.Signature
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.hym.HymFeatherActivity
import com.drasatro.duck.feature.hym.HymMedalShareActivity
import com.drasatro.duck.feature.hym.HymMedalWebActivity
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.haibin.verify.Verify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Job 40: a medal card shared to WeChat, Moments, QQ and QZone. WeChat is not installed here and QQ's stand-in
 * answers an error; each share is counted, and the day's share task is recorded on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShareTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        // An installed app is signed; the user calls hash its certificate (DuckUtils.getSHA1).
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(64) { it.toByte() }))
        backend = BackendStandIn.start(Verify.getVer(app))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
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

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The app's toasts carry their text in their own view. */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.let {
        ShadowToast.getTextOfLatestToast() ?: it.view?.findViewById<android.widget.TextView>(R.id.tv_message)?.text?.toString()
    }

    private fun share(screen: Activity, id: Int) {
        screen.findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun aMedalCardGoesToEachAppThroughItsStandIn() {
        TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { !UserHelper.getInstance().user.activityInfoJson.isNullOrEmpty() }
        main.findViewById<View>(R.id.ll_3)!!.performClick()
        main.findViewById<View>(R.id.tv_medal_count)!!.performClick()
        val medals = follow(main, HymMedalWebActivity::class.java)
        medals.jsHandle.onShareMedal("""{"medalCount":1,"abilityMedalCount":1,"exceedPer":"10%"}""")
        ShadowLooper.idleMainLooper()
        val card = follow(medals, HymMedalShareActivity::class.java)

        share(card, R.id.iv_wechat)
        share(card, R.id.iv_moments)
        // The image goes to WeChat's entry screen (chat, then Moments), as its SDK hands it over.
        val sent = mutableListOf<String>()
        until {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .forEach { sent += it.component?.packageName ?: "" }
            sent.size >= 2
        }
        assertEquals(listOf("com.tencent.mm", "com.tencent.mm"), sent)
        share(card, R.id.iv_qq)
        until { lastToast() == "分享失败" }
        assertEquals("分享失败", lastToast())
        share(card, R.id.iv_qzone)
        assertEquals(4, MMKVUtil.get(appendGuid("hym_share_count"), 0))

        // The day's share task is done once on the stand-in: the points record shows it.
        main.findViewById<View>(R.id.view_invite)!!.performClick()
        val tasks = follow(main, HymWebActivity::class.java)
        tasks.jsHandle.onOpenFeather()
        ShadowLooper.idleMainLooper()
        val feather = follow(tasks, HymFeatherActivity::class.java)
        until { feather.adapter.data.isNotEmpty() }
        assertEquals(1, feather.adapter.data.size)
        assertEquals(10, feather.adapter.data[0].pointCount)
    }
}

package com.drasatro.duck.share

import android.Manifest
import android.app.Activity
import android.view.View
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.hym.HymFeatherActivity
import com.drasatro.duck.feature.hym.HymMedalShareActivity
import com.drasatro.duck.feature.hym.HymMedalWebActivity
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A medal card shared to WeChat, Moments, QQ and QZone. WeChat is not installed here and QQ's stand-in
 * answers an error; each share is counted, and the day's share task is recorded on the stand-in.
 */
class ShareTest : WithBackend(signedApp = true) {
    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    private fun share(screen: Activity, id: Int) {
        click(screen.findViewById<View>(id)!!)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    @Test
    fun aMedalCardGoesToEachAppThroughItsStandIn() {
        TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { !UserHelper.getInstance().user.activityInfoJson.isNullOrEmpty() }
        main.tap(R.id.ll_3)
        main.tap(R.id.tv_medal_count)
        val medals = next(main, HymMedalWebActivity::class.java)
        medals.jsHandle.onShareMedal("""{"medalCount":1,"abilityMedalCount":1,"exceedPer":"10%"}""")
        ShadowLooper.idleMainLooper()
        val card = next(medals, HymMedalShareActivity::class.java)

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
        main.tap(R.id.view_invite)
        val tasks = next(main, HymWebActivity::class.java)
        tasks.jsHandle.onOpenFeather()
        ShadowLooper.idleMainLooper()
        val feather = next(tasks, HymFeatherActivity::class.java)
        until { feather.adapter.data.isNotEmpty() }
        assertEquals(1, feather.adapter.data.size)
        assertEquals(10, feather.adapter.data[0].pointCount)
    }
}

package com.drasatro.duck.feature.hym

import android.widget.TextView
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The task centre and the medals, whose pages the start's user config names. */
class HymTest : WithBackend(signedApp = true) {
    /** The start, signed in, once it has the user's config from the stand-in; then the Mine tab. */
    private fun mine(): MainActivity {
        TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The page taps below depend on this config; the third test clears it only after this
        // wait, to see the pages close.
        until { !UserHelper.getInstance().user.activityInfoJson.isNullOrEmpty() }
        // ll_3 is the Mine tab.
        main.tap(R.id.ll_3)
        return main
    }

    @Test
    fun theTaskCentreAndTheMedalPagesOpenAtTheAddressesTheStandInServes() {
        val main = mine()
        main.tap(R.id.view_invite)
        val tasks = next(main, HymWebActivity::class.java)
        // The Robolectric shadow records the address the web view was told to load, without any
        // network.
        val tasksUrl = shadowOf(tasks.agentWeb!!.webCreator.webView).lastLoadedUrl
        assertTrue(tasksUrl, tasksUrl.startsWith(backend.baseUrl() + "page/hym?uid=" + UserHelper.getInstance().user.guid + "&"))
        // vipType=0 comes last for this user, who has no membership set.
        assertTrue(tasksUrl, tasksUrl.endsWith("&vipType=0"))

        main.tap(R.id.tv_medal_count)
        val medals = next(main, HymMedalWebActivity::class.java)
        assertTrue(shadowOf(medals.agentWeb!!.webCreator.webView).lastLoadedUrl.startsWith(backend.baseUrl() + "page/medal?"))

        // The page opens the points record through its bridge: the stand-in has none yet.
        tasks.jsHandle.onOpenFeather()
        // The looper is idled so whatever the handler posted has run before next looks for the
        // started screen.
        ShadowLooper.idleMainLooper()
        val feather = next(tasks, HymFeatherActivity::class.java)
        until { feather.tvMore.text.toString() == "没有更多数据" }
        assertEquals("没有更多数据", feather.tvMore.text.toString())
    }

    @Test
    fun theMedalShareScreenShowsTheCountThePageHandsOver() {
        val main = mine()
        main.tap(R.id.tv_medal_count)
        val medals = next(main, HymMedalWebActivity::class.java)
        // The JSON is what the page would hand over: the share screen must show medalCount 3 and
        // exceedPer 42%.
        medals.jsHandle.onShareMedal("""{"medalCount":3,"abilityMedalCount":2,"advancedMedalCount":1,"limitMedalCount":0,"exceedPer":"42%","rankTip":""}""")
        ShadowLooper.idleMainLooper()
        val share = next(medals, HymMedalShareActivity::class.java)
        assertEquals("3", share.findViewById<TextView>(R.id.tv_medal_count)!!.text.toString())
        assertEquals("42%", share.findViewById<TextView>(R.id.tv_percent)!!.text.toString())
        assertEquals("超越全国", share.findViewById<TextView>(R.id.tv_per_1)!!.text.toString())
    }

    /** Without the user's config (not come yet, or refused), both pages close instead of crashing. */
    @Test
    fun withoutTheConfigTheTaskCentreAndTheMedalPagesClose() {
        val main = mine()
        // Clearing activityInfoJson and saving the user gives the state of a config that never
        // came.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { activityInfoJson = null })
        main.tap(R.id.view_invite)
        // isFinishing right after next shows the screen closed itself on start instead of loading
        // a page.
        assertTrue(next(main, HymWebActivity::class.java).isFinishing)
        main.tap(R.id.tv_medal_count)
        assertTrue(next(main, HymMedalWebActivity::class.java).isFinishing)
    }
}

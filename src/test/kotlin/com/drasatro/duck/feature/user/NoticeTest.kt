package com.drasatro.duck.feature.user

import android.view.View
import android.widget.TextView
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.common.WebActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start's announcement, and the notices of the Mine tab. */
class NoticeTest : WithBackend(signedApp = true) {

    @Test
    fun theStartShowsANewAnnouncementOnce() {
        TestSession.signIn(backend)
        backend.publishAnnouncement("记账鸭 4.1", "新增按月导出", 1, "http://127.0.0.1/notes.html",
            "android.resource://com.drasatro.duck/mipmap/ic_launcher")
        val main = launch()
        until { texts(main.window.decorView).contains("新增按月导出") }
        assertTrue(texts(main.window.decorView).contains("记账鸭 4.1"))

        // Its button opens the link it carries (type 1).
        main.tap(R.id.tv_yes)
        // nextStartedActivity only reads the intent that the button started; the web screen is
        // never run, and only its class is compared.
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity2::class.java.name, web.component?.className)
        main.finish()

        val again = launch()
        // Nothing signals that the announcement stayed away, so the test waits 1500 ms by the
        // clock and then checks that its text is absent.
        val end = System.currentTimeMillis() + 1500
        until { System.currentTimeMillis() > end }
        assertFalse(texts(again.window.decorView).contains("新增按月导出"))
    }

    @Test
    fun noticesFromTheStandInListAndTheirUnreadMarkClears() {
        TestSession.signIn(backend)
        // Notices are sent to this guid, so they belong to the signed-in user.
        val guid = UserHelper.getInstance().user.guid
        backend.sendNotice(guid, "账本备份", "你的账本已备份")
        backend.sendNotice(guid, "会员到期", "会员将于三天后到期")
        val main = launch()
        main.tap(R.id.ll_3)
        val point = main.findViewById<TextView>(R.id.tv_notice_point)!!
        until { point.visibility == View.VISIBLE }
        // Two notices were sent and none has been read yet, so the badge reads "2".
        assertEquals("2", point.text.toString())

        main.tap(R.id.iv_notice)
        val intent = shadowOf(main).nextStartedActivity
        // The screen is built from the captured intent, so it gets exactly the extras that the
        // Mine tab put in.
        val notices = Robolectric.buildActivity(NoticeActivity::class.java, intent).setup().get()
        until { notices.adapter.data.size == 2 }
        // The rows come in the reverse of the order sent: the later notice comes first.
        assertEquals(listOf("会员将于三天后到期", "你的账本已备份"), notices.adapter.data.map { it.content })

        // Opening the list marks them read on the stand-in; the refreshed user brings the Mine tab a clear mark.
        notices.finish()
        // Finishing the list is the only step between the two badge checks, and the badge hides
        // only once the refreshed user arrives.
        until { point.visibility != View.VISIBLE }
        assertFalse(point.visibility == View.VISIBLE)
    }
}

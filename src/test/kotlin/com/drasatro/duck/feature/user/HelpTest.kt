package com.drasatro.duck.feature.user

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.about.AboutActivity2
import com.drasatro.duck.feature.common.WebActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Help entries from the stand-in, the about screen, and feedback sent to it. */
class HelpTest : WithBackend(signedApp = true) {
    @Test
    fun helpEntriesFromTheStandInOpenTheirPageAndCountALike() {
        TestSession.signIn(backend)
        backend.publishHelper("如何导出账单", "http://127.0.0.1/help/export.html")
        backend.publishHelper("如何设置预算", "http://127.0.0.1/help/budget.html")
        val main = openMineTab()
        main.tap(R.id.view_helper)
        val help = next(main, UserHelperActivity::class.java)
        // The list fills after the screen starts, so the test waits for both published entries
        // before it reads their order.
        until { help.adapter.data.size == 2 }
        assertEquals(listOf("如何导出账单", "如何设置预算"), help.adapter.data.map { it.question })

        val list = help.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The list is laid out first because findViewHolderForAdapterPosition returns null for
        // rows that have not been laid out yet.
        laidOut(list)
        // This row view is kept and used again below for the useful tap, after the web page has
        // been opened from it.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        click(row.findViewById(R.id.tv_question)!!)
        val page = next(help, WebActivity2::class.java)
        assertEquals("如何导出账单", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The page must carry the very URL that was published for the first entry, not a rebuilt
        // one.
        assertEquals("http://127.0.0.1/help/export.html", page.url)

        click(row.findViewById(R.id.tv_useful)!!)
        until { help.adapter.data[0].usefulCount == 1 }
        assertEquals(1, backend.usefulCount(0))
        assertEquals(1, help.adapter.data[0].isAgree)
    }

    @Test
    fun aboutOpensTheUpdateLogOnceMarkedReadAndCopiesTheAccountName() {
        TestSession.signIn(backend)
        val app = RuntimeEnvironment.getApplication()
        // The package's lastUpdateTime is set to a fixed value through the Robolectric shadow
        // before any screen in this test opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 1_700_000_000_000
        val main = openMineTab()
        main.tap(R.id.iv_setting)
        val settings = next(main, SettingActivity::class.java)
        settings.tap(R.id.view_about)
        val about = next(settings, AboutActivity2::class.java)
        // A fresh install has not read the update log: its badge shows until the log is opened.
        val badge = about.findViewById<View>(R.id.tv_new)!!
        assertTrue(badge.isShown)
        about.tap(R.id.tv_update_log)
        assertEquals("更新日志", next(about, WebActivity2::class.java).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The badge is the same view that was found before the tap, so this checks that opening
        // the log hid it.
        assertFalse(badge.isShown)

        // The tap at offset 5f, 5f falls inside the ll_gzh row; the toast and the clipboard's
        // first item below both confirm that the copy ran.
        tap(about.findViewById(R.id.ll_gzh)!!, 5f, 5f)
        assertEquals("复制成功，快来关注我们吧", lastToast())
        val clip = (about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("记账鸭", clip.getItemAt(0).text.toString())
    }

    /** Nothing in the program starts FeedbackActivity (Settings' feedback opens the WeChat dialog): built as its start() makes it. */
    @Test
    fun feedbackReachesTheStandInAndAnEmptyOneIsRefused() {
        TestSession.signIn(backend)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.type(R.id.et_email, "duck@example.com")
        feedback.tap(R.id.tv_submit)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_input_content), lastToast())
        assertTrue(backend.opinions().isEmpty())

        feedback.tap(R.id.tv_error)
        feedback.type(R.id.et_content, "导出的表格少了备注")
        feedback.tap(R.id.tv_submit)
        until { backend.opinions().isNotEmpty() }
        assertEquals("导出的表格少了备注", backend.opinions()[0].get("content").asString)
        assertEquals(2, backend.opinions()[0].get("opinionType").asInt)
        until { feedback.isFinishing }
        assertTrue(feedback.isFinishing)
    }
}

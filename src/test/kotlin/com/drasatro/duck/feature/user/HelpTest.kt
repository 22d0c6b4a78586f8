package com.drasatro.duck.feature.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.common.WebActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Job 37: help entries from the stand-in, and feedback sent to it. */
class HelpTest : WithBackend(signedApp = true) {
    @Test
    fun helpEntriesFromTheStandInOpenTheirPageAndCountALike() {
        TestSession.signIn(backend)
        backend.publishHelper("如何导出账单", "http://127.0.0.1/help/export.html")
        backend.publishHelper("如何设置预算", "http://127.0.0.1/help/budget.html")
        val main = launch()
        main.findViewById<View>(R.id.ll_3)!!.performClick()
        main.findViewById<View>(R.id.view_helper)!!.performClick()
        val help = next(main, UserHelperActivity::class.java)
        until { help.adapter.data.size == 2 }
        assertEquals(listOf("如何导出账单", "如何设置预算"), help.adapter.data.map { it.question })

        val list = help.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.tv_question)!!.performClick()
        val page = next(help, WebActivity2::class.java)
        assertEquals("如何导出账单", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("http://127.0.0.1/help/export.html", page.url)

        row.findViewById<View>(R.id.tv_useful)!!.performClick()
        until { help.adapter.data[0].usefulCount == 1 }
        assertEquals(1, backend.usefulCount(0))
        assertEquals(1, help.adapter.data[0].isAgree)
    }

    /** Nothing in the program starts FeedbackActivity (Settings' feedback opens the WeChat dialog): built as its start() makes it. */
    @Test
    fun feedbackReachesTheStandInAndAnEmptyOneIsRefused() {
        TestSession.signIn(backend)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.et_email)!!.setText("duck@example.com")
        feedback.findViewById<View>(R.id.tv_submit)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_input_content), lastToast())
        assertTrue(backend.opinions().isEmpty())

        feedback.findViewById<View>(R.id.tv_error)!!.performClick()
        feedback.findViewById<EditText>(R.id.et_content)!!.setText("导出的表格少了备注")
        feedback.findViewById<View>(R.id.tv_submit)!!.performClick()
        until { backend.opinions().isNotEmpty() }
        assertEquals("导出的表格少了备注", backend.opinions()[0].get("content").asString)
        assertEquals(2, backend.opinions()[0].get("opinionType").asInt)
        until { feedback.isFinishing }
        assertTrue(feedback.isFinishing)
    }
}

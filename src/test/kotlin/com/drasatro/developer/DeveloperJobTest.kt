package com.drasatro.developer

import android.content.Context
import android.os.Looper
import android.widget.ImageView
import com.drasatro.developer.widget.DeveloperFloatView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.developer.util.SPUtils
import com.drasatro.duck.App
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.curUTCTime
import com.yhao.floatwindow.FloatWindow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The developer tools. A developer who turned them on earlier (the flag stays in the panel's preferences)
 * starts the app: the start shows the floating logo; the logo opens the panel with its log, the table browser
 * over the app's tables, the field editor and the domain switch.
 */
@Config(application = App::class, qualifiers = "w360dp-h640dp-xhdpi")
class DeveloperJobTest : WithBackend() {
    @After
    fun tearDown() {
        DeveloperManager.getInstance().enable(false)
        HttpHelper.setDomain("")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app starts with the developer flag stored: the start's own DeveloperManager.init shows the logo. */
    private fun startWithDeveloperToolsOn(): View {
        ShadowSettings.setCanDrawOverlays(true)
        SPUtils.put(App.getApp(), Constants.SP_DEVELOPER_ENABLE, true)
        App.getApp().onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertTrue(FloatWindow.get("logo").isShowing)
        return windows().single { it is ImageView }
    }

    /** The views in the overlay windows (the app's WindowManager). */
    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(App.getApp().getSystemService(Context.WINDOW_SERVICE)).views

    private fun cells(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View) = cells(view).map { it.text.toString() }

    @Test
    fun thePanelBrowsesAndEditsATableAndSwitchesTheDomain() {
        val book = TestSession.signIn(backend)
        val bills = listOf(12.5, 40.0).map { amount ->
            Bill().apply {
                localId = Common.uuid()
                accountBookId = book.localId
                attribute = 1
                this.amount = amount
                createDate = curUTCTime()
            }.also { BillDBHelper.save(it) }
        }
        val logo = startWithDeveloperToolsOn()
        click(logo)
        idle()
        val panel = FloatWindow.get("panel")
        assertTrue(panel.isShowing)
        val root = windows().single { it is DeveloperFloatView }

        // The log: lines of the Sync tag show under its tab.
        DeveloperManager.getInstance().log("Sync", "同步测试行")
        idle()
        val logger = root.findViewById<RecyclerView>(R.id.rvLogger)!!
        logger.measure(0, 0); logger.layout(0, 0, 1080, 4000)
        assertTrue(texts(logger).any { it.contains("同步测试行") })

        // The table browser: the bill tab lists this user's bills.
        val titles = root.findViewById<LinearLayout>(R.id.ll_titles)!!
        (0 until titles.childCount).map { titles.getChildAt(it) as TextView }.single { it.text == "账单" }.let(::click)
        idle()
        logger.measure(0, 0); logger.layout(0, 0, 1080, 4000)
        assertEquals(2, logger.adapter!!.itemCount)
        assertTrue(texts(logger).contains("40.0"))

        // The field editor: a long press on an amount cell opens it; the new value is saved in the database.
        val cell = cells(logger).first { it.text == "40.0" }
        reachable(cell).performLongClick()
        val intent = shadowOf(App.getApp()).nextStartedActivity
        assertEquals(EditDialogActivity::class.java.name, intent.component?.className)
        val editor = Robolectric.buildActivity(EditDialogActivity::class.java, intent).setup().get()
        val et = editor.findViewById<EditText>(R.id.et)!!
        assertEquals("40.0", et.text.toString())
        et.setText("45.5")
        et.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(editor.isFinishing)
        assertEquals(45.5, BillDBHelper.queryById(bills[1].localId).amount, 0.0)

        // The domain switch: a domain typed and saved points the app's calls at another backend.
        val other = TestSession.startBackend()
        try {
            click(root.findViewById(R.id.tv_domain)!!)
            (reachable(root.findViewById<EditText>(R.id.et_html)!!) as EditText).setText(other.baseUrl())
            click(root.findViewById(R.id.btn_save)!!)
            assertEquals(other.baseUrl(), HttpHelper.getDomain())
            assertNotNull(runBlocking { HttpUser.sendCode("dev@example.com") })
            assertNotNull(other.issuedCode("dev@example.com"))
            assertNull(backend.issuedCode("dev@example.com"))
        } finally {
            other.stop()
        }
    }
}

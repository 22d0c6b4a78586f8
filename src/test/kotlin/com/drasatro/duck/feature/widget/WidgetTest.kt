package com.drasatro.duck.feature.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2ConfigActivity
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2ConfigFragment
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2Provider
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2ConfigActivity
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2Provider
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.TimeUtils
import com.haibin.verify.Verify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

/** Job 24: home-screen widgets added by the launcher (Robolectric's AppWidgetManager), set up on their config screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WidgetTest {
    private lateinit var backend: BackendStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    private val host: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    /** A user with one book, today's expense of 12.5 and 7.5 and an income of 3000. */
    private fun userWithBills(): Book {
        val book = TestSession.signIn(backend)
        listOf(1 to 12.5, 1 to 7.5, 2 to 3000.0).forEach { (attr, value) ->
            BillDBHelper.save(Bill().apply {
                localId = UUID.randomUUID().toString()
                accountBookId = book.localId
                amount = value
                attribute = attr
                createDate = TimeUtils.getCurrentTime()
            })
        }
        ShadowLooper.idleMainLooper()
        return book
    }

    private fun text(widgetId: Int, id: Int) = host.getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()

    /** Taps a view of the widget as the launcher does and returns the screen its PendingIntent starts. */
    private fun tap(widgetId: Int, id: Int): Intent {
        host.getViewFor(widgetId).findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedActivity
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun tapFirst(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, 1280)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aMiuiWidgetAsksForABookThenShowsTodaysFigures() {
        val book = userWithBills()
        val id = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        ShadowLooper.idleMainLooper()
        assertEquals("点击卡片选择账本", text(id, R.id.tv_title))

        val configIntent = tap(id, R.id.ll_normal_mode)
        assertEquals(Miui2x2ConfigActivity::class.java.name, configIntent.component?.className)
        assertEquals(id, configIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        val config = open(Miui2x2ConfigActivity::class.java, configIntent)
        tapFirst(config.findViewById(R.id.rv_book)!!)
        config.findViewById<View>(R.id.iv_complete)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(book.localId, WidgetDBHelper.query(id)!!.bookId)
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById<View>(R.id.ll_setting_panel)!!.visibility)
        assertEquals("20", text(id, R.id.tv_i_title_amount))
        assertEquals("3000", text(id, R.id.tv_e_title_amount))
        assertEquals(MainActivity::class.java.name, tap(id, R.id.ll_normal_mode).component?.className)
    }

    @Test
    fun aBasicWidgetIsForMembersAndItsConfigScreenSavesTheChoice() {
        val book = userWithBills()
        val free = host.createWidget(Basic2x2Provider::class.java, R.layout.app_widget_2x2)
        // The launcher opens the screen named in android:configure with the new widget's id.
        val freeConfig = open(Basic2x2ConfigActivity::class.java,
            Intent(app, Basic2x2ConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, free))
        assertTrue(freeConfig.supportFragmentManager.fragments.single() is WidgetIntroFragment)

        // A paying member (set by the test alone).
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        val id = host.createWidget(Basic2x2Provider::class.java, R.layout.app_widget_2x2)
        val config = open(Basic2x2ConfigActivity::class.java,
            Intent(app, Basic2x2ConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        val fragment = config.supportFragmentManager.fragments.single() as Basic2x2ConfigFragment
        tapFirst(fragment.rvBook)
        config.findViewById<View>(R.id.tvConfirm)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        val bean = WidgetDBHelper.query(id)!!
        assertEquals(book.localId, bean.bookId)
        assertEquals("1#今日支出,5#月收入", bean.data)
        assertEquals("20", text(id, R.id.tv_entry_1_value))
        assertEquals("3000", text(id, R.id.tv_entry_2_value))
        assertEquals(MainActivity::class.java.name, tap(id, R.id.iv_bg).component?.className)
    }

    @Test
    fun removingAWidgetDropsItsSettingsAndASignedOutUserIsAskedToLogIn() {
        userWithBills()
        val kept = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        val removed = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        // The launcher's broadcast when a widget is taken off the home screen.
        host.getAppWidgetProviderFor(removed).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed))
        assertEquals(null, WidgetDBHelper.query(removed))

        TestSession.signOut()
        host.getAppWidgetProviderFor(kept).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(kept)))
        assertEquals("登录以使用此小部件", text(kept, R.id.tv_title))
    }
}

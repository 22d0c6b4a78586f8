/*
 * Drives the home-screen widgets through Robolectric's shadow AppWidgetManager, which creates
 * widgets, returns their current views and hands out the providers that receive launcher
 * broadcasts. userWithBills writes today's bills straight to the database: an expense total of 20
 * and an income of 3000. Each widget is expected to show these figures once a book is chosen on
 * its config screen. A config screen is opened either from the intent a widget tap fires, or as a
 * launcher does, with the new widget's id in EXTRA_APPWIDGET_ID (add). Results are read back from
 * WidgetDBHelper and from the views host returns.
 */
package com.drasatro.duck.feature.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.tapWidget
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.bill.BillTestKit.becomeMember
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2ConfigActivity
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2ConfigFragment
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2Provider
import com.drasatro.duck.feature.widget.basic._4x1.Basic4x1ConfigActivity
import com.drasatro.duck.feature.widget.basic._4x1.Basic4x1Provider
import com.drasatro.duck.feature.widget.basic._4x2.Basic4x2ConfigActivity
import com.drasatro.duck.feature.widget.basic._4x2.Basic4x2Provider
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4ConfigActivity
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4DialogActivity
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4Provider
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4Service
import com.drasatro.duck.feature.widget.basic.chart.BasicChartConfigActivity
import com.drasatro.duck.feature.widget.basic.chart.BasicChartProvider
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2ConfigActivity
import com.drasatro.duck.feature.widget.miui._2x2.Miui2x2Provider
import com.drasatro.duck.feature.widget.miui._4x2.Miui4x2ConfigActivity
import com.drasatro.duck.feature.widget.miui._4x2.Miui4x2Provider
import com.drasatro.duck.feature.widget.miui.fast.MiuiFastConfigActivity
import com.drasatro.duck.feature.widget.miui.fast.MiuiFastProvider
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TimeUtils
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLooper

/** Home-screen widgets added by the launcher (Robolectric's AppWidgetManager), set up on their config screens. */
class WidgetTest : WithBackend() {
    /**
     * Read each time it is used, so it always refers to the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the platform manager: it creates widgets, returns their views and returns
     * their providers.
     */
    private val host: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(app))

    /** A user with one book, today's expense of 12.5 and 7.5 and an income of 3000. */
    private fun userWithBills(): Book {
        // signIn returns the user's book; every bill below is attached to it.
        val book = TestSession.signIn(backend)
        // Pairs of attribute and amount. Going by the doc comment, attribute 1 is an expense and 2
        // is income, so the expense total is 12.5 + 7.5 = 20.
        listOf(1 to 12.5, 1 to 7.5, 2 to 3000.0).forEach { (attr, value) ->
            BillDBHelper.save(Bill().apply {
                localId = UUID.randomUUID().toString()
                accountBookId = book.localId
                amount = value
                attribute = attr
                // Dated now, so each bill falls in today's and this month's figures.
                createDate = TimeUtils.getCurrentTime()
            })
        }
        ShadowLooper.idleMainLooper()
        return book
    }

    /** [userWithBills] who has paid (set by the test alone) before adding a basic widget. */
    private fun memberWithBills() {
        userWithBills()
        becomeMember()
        ShadowLooper.idleMainLooper()
    }

    /**
     * getViewFor returns the view built from the widget's latest RemoteViews, so this reads what
     * the widget shows right now.
     */
    private fun text(widgetId: Int, id: Int) = host.getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()

    /**
     * Unlike add, this takes a ready intent, such as one fired by tapWidget.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    /** Taps the list's first row once the list, filled off the main thread, has laid it out. */
    private fun tapFirst(list: RecyclerView) {
        // laidOut forces a layout pass on each try; without it the first row has no view holder
        // even after the adapter is filled.
        JobKit.until("the list's first row") { JobKit.laidOut(list); list.findViewHolderForAdapterPosition(0) != null }
        click(list.findViewHolderForAdapterPosition(0)!!.itemView)
    }

    @Test
    fun aMiuiWidgetAsksForABookThenShowsTodaysFigures() {
        val book = userWithBills()
        val id = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        ShadowLooper.idleMainLooper()
        // Before a book is chosen, the widget's title asks the user to tap the card and choose
        // one.
        assertEquals("点击卡片选择账本", text(id, R.id.tv_title))

        // tapWidget returns the intent the view's click would send. Here it names the config
        // screen and carries the widget id.
        val configIntent = tapWidget(id, R.id.ll_normal_mode)
        assertEquals(Miui2x2ConfigActivity::class.java.name, configIntent.component?.className)
        assertEquals(id, configIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        val config = open(Miui2x2ConfigActivity::class.java, configIntent)
        tapFirst(config.findViewById(R.id.rv_book)!!)
        config.tap(R.id.iv_complete)

        // Tapping the first row chooses the only book, so the saved row points at it.
        assertEquals(book.localId, WidgetDBHelper.query(id)!!.bookId)
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById<View>(R.id.ll_setting_panel)!!.visibility)
        // 12.5 + 7.5 = 20 under this id and the income 3000 under the next; whole amounts are
        // shown without decimals.
        assertEquals("20", text(id, R.id.tv_i_title_amount))
        assertEquals("3000", text(id, R.id.tv_e_title_amount))
        // Once a book is chosen, the same area opens the main screen instead of the config screen.
        assertEquals(MainActivity::class.java.name, tapWidget(id, R.id.ll_normal_mode).component?.className)
    }

    @Test
    fun aBasicWidgetIsForMembersAndItsConfigScreenSavesTheChoice() {
        val book = userWithBills()
        val free = host.createWidget(Basic2x2Provider::class.java, R.layout.app_widget_2x2)
        // The launcher opens the screen named in android:configure with the new widget's id.
        val freeConfig = open(Basic2x2ConfigActivity::class.java,
            Intent(app, Basic2x2ConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, free))
        // A free user's config screen holds only the intro fragment, so no book can be chosen.
        assertTrue(freeConfig.supportFragmentManager.fragments.single() is WidgetIntroFragment)

        // A paying member (set by the test alone).
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        val id = host.createWidget(Basic2x2Provider::class.java, R.layout.app_widget_2x2)
        val config = open(Basic2x2ConfigActivity::class.java,
            Intent(app, Basic2x2ConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        val fragment = config.supportFragmentManager.fragments.single() as Basic2x2ConfigFragment
        tapFirst(fragment.rvBook)
        config.tap(R.id.tvConfirm)

        // RESULT_OK tells the launcher that the widget was configured.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        val bean = WidgetDBHelper.query(id)!!
        assertEquals(book.localId, bean.bookId)
        // The entries are kept as code#label pairs joined by commas. The first pair's value is
        // today's expense of 20 and the second's is the income of 3000.
        assertEquals("1#今日支出,5#月收入", bean.data)
        assertEquals("20", text(id, R.id.tv_entry_1_value))
        assertEquals("3000", text(id, R.id.tv_entry_2_value))
        assertEquals(MainActivity::class.java.name, tapWidget(id, R.id.iv_bg).component?.className)
    }

    @Test
    fun removingAWidgetDropsItsSettingsAndASignedOutUserIsAskedToLogIn() {
        userWithBills()
        val kept = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        val removed = host.createWidget(Miui2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        // The launcher's broadcast when a widget is taken off the home screen.
        host.getAppWidgetProviderFor(removed).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed))
        // The delete broadcast removes only that widget's row; kept still has its own.
        assertEquals(null, WidgetDBHelper.query(removed))

        // After sign-out, an update broadcast redraws kept with a prompt to log in.
        TestSession.signOut()
        host.getAppWidgetProviderFor(kept).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(kept)))
        assertEquals("登录以使用此小部件", text(kept, R.id.tv_title))
    }

    /** The launcher adds a widget and opens the screen its android:configure names, with the new widget's id. */
    private fun <T : Activity> add(provider: Class<out AppWidgetProvider>, layout: Int, config: Class<T>): Pair<Int, T> {
        // Runs createWidget and the posted work before the config screen opens, as a launcher
        // would.
        val id = host.createWidget(provider, layout)
        ShadowLooper.idleMainLooper()
        return id to open(config, Intent(app, config).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
    }

    /** The launcher's periodic update broadcast. */
    private fun hostUpdate(id: Int) {
        // Calls the provider's onReceive directly with the update action and this single id.
        host.getAppWidgetProviderFor(id).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun basic4x1And4x2ShowTheChosenBooksFigures() {
        memberWithBills()
        val (strip, stripConfig) = add(Basic4x1Provider::class.java, R.layout.app_widget_4x1, Basic4x1ConfigActivity::class.java)
        tapFirst(stripConfig.findViewById(R.id.rv_book)!!)
        stripConfig.tap(R.id.btn_save)
        assertEquals(Activity.RESULT_OK, shadowOf(stripConfig).resultCode)
        // Expense 20, income 3000 and the balance 3000 − 20 = 2980.
        assertEquals(listOf("20", "3000", "2980"), listOf(R.id.tv_value_1, R.id.tv_value_2, R.id.tv_value_3).map { text(strip, it) })
        // The duck icon's intent carries this widget's id.
        assertEquals(strip, tapWidget(strip, R.id.iv_duck).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(BillEditActivity2::class.java.name, tapWidget(strip, R.id.layout_data).component?.className)

        // The 4x2 saves a new widget's choice and draws it at once, by this widget's own view, then again at the
        // launcher's next update.
        val (wallet, walletConfig) = add(Basic4x2Provider::class.java, R.layout.app_widget_wallet, Basic4x2ConfigActivity::class.java)
        // Before a book is saved, the 4x2 shows its log-in panel.
        assertEquals(View.VISIBLE, host.getViewFor(wallet).findViewById<View>(R.id.ll_to_login)!!.visibility)
        tapFirst(walletConfig.findViewById(R.id.rv_book)!!)
        walletConfig.tap(R.id.tv_confirm)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("20", "3000", "2980"), listOf(R.id.tv_value_1, R.id.tv_value_2, R.id.tv_value_3).map { text(wallet, it) })
        hostUpdate(wallet)
        // Only after the launcher's update is the log-in panel hidden.
        assertEquals(View.GONE, host.getViewFor(wallet).findViewById<View>(R.id.ll_to_login)!!.visibility)
        assertEquals(listOf("20", "3000", "2980"), listOf(R.id.tv_value_1, R.id.tv_value_2, R.id.tv_value_3).map { text(wallet, it) })
        assertEquals(Basic4x2ConfigActivity::class.java.name, tapWidget(wallet, R.id.iv_click_duck_head).component?.className)
    }

    @Test
    fun basic4x4ListsTheMonthsDaysAndItsFilterShowsTheirFigures() {
        memberWithBills()
        val (id, config) = add(Basic4x4Provider::class.java, R.layout.app_widget_4x4, Basic4x4ConfigActivity::class.java)
        tapFirst(config.findViewById(R.id.rv_book)!!)
        config.tap(R.id.iv_complete)
        // With a book chosen, the error layer is hidden.
        assertEquals(View.GONE, host.getViewFor(id).findViewById<View>(R.id.rl_error)!!.visibility)

        // The filter button opens the dialog screen; income and expense are ticked and the dialog closed.
        val filter = tapWidget(id, R.id.btn_right)
        val dialog = open(Basic4x4DialogActivity::class.java, filter)
        dialog.tap(R.id.iv_ie)
        dialog.tap(R.id.tv_close)
        // Ticking income and expense saves the filter as a #1 suffix on the data string.
        assertTrue(WidgetDBHelper.query(id)!!.data.endsWith("#1"))

        // The grid's items, as the launcher gets them from the widget's RemoteViewsService.
        val factory = Robolectric.setupService(Basic4x4Service::class.java).onGetViewFactory(
            Intent(app, Basic4x4Service::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("widgetId", id))
        // Loads the items; count and getViewAt depend on it.
        factory.onDataSetChanged()
        // apply inflates each RemoteViews. single fails unless exactly one day carries the today
        // label.
        val today = (0 until factory.count).map { factory.getViewAt(it).apply(app, null) }
            .single { it.findViewById<TextView>(R.id.tv_day)!!.text == "今" }
        // The expense is shown with a minus sign and the income with a plus sign.
        assertEquals("-20", today.findViewById<TextView>(R.id.tv_ie_e)!!.text.toString())
        assertEquals("+3000", today.findViewById<TextView>(R.id.tv_ie_i)!!.text.toString())
        assertEquals(BillEditActivity2::class.java.name, tapWidget(id, R.id.btn_add).component?.className)
    }

    @Test
    fun basicChartDrawsTheChosenCyclesExpense() {
        memberWithBills()
        val (id, config) = add(BasicChartProvider::class.java, R.layout.app_widget_chart_bar, BasicChartConfigActivity::class.java)
        tapFirst(config.findViewById(R.id.rv_book)!!)
        config.tap(R.id.view_show_content)
        // Chooses the current month as the chart's cycle.
        click(rowWithText(config, "本月"))
        config.tap(R.id.btn_ok)

        // The chosen cycle is saved as "1", and the title reads this month's expense.
        assertEquals("1", WidgetDBHelper.query(id)!!.data)
        assertEquals("本月支出", text(id, R.id.date))
        assertEquals("20", text(id, R.id.tv_count))
        // The chart is drawn into the image view, so a drawable must be set.
        assertTrue(host.getViewFor(id).findViewById<ImageView>(R.id.iv_chart)!!.drawable != null)
        assertEquals(BasicChartConfigActivity::class.java.name, tapWidget(id, R.id.iv_duck).component?.className)
    }

    @Test
    fun aNewChartWidgetGetsDefaultSettingsAtTheAppsRefresh() {
        memberWithBills()
        val id = host.createWidget(BasicChartProvider::class.java, R.layout.app_widget_chart_bar)
        // After refreshAll, a widget that never went through a config screen has a saved row with
        // the type the test expects, and shows today's expense.
        WidgetManager.refreshAll(2)
        ShadowLooper.idleMainLooper()
        assertEquals(8, WidgetDBHelper.query(id)?.widgetType)
        assertEquals("20", text(id, R.id.tv_count))
    }

    @Test
    fun miui4x2AsksForABookThenShowsTheChosenPeriod() {
        userWithBills()
        val id = host.createWidget(Miui4x2Provider::class.java, R.layout.app_widget_miui_4x2)
        ShadowLooper.idleMainLooper()
        assertEquals("点击卡片选择账本", text(id, R.id.tv_error))
        val config = open(Miui4x2ConfigActivity::class.java, tapWidget(id, R.id.ll_root2))
        tapFirst(config.findViewById(R.id.rv_book)!!)
        // Chooses a period, after which the widget lists the balance, income and expense (2980,
        // 3000, 20).
        config.tap(R.id.ll_3)
        config.tap(R.id.iv_complete)

        assertEquals(listOf("2980", "3000", "20"), listOf(R.id.tv_amount1, R.id.tv_amount2, R.id.tv_amount3).map { text(id, it) })
        assertEquals(View.GONE, host.getViewFor(id).findViewById<View>(R.id.rl_empty)!!.visibility)
        assertEquals(BillEditActivity2::class.java.name, tapWidget(id, R.id.iv_add).component?.className)
    }

    @Test
    fun miuiFastKeepsTwoToFourShortcuts() {
        userWithBills()
        val id = host.createWidget(MiuiFastProvider::class.java, R.layout.app_widget_miui_fast)
        ShadowLooper.idleMainLooper()
        assertEquals("点击卡片设置菜单", text(id, R.id.tv_error))
        val config = open(MiuiFastConfigActivity::class.java, tapWidget(id, R.id.ll_root))
        // Four shortcuts are already selected, so a fifth is refused with the limit toast.
        config.tap(R.id.ll_item_5)
        assertEquals("最多选择4个", lastToast())
        // Deselecting item 3 makes room, so item 5 is then accepted and four remain.
        config.tap(R.id.ll_item_3)
        config.tap(R.id.ll_item_5)
        config.tap(R.id.iv_complete)

        assertEquals("bill,chart,capital,budget", WidgetDBHelper.query(id)!!.data)
        assertEquals(listOf("记账", "统计", "资产", "预算"), listOf(R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4).map { text(id, it) })
        assertEquals(View.GONE, host.getViewFor(id).findViewById<View>(R.id.rl_empty)!!.visibility)
        // The fourth shortcut opens the main screen with its type, "budget", as an extra.
        val shortcut = tapWidget(id, R.id.iv_content4)
        assertEquals(MainActivity::class.java.name, shortcut.component?.className)
        assertEquals("budget", shortcut.getStringExtra("type"))
    }
}

/*
 * Tests the legacy home-screen widgets. Each test places a widget through Robolectric's
 * AppWidgetManager shadow and first checks how it looks before it is set up. It then drives the
 * provider's config screen the way the launcher opens it, and reads the figures back from the
 * views the host inflated. The `app` and `host` getters are shared by every helper. Intents fired
 * by widget views (`tapWidget`) are opened as real activities, so a screen reached from the widget
 * edits the same widget id. A non-member gets only `WidgetIntroFragment`, so `becomeMember` must
 * come before the settings are reachable.
 */
package com.drasatro.duck.feature.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reload
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.tapWidget
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.feature.appwidget.config._2x2.AppWidget2x2ConfigActivity
import com.drasatro.duck.feature.appwidget.config._2x2.AppWidget2x2Provider
import com.drasatro.duck.feature.appwidget.config._2x2.Setting2x2Fragment
import com.drasatro.duck.feature.appwidget.config._4x1.AppWidget4x1ConfigActivity
import com.drasatro.duck.feature.appwidget.config._4x1.AppWidget4x1Provider
import com.drasatro.duck.feature.appwidget.config.miui.MIUIWidget2x2ConfigActivity
import com.drasatro.duck.feature.appwidget.config.miui.MIUIWidget2x2Provider
import com.drasatro.duck.feature.appwidget.config.wallet.AppWidgetWalletConfigActivity
import com.drasatro.duck.feature.appwidget.config.wallet.WalletWidgetProvider
import com.drasatro.duck.feature.bill.BillTestKit.becomeMember
import com.drasatro.duck.feature.bill.BillTestKit.bill
import com.drasatro.duck.feature.bill.BillTestKit.openCapital
import com.drasatro.duck.feature.bill.BillTestKit.signInWithCategories
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.WidgetDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowLooper

/** The legacy widget set: widgets the launcher adds (Robolectric's AppWidgetManager), set up on their screens. */
class AppWidgetTest : WithBackend() {
    /**
     * A getter, so each access fetches the current test's application rather than one cached from
     * an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-resolved on each access, so the shadow always belongs to the `AppWidgetManager` of the
     * running test's application.
     */
    private val host: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Today's expenses 12.5 and 7.5, an income of 3000. */
    private fun userWithBills(): Book = signInWithCategories(backend).also {
        // These bills give today's expenses of 20 (12.5 + 7.5) and a month income of 3000. The
        // widgets below show these as "20" and "3000", and the wallet's monthly balance as 2980
        // (3000 − 20).
        bill(it, 12.5, "餐饮"); bill(it, 7.5, "交通"); bill(it, 3000.0, "工资")
    }

    /**
     * `getViewFor` is the host's inflated widget view. The `!!` fails the test if the widget's
     * current layout lacks that view id.
     */
    private fun view(id: Int, viewId: Int): View = host.getViewFor(id).findViewById(viewId)!!
    private fun text(id: Int, viewId: Int) = (view(id, viewId) as TextView).text.toString()

    /** The launcher's periodic update of every widget of the provider. */
    private fun hostUpdates(id: Int) {
        // Plays the launcher's update broadcast by calling the provider's `onReceive` directly,
        // with only this widget id in `EXTRA_APPWIDGET_IDS`. The redraw has therefore happened by
        // the time this returns.
        host.getAppWidgetProviderFor(id).onReceive(app,
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /** The config screen as the launcher opens it (android:configure) for a new widget. */
    private fun <T : Activity> configure(cls: Class<T>, id: Int) = open(cls, Intent(app, cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))

    /**
     * `setup` runs the activity through create, start and resume. The idle afterwards lets posted
     * work, such as filling lists, finish before the test reads views.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /**
     * Taps by view id and then idles the main looper, so work posted by the click handler has run
     * before the next assertion.
     */
    private fun click(activity: Activity, viewId: Int) {
        activity.tap(viewId)
        idle()
    }

    private fun tapRow(activity: Activity, text: String) {
        // `rowWithText` finds the list row showing that text. Here it is the book name in the
        // config screen's book list.
        click(rowWithText(activity, text))
        idle()
    }

    /** A row of the content dialog's list. */
    private fun tapContent(activity: Activity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_content)!!
        // `single` fails the test if no row, or more than one, shows the text.
        click((0 until list.childCount).map { list.getChildAt(it) }.single { text in texts(it) })
        idle()
    }

    /** The second swatch of a colour list (the first is the default yellow). */
    private fun pickColour(activity: Activity, listId: Int): String {
        val list = activity.findViewById<RecyclerView>(listId)!!
        click(list.findViewHolderForAdapterPosition(1)!!.itemView)
        idle()
        // Position 1 of the swatch list is expected to match index 1 of `app_widget_colors`.
        // Callers compare this `#`-prefixed string with the stored colour and with the drawn text
        // colour.
        return activity.resources.getStringArray(R.array.app_widget_colors)[1]
    }

    @Test
    fun a2x2WidgetIsForMembersAndShowsTheFiguresOfTheBookChosen() {
        val book = userWithBills()
        // The widget is placed before any config record exists, so the next line checks the
        // unconfigured error view.
        val id = host.createWidget(AppWidget2x2Provider::class.java, R.layout.app_widget_2x2)
        assertEquals(View.VISIBLE, view(id, R.id.tv_error_1).visibility)
        val free = configure(AppWidget2x2ConfigActivity::class.java, id)
        // Without membership the config screen holds nothing but the intro fragment.
        assertTrue(free.supportFragmentManager.fragments.single() is WidgetIntroFragment)

        becomeMember()
        val config = configure(AppWidget2x2ConfigActivity::class.java, id)
        assertTrue(config.supportFragmentManager.fragments.single() is Setting2x2Fragment)
        tapRow(config, book.name)
        click(config, R.id.tv_save)
        // Saving reports `RESULT_OK` to the launcher and stores the chosen book under the widget
        // id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(book.localId, WidgetDBHelper.query(id)!!.bookId)

        hostUpdates(id)
        // The ids are read out of order: `tv_1` and `tv_3` hold today's expense label and value,
        // `tv_2` and `tv_4` the month income label and value.
        assertEquals(listOf("今日支出", "20", "月收入", "3000"),
            listOf(text(id, R.id.tv_1), text(id, R.id.tv_3), text(id, R.id.tv_2), text(id, R.id.tv_4)))
        assertEquals(BillEditActivity2::class.java.name, tapWidget(id, R.id.ll_content).component?.className)
        assertEquals(MainActivity::class.java.name, tapWidget(id, R.id.iv_add).component?.className)
        val again = tapWidget(id, R.id.iv_duck)
        assertEquals(AppWidget2x2ConfigActivity::class.java.name, again.component?.className)
        // The duck's intent carries the same widget id, so the reopened screen edits this widget's
        // record rather than making a new one.
        assertEquals(id, again.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        // The duck opens the screen again; a new text colour is saved and the placed widget redrawn with it.
        val edit = open(AppWidget2x2ConfigActivity::class.java, again)
        click(edit.findViewById<RecyclerView>(R.id.rv_text_color)!!.findViewHolderForAdapterPosition(2)!!.itemView)
        idle()
        click(edit, R.id.tv_save)
        // No `hostUpdates` call comes after this save, so the save itself redraws the placed
        // widget with the new text colour.
        assertEquals(Color.parseColor("#333333"), (view(id, R.id.tv_3) as TextView).currentTextColor)
    }

    @Test
    fun a4x1WidgetShowsTheBudgetLeftAndFollowsItsScreen() {
        val book = userWithBills()
        becomeMember()
        // A monthly budget of 500, the budget switch on.
        BudgetDataHelper.saveBudget(book.localId, BudgetBean().apply {
            c = BudgetBean.Cycle().apply { t = 1; f = 1 }
            ar = mutableListOf(BudgetBean.AmountRecord(0, 500.0))
        })
        // The budget only takes part once the user's `isOpenBudget` flag is 1. `reload` then
        // refreshes the app's loaded data with it.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { isOpenBudget = 1 })
        reload()
        val id = host.createWidget(AppWidget4x1Provider::class.java, R.layout.app_widget_4x1)
        // Before configuration the 4x1 widget shows its mask view.
        assertEquals(View.VISIBLE, view(id, R.id.iv_mask).visibility)
        val config = configure(AppWidget4x1ConfigActivity::class.java, id)
        tapRow(config, book.name)
        click(config, R.id.tv_select_content)
        tapContent(config, "月结余")
        click(config, R.id.tv_key_budget)
        tapContent(config, "剩余预算")
        click(config, R.id.tv_save)
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        hostUpdates(id)
        // The remaining budget is the monthly 500 minus today's expenses of 20, which gives 480.
        assertEquals(listOf("今日支出", "20", "月收入", "3000", "剩余预算", "480"),
            listOf(R.id.tv_key_1, R.id.tv_value_1, R.id.tv_key_2, R.id.tv_value_2, R.id.tv_key_3, R.id.tv_value_3).map { text(id, it) })

        // The duck opens the screen again; a new text colour is saved and the widget redrawn with it.
        val edit = open(AppWidget4x1ConfigActivity::class.java, tapWidget(id, R.id.iv_duck))
        val colour = pickColour(edit, R.id.rv_text_color)
        click(edit, R.id.tv_save)
        // The colour is stored without its leading `#`, so `substring(1)` strips it from the
        // picked swatch string.
        assertEquals(colour.substring(1), WidgetDBHelper.query(id)!!.textColor)
        assertEquals(Color.parseColor(colour), (view(id, R.id.tv_value_1) as TextView).currentTextColor)
    }

    @Test
    fun aMiuiWidgetShowsTheFirstBookAtOnceAndItsScreenIsForMembers() {
        userWithBills()
        // The MIUI widget has no config step before showing figures. The user's book is drawn as
        // soon as the widget is created.
        val id = host.createWidget(MIUIWidget2x2Provider::class.java, R.layout.app_widget_miui_2x2)
        assertEquals(listOf("今日支出", "20", "月收入", "3000"),
            listOf(R.id.id_t01_k, R.id.id_t01_v, R.id.id_t02_k, R.id.id_t02_v).map { text(id, it) })
        assertEquals(BillEditActivity2::class.java.name, tapWidget(id, R.id.id_add).component?.className)
        assertEquals(MainActivity::class.java.name, tapWidget(id, R.id.id_bg).component?.className)
        val configIntent = tapWidget(id, R.id.iv_duck)
        // The same config intent is opened again after `becomeMember`, and that time it reaches
        // the colour settings instead of the intro.
        assertTrue(open(MIUIWidget2x2ConfigActivity::class.java, configIntent).supportFragmentManager.fragments.single() is WidgetIntroFragment)

        becomeMember()
        val config = open(MIUIWidget2x2ConfigActivity::class.java, configIntent)
        val colour = pickColour(config, R.id.rv_text_color)
        click(config, R.id.tv_save)
        assertEquals(Color.parseColor(colour), (view(id, R.id.id_t01_v) as TextView).currentTextColor)
    }

    @Test
    fun aWalletWidgetShowsTheCapitalChosenAndKeepsAtMostThreeFigures() {
        val book = userWithBills()
        openCapital(book, "现金", "银行卡")
        becomeMember()
        val id = host.createWidget(WalletWidgetProvider::class.java, R.layout.app_widget_wallet)
        assertEquals(View.VISIBLE, view(id, R.id.iv_click_make_money).visibility)
        val config = configure(AppWidgetWalletConfigActivity::class.java, id)
        tapRow(config, book.name)
        click(config, R.id.tv_more)
        click(config, R.id.tv_key_account)
        tapContent(config, "净资产")
        // With three figures already chosen, adding a fourth is refused with this toast.
        assertEquals("内容最多显示3个哦", lastToast())
        click(config, R.id.tv_key_collect)
        // The saved data below no longer lists 月收入. Tapping it here frees a slot, and after that
        // 净资产 is accepted.
        tapContent(config, "月收入")
        click(config, R.id.tv_key_account)
        tapContent(config, "净资产")
        click(config, R.id.tv_create_widget)
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        // The choices are stored as comma-separated `number#label` entries, one per slot, in
        // display order.
        assertEquals("1#今日支出,6#月结余,10#净资产", WidgetDBHelper.query(id)!!.data)

        hostUpdates(id)
        // After the update, the prompt view shown on an unconfigured wallet widget is gone.
        assertEquals(View.GONE, view(id, R.id.iv_click_make_money).visibility)
        // The monthly balance is 3000 − 20 = 2980.
        assertEquals(listOf("今日支出", "20", "月结余", "2980", "净资产", "200"),
            listOf(R.id.tv_key_1, R.id.tv_value_1, R.id.tv_key_2, R.id.tv_value_2, R.id.tv_key_3, R.id.tv_value_3).map { text(id, it) })
        assertEquals(AppWidgetWalletConfigActivity::class.java.name, tapWidget(id, R.id.iv_click_duck_head).component?.className)
        assertEquals(MainActivity::class.java.name, tapWidget(id, R.id.iv_click_main).component?.className)
    }
}

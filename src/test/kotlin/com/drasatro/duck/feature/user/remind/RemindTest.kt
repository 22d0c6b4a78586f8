package com.drasatro.duck.feature.user.remind

import android.Manifest
import android.app.Activity
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.dialogView
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.module.calendar.CalendarManager
import com.drasatro.duck.stub.calendar.CalendarStandIn
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Reminders become events of the system calendar (its stand-in provider here). */
class RemindTest : WithBackend() {
    @Before
    fun setUp() {
        Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        TestSession.signIn(backend)
    }

    /** Lets the main looper and the app's background work (data reloads) run. */
    private fun idle() {
        repeat(8) { ShadowLooper.idleMainLooper(); Thread.sleep(40) }
    }

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = next(from, cls).also { idle() }

    private fun click(view: View?) {
        JobKit.click(view!!)
        idle()
    }

    private fun rows(activity: Activity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.recycler_view)!!.also { laidOut(it) }

    /** The row holding [text], once the list (reloaded off the main thread) shows it. */
    private fun row(activity: Activity, text: String): View {
        var row: View? = null
        JobKit.until("a row with $text") {
            val list = rows(activity)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { allTexts(it).any { t -> t.contains(text) } }
            row != null
        }
        return row!!
    }

    /** Mine tab -> 记账提醒: the first time the app asks to use the calendar, then opens the reminders. */
    private fun openReminders(): RemindActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        click(main.findViewById(R.id.ll_3)!!)
        click(main.findViewById(R.id.view_bill_remind)!!)
        click(dialogView(main, R.id.tv_ok))
        return follow(main, RemindActivity::class.java)
    }

    private fun savedReminds(): List<Remind> =
        Gson().fromJson(MMKVUtil.get("remind_list_json_cache".appendGuid(), "[]"), Array<Remind>::class.java).toList()

    @Test
    fun dailyRemindersBecomeCalendarEventsAndLeaveWithThem() {
        var list = openReminders()

        // Two reminders: the first at the picker's time, the second with its own words.
        click(row(list, "添加提醒").findViewById(R.id.panel))
        var edit = follow(list, RemindEditActivity::class.java)
        click(edit.findViewById(R.id.tv_save)!!)
        click(row(list, "添加提醒").findViewById(R.id.panel))
        edit = follow(list, RemindEditActivity::class.java)
        edit.type(R.id.et_slogan, "记得记午饭")
        click(edit.findViewById(R.id.tv_save)!!)

        // A reminder with no words: the editor says so and saves nothing.
        click(row(list, "添加提醒").findViewById(R.id.panel))
        edit = follow(list, RemindEditActivity::class.java)
        edit.type(R.id.et_slogan, " ")
        click(edit.findViewById(R.id.tv_save)!!)
        assertEquals("请输入提醒内容", lastToast())

        // The default reminder (closed) and the two saved ones; each saved one is an event repeating daily.
        assertEquals(3, savedReminds().size)
        val lunch = savedReminds().single { it.slogan == "记得记午饭" }
        val event = CalendarManager.query(lunch.localId)!!.single()
        assertEquals("记账鸭|记得记午饭", event.title)
        assertEquals("FREQ=DAILY;INTERVAL=1", event.rRule)
        assertEquals(2, CalendarManager.queryByCurUser().size)

        // Deleting a reminder deletes its event.
        list = Robolectric.buildActivity(RemindActivity::class.java).setup().get().also { idle() }
        click(row(list, "记得记午饭").findViewById(R.id.panel))
        edit = follow(list, RemindEditActivity::class.java)
        click(edit.findViewById(R.id.tv_delete)!!)
        assertTrue(CalendarManager.query(lunch.localId)!!.isEmpty())
        assertEquals(1, CalendarManager.queryByCurUser().size)
        assertEquals(2, savedReminds().size)
    }

    @Test
    fun aRepaymentReminderOfACreditCardBecomesAMonthlyEvent() {
        // A credit card repaid on the 15th, bound to the book (as its editor saves it).
        val card = CapitalAccount().apply {
            localId = Common.uuid()
            name = "招行信用卡"
            type = 2
            iconId = 1
            isInAll = 1
            remarks = ""
            creditJson = "{\"billingDay\":\"5\",\"isIssue\":\"0\",\"repaymentDay\":\"15\",\"quota\":\"5000\"}"
        }
        runBlocking {
            CapitalBindBookDBHelper2.reBind(card, listOf(StaticDataManager.getInstance().book!!))
            CapitalDBHelper.save(true, card, 0.0)
        }
        idle()
        val list = openReminders()
        click(rows(list).findViewById(R.id.tv_by_price))
        click(row(list, "招行信用卡").findViewById(R.id.panel))
        val edit = follow(list, RemindAdvEditActivity::class.java)
        assertEquals("[招行信用卡]记得还款，别逾期鸭", edit.findViewById<EditText>(R.id.et_slogan)!!.text.toString())
        click(edit.findViewById(R.id.tv_save)!!)

        val event = CalendarManager.query(card.localId)!!.single()
        assertEquals("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=15", event.rRule)
        JobKit.until("the reminder on the card's row") { allTexts(row(list, "招行信用卡")).any { it.contains("记得还款") } }

        // Deleting the reminder deletes the event.
        click(row(list, "招行信用卡").findViewById(R.id.panel))
        click(follow(list, RemindAdvEditActivity::class.java).findViewById(R.id.tv_delete)!!)
        assertTrue(CalendarManager.query(card.localId)!!.isEmpty())
    }

    @Test
    fun theRepaymentTabComesBackOnceAnAccountHasARepaymentDay() {
        // No account is repaid yet: the reminders show without their tabs.
        val list = openReminders()
        JobKit.until("the list without tabs") { rows(list).findViewById<View>(R.id.tv_by_price) == null }
        val card = CapitalAccount().apply {
            localId = Common.uuid(); name = "招行信用卡"; type = 2; iconId = 1; isInAll = 1; remarks = ""
            creditJson = "{\"billingDay\":\"5\",\"isIssue\":\"0\",\"repaymentDay\":\"15\",\"quota\":\"5000\"}"
        }
        runBlocking {
            CapitalBindBookDBHelper2.reBind(card, listOf(StaticDataManager.getInstance().book!!))
            CapitalDBHelper.save(true, card, 0.0)
        }
        idle()

        // A reminder saved reloads the lists: the tabs are back, and the repayment tab lists the card.
        click(row(list, "添加提醒").findViewById(R.id.panel))
        click(follow(list, RemindEditActivity::class.java).findViewById(R.id.tv_save)!!)
        JobKit.until("the tabs") { rows(list).findViewById<View>(R.id.tv_by_price) != null }
        click(rows(list).findViewById(R.id.tv_by_price))
        row(list, "招行信用卡")
    }
}

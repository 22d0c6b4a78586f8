/*
 * Checks the free-tier bill limit through the main screen's add button. saveBills fills a
 * signed-in book with bills dated now, launch opens the main screen, and tapAdd either opens the
 * bill editor or, once the limit is reached, shows the letter and the check-in dialogs. tap clicks
 * a view found by id on the window, then advances the main looper by two seconds so dialog changes
 * and backend replies can run. The second test opens CheckInDialog directly and follows
 * billLimitCount on the stored user.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.drasatro.duck.JobKit.addCategories
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.launch
import com.drasatro.duck.JobKit.tapAdd
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.UUID

/** The free-tier bill quota, its letter and check-in dialogs. */
class BillQuotaTest : WithBackend(signedApp = true) {
    /**
     * Amounts run 1.0, 2.0 and upward by index; every bill is an expense (attribute 1) dated now.
     */
    private fun saveBills(book: Book, count: Int) = repeat(count) {
        BillDBHelper.save(Bill().apply {
            localId = UUID.randomUUID().toString()
            accountBookId = book.localId
            amount = 1.0 + it
            attribute = 1
            createDate = TimeUtils.getCurrentTime()
        })
    }

    private fun tap(activity: Activity, id: Int) {
        // findViewById on the decor view clicks the first view with that id.
        click(activity.window.decorView.findViewById(id)!!)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun pastTheQuotaTheAddButtonShowsTheLetterThenTheCheckInPrompt() {
        val book = TestSession.signIn(backend)
        // The stand-in gives a new free account 100 bills.
        assertEquals(100, UserHelper.getInstance().user.billLimitCount)
        addCategories(book, "餐饮" to 1, "工资" to 2)
        // 99 bills are under the limit of 100, so the add button still opens the editor.
        saveBills(book, 99)
        val main = launch()

        tapAdd(main)
        assertEquals(BillEditActivity2::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)

        // The 100th bill reaches the limit, so the next tap starts no activity and shows the
        // letter.
        saveBills(book, 1)
        tapAdd(main)
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertTrue(texts(main.window.decorView).any { it.startsWith("亲爱的") })

        // Read once, the letter hands over to the check-in prompt, which leads to the task centre.
        tap(main, R.id.tv_ok)
        assertTrue(texts(main.window.decorView).contains("首次签到+300账单上限"))
        tap(main, R.id.tv_check_in)
        assertEquals(HymWebActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)

        // The letter is shown once: the next refusal goes straight to the prompt.
        tapAdd(main)
        assertTrue(texts(main.window.decorView).contains("立即签到"))
        assertFalse(texts(main.window.decorView).any { it.startsWith("亲爱的") })
    }

    @Test
    fun aCheckInIsRecordedOnTheStandInOnceADayAndRaisesTheQuota() {
        val book = TestSession.signIn(backend)
        saveBills(book, 100)
        val main = launch()
        // With 100 bills and a limit of 100, the book is over its count.
        assertTrue(BillDBHelper.isOverLoginCount(book.localId))

        // Both callbacks are empty, because only the dialog's own effects are checked.
        CheckInDialog.showCheckInDialog(main, "我的", {}) {}
        until { main.window.decorView.findViewById<TextView>(R.id.tv_continue_days)?.text?.isNotEmpty() == true }
        tap(main, R.id.tv_check_in)
        // The check-in raises the limit from 100 to 105, so 100 bills are no longer over the
        // count.
        until { UserHelper.getInstance().user.billLimitCount == 105 }
        assertEquals(105, UserHelper.getInstance().user.billLimitCount)
        assertFalse(BillDBHelper.isOverLoginCount(book.localId))

        // Reloaded from the stand-in, the day reads as signed and no second check-in is offered.
        val checkIn = main.window.decorView.findViewById<TextView>(R.id.tv_check_in)!!
        until { checkIn.text.toString() == "今日已签到" }
        // The button is disabled once today has been signed.
        assertFalse(checkIn.isEnabled)
        assertEquals("已连签1天", main.window.decorView.findViewById<TextView>(R.id.tv_continue_days)!!.text.toString())
    }
}

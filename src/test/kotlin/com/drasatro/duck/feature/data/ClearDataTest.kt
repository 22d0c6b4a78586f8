package com.drasatro.duck.feature.data

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.SettingActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.util.curUTCTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** Mine > settings > 清除数据, confirmed with the code mailed to the account and its password. */
class ClearDataTest : WithBackend() {
    @Test
    fun afterItsConfirmationTheBillsAreGoneAndTheHomeListIsEmpty() {
        // The base class is built without signedIn, so this sign-in supplies the book the bills
        // belong to.
        val book = TestSession.signIn(backend)
        listOf(12.5 to "午饭", 30.0 to "打车").forEach { (amount, remark) ->
            BillDBHelper.save(Bill().apply {
                localId = UUID.randomUUID().toString()
                accountBookId = book.localId
                this.amount = amount
                attribute = 1
                remarks = remark
                createDate = curUTCTime()
            })
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for 12.5 on the home list shows the saved bills were loaded before the flow
        // starts.
        until("the bills on the home list") { allTexts(main.window.decorView).any { it.contains("12.5") } }
        main.tap(R.id.ll_3)
        idle()
        main.tap(R.id.iv_setting)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.tap(R.id.view_clear_data)
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(ClearDataActivity::class.java.name, next.component?.className)
        val clear = Robolectric.buildActivity(ClearDataActivity::class.java, next).setup().get()

        clear.tap(R.id.btn_confirm)
        // The confirm tap asks the backend to issue a code for the account's address; until polls
        // for it.
        until("the mailed code") { backend.issuedCode("duck@example.com") != null }
        // The clear screen has its own btn_confirm, so taking the last match picks the dialog's
        // view, which is added later.
        val dialog = { id: Int -> views(clear.window.decorView).last { it.id == id } }
        assertTrue((dialog(R.id.tv_tip) as TextView).text.contains("duck@example.com"))
        (reachable(dialog(R.id.et_code)) as EditText).setText(backend.issuedCode("duck@example.com"))

        // A wrong password: the backend refuses it and nothing is cleared.
        (reachable(dialog(R.id.et_pwd)) as EditText).setText("secret2")
        click(dialog(R.id.btn_confirm))
        until("the refusal") { lastToast() == "密码错误" }
        // The refused password leaves both saved bills in the book.
        assertEquals(2, BillDBHelper2.queryBills(book.localId).size)

        (reachable(dialog(R.id.et_pwd)) as EditText).setText("secret1")
        click(dialog(R.id.btn_confirm))
        // The screen finishing marks the end of the clearing.
        until("the clearing") { clear.isFinishing }
        assertEquals(0, BillDBHelper2.queryBills(book.localId).size)
        // The open home list follows at the next sync pass (its signed first step is refused here): the next start shows it empty.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Neither amount may appear on the new home screen.
        assertTrue(allTexts(again.window.decorView).none { it.contains("12.5") || it.contains("30") })
    }

    /**
     * Runs the main looper 50 ms ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

}

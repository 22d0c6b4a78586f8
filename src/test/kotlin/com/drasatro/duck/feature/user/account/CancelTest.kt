package com.drasatro.duck.feature.user.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.EditText
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 30: cancelling the account from its profile: a reason, the mailed code and the password. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CancelTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        TestSession.signIn(backend)
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.tap(id: Int) {
        window.decorView.findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.type(id: Int, text: String) = window.decorView.findViewById<EditText>(id)!!.setText(text)

    /** Runs the main looper (its clock too) until [done]: the calls go out on other threads. */
    private fun awaitUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; last toast: " + toastText())
    }

    /** The words of the latest toast (the app shows them in its own toast view). */
    private fun toastText(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString()

    @Test
    fun theStandInRemovesTheAccountAndTheAppLogsOutToTheGuide() {
        val user = UserHelper.getInstance().user
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_3)!!.performClick()
        ShadowLooper.idleMainLooper()
        main.tap(R.id.view_avatar_height)
        val account = next(main, AccountActivity::class.java)
        account.tap(R.id.tv_account_cancel)
        val reasons = next(account, CancelReasonActivity::class.java)
        reasons.tap(R.id.rb_2)
        reasons.tap(R.id.tv_submit)
        val cancel = next(reasons, CancelUserActivity::class.java)
        assertEquals(reasons.getString(R.string.cancel_reason_2), cancel.intent.getStringExtra("reason"))

        cancel.tap(R.id.tv_next)
        awaitUntil { toastText() == cancel.getString(R.string.toast_sent_verify_code) }
        val code = backend.issuedCode("duck@example.com")
        cancel.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        cancel.type(R.id.et_password, "secret1")
        ShadowToast.reset()
        cancel.tap(R.id.tv_submit)
        awaitUntil { toastText() != null }
        assertEquals("验证码错误", toastText())
        assertTrue(UserHelper.getInstance().isLogin)

        cancel.type(R.id.et_verify_code, code)
        cancel.tap(R.id.tv_submit)
        awaitUntil { cancel.isFinishing }
        assertFalse(UserHelper.getInstance().isLogin)
        assertEquals(GuideActivity::class.java.name, shadowOf(cancel).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        // The stand-in no longer knows the account.
        UserHelper.getInstance().saveUser(user)
        assertNull(runBlocking { HttpUser.verifyPassword("secret1") })
    }
}

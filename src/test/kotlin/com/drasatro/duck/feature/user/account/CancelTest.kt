package com.drasatro.duck.feature.user.account

import com.drasatro.duck.JobKit.awaitUntil
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.manager.HttpUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Cancelling the account from its profile: a reason, the mailed code and the password. */
class CancelTest : WithBackend(signedIn = true) {
    @Test
    fun theStandInRemovesTheAccountAndTheAppLogsOutToTheGuide() {
        val user = UserHelper.getInstance().user
        val main = openMineTab()
        main.tap(R.id.view_avatar_height)
        val account = next(main, AccountActivity::class.java)
        account.tap(R.id.tv_account_cancel)
        val reasons = next(account, CancelReasonActivity::class.java)
        reasons.tap(R.id.rb_2)
        reasons.tap(R.id.tv_submit)
        val cancel = next(reasons, CancelUserActivity::class.java)
        // rb_2 is expected to map to the cancel_reason_2 string, which is passed on as the
        // "reason" extra.
        assertEquals(reasons.getString(R.string.cancel_reason_2), cancel.intent.getStringExtra("reason"))

        cancel.tap(R.id.tv_next)
        awaitUntil { lastToast() == cancel.getString(R.string.toast_sent_verify_code) }
        val code = backend.issuedCode("duck@example.com")
        // This chooses a code that is sure to differ: if "000000" was issued, "111111" is typed,
        // and otherwise "000000".
        cancel.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        cancel.type(R.id.et_password, "secret1")
        // Clearing the toasts here stops the earlier sent-code toast from passing the wait below.
        ShadowToast.reset()
        cancel.tap(R.id.tv_submit)
        awaitUntil { lastToast() != null }
        assertEquals("验证码错误", lastToast())
        // A wrong code leaves the session as it was.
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

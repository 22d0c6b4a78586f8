package com.drasatro.duck.feature.user.account

import com.drasatro.duck.JobKit.awaitUntil
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.manager.HttpUser
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A forgotten password reset with the mailed code; a signed-in user's password change. */
class PasswordTest : WithBackend() {
    /** Whether the stand-in takes [password] for the account (asked as the signed-in app asks). */
    private fun accepts(password: String) = runBlocking { HttpUser.verifyPassword(password) } != null

    @Test
    fun aForgottenPasswordIsResetWithTheMailedCode() {
        // signedUpUser returns the account as JSON, and it is parsed into a User that is saved
        // later so accepts can ask as this account.
        val user = Gson().fromJson(backend.signedUpUser("duck@example.com", "secret1"), User::class.java)
        val guide = next(Robolectric.buildActivity(MainActivity::class.java).setup().get(), GuideActivity::class.java)
        // The main looper is idled for 300 ms before the tv_yes tap on the first-start agreement.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        guide.tap(R.id.tv_yes)
        guide.tap(R.id.tv_login)
        val login = next(guide, LoginActivity::class.java)
        login.type(R.id.et_email, "duck@example.com")
        login.tap(R.id.tv_forget)
        val forget = next(login, ForgetPwdActivity::class.java)

        forget.tap(R.id.tv_verify_code)
        awaitUntil { lastToast() == forget.getString(R.string.toast_sent_verify_code) }
        val code = backend.issuedCode("duck@example.com")
        // As in the other tests, the code typed here is chosen so it can never equal the issued
        // one.
        forget.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        // The toasts are cleared so the wait below can't be met by the earlier sent-code toast.
        ShadowToast.reset()
        forget.tap(R.id.tv_submit)
        awaitUntil { lastToast() != null }
        assertEquals("验证码错误", lastToast())
        forget.type(R.id.et_verify_code, code)
        forget.tap(R.id.tv_submit)
        // The reset screen starts only after the right code is checked, so the test waits for a
        // started intent before it calls next.
        awaitUntil { shadowOf(forget).peekNextStartedActivity() != null }
        val reset = next(forget, ResetPwdActivity::class.java)

        reset.type(R.id.et_password1, "newpass1")
        reset.type(R.id.et_password2, "newpass2")
        reset.tap(R.id.tv_submit)
        // The mismatch is refused at once, so this toast is read without waiting.
        assertEquals(reset.getString(R.string.hint_new_password_twice_inconsistent), lastToast())
        reset.type(R.id.et_password2, "newpass1")
        reset.tap(R.id.tv_submit)
        awaitUntil { reset.isFinishing }

        // No session exists in this test, so the parsed user is saved first and accepts then
        // checks passwords for this account.
        UserHelper.getInstance().saveUser(user)
        assertTrue(accepts("newpass1"))
        // The old password must no longer work after the reset.
        assertTrue(!accepts("secret1"))
    }

    @Test
    fun aSignedInUserChangesThePasswordFromTheAccountScreen() {
        // The class sets no signed-in default, so this test signs in itself.
        TestSession.signIn(backend)
        val main = openMineTab()
        main.tap(R.id.view_avatar_height)
        val account = next(main, AccountActivity::class.java)
        account.tap(R.id.view_change_password)
        val update = next(account, UpdatePwdActivity::class.java)

        update.type(R.id.et_old_password, "secret9")
        update.type(R.id.et_new_password_1, "newpass1")
        update.type(R.id.et_new_password_2, "newpass1")
        ShadowToast.reset()
        update.tap(R.id.tv_submit)
        awaitUntil { lastToast() != null }
        assertEquals("原密码错误", lastToast())

        update.type(R.id.et_old_password, "secret1")
        update.tap(R.id.tv_submit)
        awaitUntil { update.isFinishing }
        assertTrue(accepts("newpass1"))
    }
}

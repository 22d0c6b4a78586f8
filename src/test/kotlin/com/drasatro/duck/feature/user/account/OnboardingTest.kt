package com.drasatro.duck.feature.user.account

import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.GuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A new user's start, the guide, sign-up and log-in (both end where the verify check refuses them). */
class OnboardingTest : WithBackend(signedApp = true) {
    /** Runs the main looper until a toast shows (the calls go out on other threads). */
    private fun awaitToast(): String {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            lastToast()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no toast")
    }

    @Test
    fun theGuideOpensSignUpAndLogInWhichTheVerifyCheckRefuses() {
        backend.signedUpUser("duck@example.com", "secret1")
        val guide = next(Robolectric.buildActivity(MainActivity::class.java).setup().get(), GuideActivity::class.java)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        guide.tap(R.id.tv_yes) // the first-start agreement

        guide.tap(R.id.tv_register)
        val register = next(guide, RegisterActivity::class.java)
        register.tap(R.id.tv_tag_email)
        register.type(R.id.et_email, "duck@example")
        register.type(R.id.et_password, "secret1")
        register.tap(R.id.tv_register)
        assertEquals(register.getString(R.string.toast_enter_correct_email), lastToast())

        register.type(R.id.et_email, "new@example.com")
        register.tap(R.id.tv_register)
        ShadowToast.reset()
        register.tap(R.id.tv_yes) // the terms, asked before signing up
        assertEquals("验签失败", awaitToast()) // the stand-in can't read the signed call
        assertFalse(UserHelper.getInstance().isLogin)

        guide.tap(R.id.tv_login)
        val login = next(guide, LoginActivity::class.java)
        login.type(R.id.et_email, "duck@example.com")
        login.type(R.id.et_password, "secret1")
        login.tap(R.id.tv_login)
        ShadowToast.reset()
        login.tap(R.id.tv_yes)
        assertEquals("验签失败", awaitToast())
        assertFalse(UserHelper.getInstance().isLogin)
    }
}

package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.params.RegisterParams
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The account calls of net/HttpUser through HttpHelper's services and the interceptors' cipher, against the backend
 * stand-in on loopback.
 */
@Config(application = App::class)
class HttpUserTest : WithBackend(signedApp = true) {
    private val standIn get() = backend

    /** A code sent to an address verifies only with the code that was issued for it. */
    @Test
    fun sentCodeVerifiesOnlyWithTheIssuedCode() = runBlocking {
        assertNotNull(HttpUser.sendCode("duck@example.com"))
        val issued = standIn.issuedCode("duck@example.com")
        assertNull(HttpUser.verifyCode("duck@example.com", issued + "0"))
        assertNotNull(HttpUser.verifyCode("duck@example.com", issued))
    }

    /**
     * Register and log in go out through the sign service, keyed by the verify library's string. Without
     * that library the body can't be read, so neither call gets an account and no user is saved.
     */
    @Test
    fun registerAndLoginAreRefusedWithoutTheVerifyKey() = runBlocking {
        val params = RegisterParams().apply {
            setEmailRegisterQuery(RegisterParams.Email().apply {
                email = "duck@example.com"
                password = "secret1"
            })
        }
        assertNull(HttpUser.register(params))
        assertNull(HttpUser.login(params))
        assertFalse(UserHelper.getInstance().isLogin)
    }
}

package com.drasatro.duck.manager

import android.content.pm.Signature
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The account calls of net/HttpUser through HttpHelper's services and the interceptors' cipher, against the backend
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class HttpUserTest {

    private lateinit var standIn: BackendStandIn

    @Before
    fun startStandIn() {
        // An installed app is signed; RegisterParams hashes the signing certificate (DuckUtils.getSHA1).
        shadowOf(App.getApp().packageManager).getInternalMutablePackageInfo(App.getApp().packageName)
            .signatures = arrayOf(Signature(ByteArray(64) { it.toByte() }))
        standIn = BackendStandIn.start(Verify.getVer(App.getApp()))
    }

    @After
    fun stopStandIn() {
        standIn.stop()
    }

    /** Jobs 27/28: a code sent to an address verifies only with the code that was issued for it. */
    @Test
    fun sentCodeVerifiesOnlyWithTheIssuedCode() = runBlocking {
        assertNotNull(HttpUser.sendCode("duck@example.com"))
        val issued = standIn.issuedCode("duck@example.com")
        assertNull(HttpUser.verifyCode("duck@example.com", issued + "0"))
        assertNotNull(HttpUser.verifyCode("duck@example.com", issued))
    }

    /**
     * Job 27: register and log in go out through the sign service, keyed by the verify library's string. Without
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

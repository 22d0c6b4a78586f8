package com.drasatro.duck

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.User
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.google.gson.Gson
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * A user who signed up earlier (the app's own sign-up call needs the absent verify key): the account is made on the
 * backend stand-in and the app keeps it as after a log-in, with one book, as the book screen makes it.
 */
object TestSession {
    /** The backend stand-in, started with the verify key the app sends. */
    fun startBackend(): BackendStandIn = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))

    /** The common end of a test: signed out, then the stand-in stopped. */
    fun end(backend: BackendStandIn) {
        signOut()
        backend.stop()
    }

    /**
     * A test class's stand-in, as a rule (`@get:Rule val session = TestSession.Backend()`): it starts before each test
     * (the app signed first where [signedApp], a user signed in after where [signedIn]) and ends after it.
     */
    class Backend(private val signedApp: Boolean = false, private val signedIn: Boolean = false) : ExternalResource() {
        lateinit var backend: BackendStandIn
            private set

        /** The signed-in user's book, where [signedIn]. */
        lateinit var book: Book
            private set

        override fun before() {
            if (signedApp) JobKit.signApp()
            backend = startBackend()
            if (signedIn) book = signIn(backend)
        }

        override fun after() = end(backend)
    }

    fun signIn(backend: BackendStandIn): Book {
        val user = Gson().fromJson(backend.signedUpUser("duck@example.com", "secret1"), User::class.java)
        UserHelper.getInstance().saveUser(user)
        val book = Book().apply {
            localId = UUID.randomUUID().toString()
            name = "日常账本"
            startDay = 1
        }
        BookDBHelper.insert(book)
        runBlocking { StaticDataManager.getInstance().init().join() }
        return book
    }

    /**
     * Logs out as the app does (the user and the loaded data leave memory): Robolectric keeps static state from one
     * test to the next, so each test that signs in signs out after.
     */
    fun signOut() {
        UserHelper.getInstance().logout()
    }
}

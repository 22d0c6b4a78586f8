package com.drasatro.duck

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.User
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.google.gson.Gson
import com.haibin.verify.Verify
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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

/**
 * A job test (on the phone screen the tests draw at): the backend stand-in starts before each test, the app signed
 * first where [signedApp] and a user signed in after where [signedIn]; after each test the user signs out and the
 * stand-in stops. A subclass's own @Before runs after this start, its @After before this end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class WithBackend(private val signedApp: Boolean = false, private val signedIn: Boolean = false) {
    lateinit var backend: BackendStandIn
        private set

    /** The signed-in user's book, where [signedIn]. */
    lateinit var book: Book
        private set

    @Before
    fun startBackendStandIn() {
        if (signedApp) JobKit.signApp()
        backend = TestSession.startBackend()
        if (signedIn) book = signIn(backend)
    }

    /** The sign-in a test class starts from; a class may sign in with more (categories, settings). */
    open fun signIn(backend: BackendStandIn): Book = TestSession.signIn(backend)

    @After
    fun endSession() = TestSession.end(backend)
}

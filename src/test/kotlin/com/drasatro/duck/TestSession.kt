package com.drasatro.duck

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.User
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.stub.backend.BackendStandIn
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import java.util.UUID

/**
 * A user who signed up earlier (the app's own sign-up call needs the absent verify key): the account is made on the
 * backend stand-in and the app keeps it as after a log-in, with one book, as the book screen makes it.
 */
object TestSession {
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

package com.drasatro.duck.manager

import android.os.Looper
import com.drasatro.duck.App
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.util.curUTCTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A sync pass of SyncManager2 against the backend stand-in. A pass begins with the signed category fetch,
 * keyed by the verify library's string; its native part is absent here and no key is made for it, so the stand-in
 * refuses that call: the pass stops there, sends nothing, and the bill saved on this device stays pending for the
 * next pass.
 */
@Config(application = App::class)
class SyncRoundTripTest : WithBackend() {
    private val standIn get() = backend

    @After
    fun stopSyncManager() {
        SyncManager2.stop()
    }

    /** Starts a pass and waits for its end (the main looper runs meanwhile, as the pass may post to it). */
    private fun syncPass() {
        SyncManager2.start()
        val end = System.currentTimeMillis() + 30_000
        while (SyncManager2.syncing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bill(bookId: String, amount: Double) = Bill().apply {
        localId = Common.uuid()
        accountBookId = bookId
        attribute = 1
        this.amount = amount
        createDate = curUTCTime()
    }

    @Test
    fun aPassRefusedAtItsSignedFirstStepKeepsTheLocalBillPending() {
        val book = TestSession.signIn(standIn)
        val guid = UserHelper.getInstance().user.guid

        val mine = bill(book.localId, 12.5)
        BillDBHelper.save(mine)
        assertEquals(2, BillDBHelper.queryById(mine.localId).dataStatus)
        syncPass()
        assertEquals(2, BillDBHelper.queryById(mine.localId).dataStatus)
        val onServer = runBlocking { HttpSync.fetchBillChanges(SyncTimestampParams(), guid).result.updateList }
        assertTrue(onServer.none { it.localId == mine.localId })
    }
}

package com.drasatro.duck.manager

import android.app.Application
import android.os.Looper
import com.drasatro.duck.App
import com.drasatro.duck.TestSession
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.stub.backend.BackendStandIn
import com.drasatro.duck.util.curUTCTime
import com.haibin.verify.Verify
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Issue 8: a sync pass of SyncManager2 against the backend stand-in carries a bill saved on this device up, and
 * brings down a bill that another device of the same user sent. A pass begins with the signed category fetch, so
 * here the verify library answers as when its native part is loaded (the stand-in is keyed by the same string).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, shadows = [SyncRoundTripTest.LoadedVerify::class])
class SyncRoundTripTest {

    @Implements(Verify::class)
    class LoadedVerify {
        companion object {
            @JvmStatic
            @Implementation
            fun getVer(context: Application): String = "k3Yq8Rw1Zp0Lm7Tb-Vx5Nc2Hd9Gs4Jf6"
        }
    }

    private lateinit var standIn: BackendStandIn

    @Before
    fun startStandIn() {
        standIn = BackendStandIn.start(Verify.getVer(App.getApp()))
    }

    @After
    fun stopStandIn() {
        SyncManager2.stop()
        standIn.stop()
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
    fun aPassSendsLocalBillsAndFetchesTheOtherDevicesBills() {
        val book = TestSession.signIn(standIn)
        val guid = UserHelper.getInstance().user.guid

        val mine = bill(book.localId, 12.5)
        BillDBHelper.save(mine)
        syncPass()
        assertEquals(0, BillDBHelper.queryById(mine.localId).dataStatus)
        val onServer = runBlocking { HttpSync.fetchBillChanges(SyncTimestampParams(), guid).result.updateList }
        assertTrue(onServer.any { it.localId == mine.localId && it.amount == 12.5 })

        // The other device of the same user adds a bill with the same call its own pass makes.
        val theirs = bill(book.localId, 30.0)
        runBlocking { HttpSync.addBill(theirs, guid) }
        syncPass()
        assertEquals(30.0, BillDBHelper.queryById(theirs.localId).amount, 0.0)
    }
}

package com.drasatro.duck.manager

import android.view.View
import com.drasatro.duck.App
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.event.Event
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Sync from the start: the start fetches the system templates; a bill saved in the edit screen puts a sync pass
 * in motion, which the home tab's sync mark follows (the pass itself stops at its signed first step, see
 * SyncRoundTripTest); a wish saved goes up through the wish sync's own, unsigned path.
 */
@Config(application = App::class, qualifiers = "w360dp-h640dp-xhdpi")
class SyncJobTest : WithBackend() {
    /** What SyncManager2 says when it posts its sync event (100): syncing or not. */
    class Passes {
        val states = mutableListOf<Boolean>()

        @Subscribe(threadMode = ThreadMode.POSTING)
        fun onEvent(event: Event) {
            if (event.type == Event.TYPE_SYNC_DATA) synchronized(states) { states.add(SyncManager2.syncing()) }
        }
    }

    private val passes = Passes()

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(passes)
        SyncManager2.stop()
    }

    @Test
    fun theStartStoresTheTemplatesAndASavedBillStartsAPass() {
        val book = TestSession.signIn(backend)
        val main = Robolectric.buildActivity(MainActivity::class.java, afterLogIn()).setup().get()
        val manager = StaticDataManager.getInstance()
        assertTrue(until(20_000) { manager.tBookMap.size == 2 })
        assertEquals(listOf("日常账本", "旅行账本"), App.getTBookDao().loadAll().sortedBy { it.sort }.map { it.name })
        assertEquals(6, App.getTCategory().loadAll().size)
        assertEquals(2, App.getTBankDao().loadAll().size)

        // The book takes the daily template's categories, as a book made from it does.
        // That change, like every change, is followed by a pass; the bill's own comes after it.
        EventBus.getDefault().register(passes)
        CategoryDBHelper2.insert(CategoryDBHelper2.convert(manager.tCategoryMap.values.filter { it.formworkId == 1 }, book.localId))
        runBlocking { manager.dispatchData(0x90).join() }
        assertTrue(until(20_000) { synchronized(passes.states) { passes.states == listOf(true, false) } })
        synchronized(passes.states) { passes.states.clear() }

        val sync = main.findViewById<View>(R.id.iv_sync)!!
        tap(main.findViewById(R.id.float_button)!!, 5f, 5f)
        until(20_000) { shadowOf(main).peekNextStartedActivity() != null }
        val edit = Robolectric.buildActivity(BillEditActivity2::class.java, shadowOf(main).nextStartedActivity).setup().get()
        until(20_000) { false }
        type(edit, "25")
        click(edit.findViewById<View>(R.id.keyboard)!!.findViewById(R.id.tv_complete)!!)
        assertTrue(until(20_000) { manager.bills.any { it.amount == 25.0 } })
        val bill = manager.bills.single { it.amount == 25.0 }

        // The save puts a pass in motion (its start and end are posted as event 100); when it has ended, the home
        // tab's sync mark is hidden again and the bill is still pending (the pass stops at its signed first step).
        assertTrue(until(20_000) { synchronized(passes.states) { passes.states == listOf(true, false) } })
        assertEquals(0f, sync.alpha)
        assertEquals(2, BillDBHelper.queryById(bill.localId).dataStatus)
    }

    @Test
    fun aSavedWishGoesUpAndADeletedOneComesOffThroughTheWishSync() {
        TestSession.signIn(backend)
        val guid = UserHelper.getInstance().user.guid
        val wishes = listOf("相机" to 3999.0, "旅行" to 8000.0).map { (name, amount) ->
            WishBean().apply {
                localId = Common.uuid()
                this.name = name
                this.amount = amount
            }.also { WishDBHelper.save(it) }
        }
        WishDataManager.getInstance().dispatchData()
        assertTrue(until(20_000) { wishes.all { WishDBHelper.queryById(it.localId)?.dataStatus == 0 } })
        val onServer = { runBlocking { HttpWish.fetchWishTodoChanges(SyncTimestampParams(), guid).result } }
        assertEquals(setOf("相机", "旅行"), onServer().updateList.map { it.name }.toSet())

        // A wish deleted after it went up is kept marked (4) until the next pass deletes it on the server too.
        WishDBHelper.delete(wishes[0])
        assertEquals(4, WishDBHelper.queryById(wishes[0].localId)?.dataStatus)
        WishDataManager.getInstance().dispatchData()
        assertTrue(until(20_000) { onServer().deleteList.any { it.localId == wishes[0].localId } })
        assertEquals(listOf("旅行"), onServer().updateList.map { it.name })
    }

    @Test
    fun theSkinEnclosureUploadTakesThatSkinsPictureAndLeavesTheBookCover() {
        val book = TestSession.signIn(backend)
        val skin = SkinBean().apply { localId = Common.uuid(); name = "我的主题" }.also { SkinDBHelper.save(it) }
        listOf("skin.png", "cover.png").forEach { File(Constants.PATH_IMAGE + it).writeBytes(byteArrayOf(1, 2, 3)) }
        EnclosureDBHelper.insertSkin(skin.localId, "skin.png")
        val cover = EnclosureDBHelper.insertBook(book.localId, "cover.png")
        runBlocking { SyncEnclosure.uploadSkinEnclosures(skin.localId) }
        assertTrue(until(20_000) { backend.uploadedFile("skin.png") != null })
        assertNull(backend.uploadedFile("cover.png"))
        assertEquals(2, App.enclosureDao.load(cover)!!.dataStatus)
    }
}

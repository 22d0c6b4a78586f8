package com.drasatro.duck.feature.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.bill.BillTestKit.follow
import com.drasatro.duck.feature.bill.BillTestKit.idle
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import com.haibin.verify.Verify
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job 8: the home search bar opens the search screen; a remark word and an amount find their bills. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest {
    private lateinit var backend: BackendStandIn
    private lateinit var book: Book

    @Before
    fun setUp() {
        backend = BackendStandIn.start(Verify.getVer(RuntimeEnvironment.getApplication()))
        book = BillTestKit.signInWithCategories(backend)
    }

    @After
    fun tearDown() {
        TestSession.signOut()
        backend.stop()
    }

    private fun find(search: SearchActivity, keyword: String): List<Bill> {
        val et = search.findViewById<EditText>(R.id.et_search)!!
        et.setText(keyword)
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        return search.adapter.data.filterIsInstance<Bill>()
    }

    @Test
    fun aRemarkWordAndAnAmountFindTheirBills() {
        val noodles = BillTestKit.bill(book, 12.5, "餐饮", "午饭 牛肉面")
        val bus = BillTestKit.bill(book, 38.0, "交通", "机场大巴")
        BillTestKit.bill(book, 3000.0, "工资", "十二月")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.view_search)!!.performClick()
        val search = follow(main, SearchActivity::class.java)

        assertEquals(listOf(noodles.localId), find(search, "牛肉").map { it.localId })
        assertEquals(listOf(bus.localId), find(search, "38").map { it.localId })
        assertTrue(find(search, "火锅").isEmpty())
    }
}

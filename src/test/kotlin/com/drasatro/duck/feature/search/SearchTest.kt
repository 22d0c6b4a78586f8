package com.drasatro.duck.feature.search

import android.view.inputmethod.EditorInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.JobKit.idleFor
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.reachable
import com.drasatro.duck.JobKit.rowWithText
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The home search bar opens the search screen; a remark word and an amount find their bills. */
class SearchTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

    /** Types the keyword and presses the keyboard's search key; the bills found. */
    private fun find(search: SearchActivity, keyword: String): List<Bill> {
        search.type(R.id.et_search, keyword)
        searched(search) { search.findViewById<EditText>(R.id.et_search)!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return search.adapter.data.filterIsInstance<Bill>()
    }

    /** Does [start], then waits for the new list of results (the screen searches off the main thread). */
    private fun searched(search: SearchActivity, start: () -> Unit) {
        val before = search.adapter.data
        start()
        until("the search's results") { search.adapter.data !== before }
    }

    @Test
    fun aRemarkWordAndAnAmountFindTheirBills() {
        val noodles = BillTestKit.bill(book, 12.5, "餐饮", "午饭 牛肉面")
        val bus = BillTestKit.bill(book, 38.0, "交通", "机场大巴")
        BillTestKit.bill(book, 3000.0, "工资", "十二月")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.tap(R.id.view_search)
        val search = follow(main, SearchActivity::class.java)

        assertEquals(listOf(noodles.localId), find(search, "牛肉").map { it.localId })
        reachable(rowWithText(search, "-12.5")) // the found bill's row shows in the list on the screen
        assertEquals(listOf(bus.localId), find(search, "38").map { it.localId })

        // The date range opens under the bar: a start alone is refused with the code's message; today to today keeps the bus.
        search.tap(R.id.tv_date_span)
        idleFor(400)
        search.tap(R.id.tv_date_start)
        search.tap(R.id.tv_confirm)
        assertEquals("请选择结束时间", lastToast())
        search.tap(R.id.tv_date_end)
        searched(search) { search.tap(R.id.tv_confirm) }
        idleFor(400)
        assertTrue(Regex("""(\d{4}/\d\d/\d\d)-\1""").matches(search.findViewById<TextView>(R.id.tv_date_span)!!.text))
        assertEquals(listOf(bus.localId), search.adapter.data.filterIsInstance<Bill>().map { it.localId })
        assertFalse(search.findViewById<View>(R.id.cl_dialog)!!.isShown)
        assertTrue(find(search, "火锅").isEmpty())
    }
}

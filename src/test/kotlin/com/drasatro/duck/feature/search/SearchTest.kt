package com.drasatro.duck.feature.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.drasatro.duck.JobKit.follow
import com.drasatro.duck.JobKit.idle
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.bill.BillTestKit
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.stub.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 8: the home search bar opens the search screen; a remark word and an amount find their bills. */
class SearchTest : WithBackend(signedIn = true) {
    override fun signIn(backend: BackendStandIn) = BillTestKit.signInWithCategories(backend)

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

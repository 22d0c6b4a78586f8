/*
 * Shows a BillRVAdapter, created with an empty list, in the recycler_view of
 * fragment_recyclerview.
 */
package com.drasatro.duck.feature.bill.refund

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.adapter.BillRVAdapter
import kotlinx.android.synthetic.main.fragment_recyclerview.*

class RefundTestActivity : BaseActivity2() {
    // Starts empty; this activity adds no items to it.
    val adapter = BillRVAdapter(ArrayList())

    override fun getLayoutId() = R.layout.fragment_recyclerview

    override fun loadData() {
        recycler_view.adapter = adapter
    }
}

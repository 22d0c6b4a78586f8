package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.widget.viewpager.ViewPager

internal class CapitalAccountSelectListener(private val activity: BillEditActivity2) : (CapitalAccount?) -> Unit {
    override fun invoke(it: CapitalAccount?) {
        // A null account is stored as an empty id rather than null.
        val data = it?.localId ?: ""
        // Page 0 sets eView, page 1 iView; other pages set nothing but still reload.
        when (activity.findViewById<ViewPager>(R.id.view_pager).currentItem) {
            0 -> activity.eView.capitalId = data
            1 -> activity.iView.capitalId = data
        }
        activity.reloadCapital()
    }
}

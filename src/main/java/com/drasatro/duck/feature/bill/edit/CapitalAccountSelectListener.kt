/*
 * Two callbacks, one for each activity class, store the chosen capital account's local id on the
 * form of the current ViewPager page and then call reloadCapital. Apart from the activity type,
 * the two classes behave the same.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.widget.viewpager.ViewPager

internal class CapitalAccountSelectListener(private val activity: BillEditActivity2) : (CapitalAccount?) -> Unit {
    override fun invoke(it: CapitalAccount?) {
        // A null account sets the id to an empty string, so the previous id does not stay in
        // place.
        val data = it?.localId ?: ""
        // Page 0 writes to eView and page 1 writes to iView; any other page changes no id, but
        // reloadCapital still runs.
        when (activity.findViewById<ViewPager>(R.id.view_pager).currentItem) {
            0 -> activity.eView.capitalId = data
            1 -> activity.iView.capitalId = data
        }
        activity.reloadCapital()
    }
}

class CapitalAccountSelectListener2(
    private val activity: BillEditActivity3
) : (CapitalAccount?) -> Unit {
    override fun invoke(it: CapitalAccount?) {
        val id = it?.localId ?: ""
        when (activity.findViewById<ViewPager>(R.id.view_pager).currentItem) {
            0 -> activity.eView.capitalId = id
            1 -> activity.iView.capitalId = id
        }
        activity.reloadCapital()
    }
}

package com.drasatro.duck.feature.bill.edit

/**
 * Stores the callback on the activity, replacing any earlier one.
 */
internal class TagRefreshListenerSetter(private val activity: BillEditActivity2) : (() -> Unit) -> Unit {
    override fun invoke(it: () -> Unit) {
        activity.tagRefreshListener = it
    }
}

/*
 * Both classes take a callback and store it as the activity's tagRefreshListener, replacing any
 * earlier one; they never call it themselves.
 */
package com.drasatro.duck.feature.bill.edit

internal class TagRefreshListenerSetter(private val activity: BillEditActivity2) : (() -> Unit) -> Unit {
    override fun invoke(it: () -> Unit) {
        activity.tagRefreshListener = it
    }
}

class TagRefreshListenerSetter2(
    private val activity: BillEditActivity3
) : ((() -> Unit)) -> Unit {
    override fun invoke(it: () -> Unit) {
        activity.tagRefreshListener = it
    }
}

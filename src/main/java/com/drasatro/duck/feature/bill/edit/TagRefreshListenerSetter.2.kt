package com.drasatro.duck.feature.bill.edit

/**
 * Hands the given refresh callback to the activity, which keeps it for later tag updates.
 */
class TagRefreshListenerSetter(
    private val activity: BillEditActivity3
) : ((() -> Unit)) -> Unit {
    override fun invoke(it: () -> Unit) {
        activity.setTagRefreshListener(it)
    }
}

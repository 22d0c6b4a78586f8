/*
 * Takes a child attribute and an amount, stores the attribute on the activity and its tView, then
 * reloads the child bill with that amount.
 */
package com.drasatro.duck.feature.bill.edit

class ChildAmountChangeListener(
    private val activity: BillEditActivity3
) : (Int, Double) -> Unit {
    override fun invoke(it: Int, amount: Double) {
        activity.childAttr = it
        // Reads back the value just set so the view matches the activity.
        activity.tView.childAttr = activity.childAttr
        activity.reloadChildBill(amount)
    }
}

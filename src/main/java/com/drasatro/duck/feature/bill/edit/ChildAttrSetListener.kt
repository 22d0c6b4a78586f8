/*
 * Stores the attribute as given, with no type-based swap, copies it into tView and reloads the
 * child bill with the amount.
 */
package com.drasatro.duck.feature.bill.edit

internal class ChildAttrSetListener(private val activity: BillEditActivity2) : (Int, Double) -> Unit {
    override fun invoke(attr: Int, amount: Double) {
        activity.childAttr = attr
        activity.tView.childAttr = activity.childAttr
        activity.reloadChildBill(amount)
    }
}

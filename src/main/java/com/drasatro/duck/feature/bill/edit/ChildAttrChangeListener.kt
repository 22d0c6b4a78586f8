package com.drasatro.duck.feature.bill.edit

internal class ChildAttrChangeListener(private val activity: BillEditActivity2) : (Int, Double) -> Unit {
    override fun invoke(attr: Int, amount: Double) {
        // For types 5 and 6 the attribute flips: 1 becomes 2, anything else becomes 1.
        if (activity.type == 6 || activity.type == 5) {
            activity.childAttr = if (attr == 1) 2 else 1
        } else {
            activity.childAttr = attr
        }
        activity.tView.childAttr = activity.childAttr
        activity.reloadChildBill(amount)
    }
}

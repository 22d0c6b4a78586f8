/*
 * Both listeners work out the child-bill attribute, store it on the activity, copy it into tView
 * and then reload the child bill with the amount they were given.
 */
package com.drasatro.duck.feature.bill.edit

internal class ChildAttrChangeListener(private val activity: BillEditActivity2) : (Int, Double) -> Unit {
    override fun invoke(attr: Int, amount: Double) {
        // For bill types 6 and 5 the attribute is swapped: 1 becomes 2, and any other value, for
        // example 2 or 3, becomes 1. Every other type stores the attribute as given.
        if (activity.type == 6 || activity.type == 5) {
            activity.childAttr = if (attr == 1) 2 else 1
        } else {
            activity.childAttr = attr
        }
        activity.tView.childAttr = activity.childAttr
        activity.reloadChildBill(amount)
    }
}

class ChildAttrChangeListener2(
    private val activity: BillEditActivity3
) : (Int, Double) -> Unit {
    /**
     * Applies the same rule as ChildAttrChangeListener; the when expression gives the same results
     * as the if/else above.
     */
    override fun invoke(it: Int, amount: Double) {
        // bill types 6 and 5 swap the selected child attribute
        activity.childAttr = when (activity.type) {
            6, 5 -> {
                if (1 == it) 2 else 1
            }
            else -> it
        }
        activity.tView.childAttr = activity.childAttr
        activity.reloadChildBill(amount)
    }
}

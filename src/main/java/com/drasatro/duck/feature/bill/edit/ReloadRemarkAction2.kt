/*
 * A second callback with no arguments that also calls the activity's reloadRemark.
 */
package com.drasatro.duck.feature.bill.edit

class ReloadRemarkAction2(
    private val activity: BillEditActivity3
) : () -> Unit {
    override fun invoke() {
        activity.reloadRemark()
    }
}

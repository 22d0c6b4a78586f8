package com.drasatro.duck.feature.bill.edit

/**
 * Behaves like RemarkReloadAction: each call runs the activity's reloadRemark.
 */
internal class RemarkReloadCallback(private val activity: BillEditActivity2) : () -> Unit {
    override fun invoke() {
        activity.reloadRemark()
    }
}

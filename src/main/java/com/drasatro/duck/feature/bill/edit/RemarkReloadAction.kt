package com.drasatro.duck.feature.bill.edit

/**
 * A no-argument callback whose only action is to call the activity's reloadRemark.
 */
internal class RemarkReloadAction(private val activity: BillEditActivity2) : () -> Unit {
    override fun invoke() {
        activity.reloadRemark()
    }
}

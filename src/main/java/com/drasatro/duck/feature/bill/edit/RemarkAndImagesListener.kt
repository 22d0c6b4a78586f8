package com.drasatro.duck.feature.bill.edit

internal class RemarkAndImagesListener(private val activity: BillEditActivity2) : (Pair<String, List<String>>) -> Unit {
    override fun invoke(it: Pair<String, List<String>>) {
        activity.bill.remarks = it.first
        // Copied into a new mutable list before reloadRemark reads the updated bill.
        activity.selectImageList = it.second.toMutableList()
        activity.reloadRemark()
    }
}

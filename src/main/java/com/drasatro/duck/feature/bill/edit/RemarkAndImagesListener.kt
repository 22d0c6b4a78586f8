/*
 * Both listeners copy an edited remark and image list onto the activity and its bill, then call
 * reloadRemark so the changes appear.
 */
package com.drasatro.duck.feature.bill.edit

internal class RemarkAndImagesListener(private val activity: BillEditActivity2) : (Pair<String, List<String>>) -> Unit {
    override fun invoke(it: Pair<String, List<String>>) {
        activity.bill.remarks = it.first
        // toMutableList creates a new list, so later edits to the activity's list do not change
        // the list the caller passed in.
        activity.selectImageList = it.second.toMutableList()
        activity.reloadRemark()
    }
}

class RemarkAndImagesListener2(
    private val activity: BillEditActivity3
) : (Pair<String, List<String>>) -> Unit {
    override fun invoke(it: Pair<String, List<String>>) {
        activity.bill.remarks = it.first
        activity.selectImageList = it.second.toMutableList()
        activity.reloadRemark()
    }
}

/*
 * Applies a result triple to the bill being edited: the first item becomes the remarks, the second
 * becomes the selected images, and the third becomes a tag list. Tags go to eView when
 * getCurrentAttr() returns 1 and to iView when it returns 2. Any other value leaves both views
 * unchanged. The remark is reloaded after these updates.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.util.TLog

class RemarkImagesTagsListener(
    private val activity: BillEditActivity3
) : (Triple<String, List<String>, List<BillTag>>) -> Unit {
    override fun invoke(it: Triple<String, List<String>, List<BillTag>>) {
        activity.bill.remarks = it.first
        // toMutableList makes a new list, so later edits don't change the triple's list.
        activity.selectImageList = it.second.toMutableList()
        TLog.e("logcat", it.third.joinToString(transform = BillTagNameMapper2).toString())
        TLog.e("logcat", "getCurrentAttr():${activity.getCurrentAttr()}")
        TLog.e("logcat", "addr:${it.third}")
        when (activity.getCurrentAttr()) {
            1 -> activity.eView.tagList = it.third.toMutableList()
            2 -> activity.iView.tagList = it.third.toMutableList()
        }
        // Logs eView's list whichever branch ran.
        TLog.e("logcat", "addr2:${activity.eView.tagList}")
        activity.reloadRemark()
    }
}

/*
 * Applies a remark, an image list and a tag list to the activity. The remark and images always go
 * onto the activity. The tags go to eView when getCurrentAttr returns 1 and to iView when it
 * returns 2; any other value drops them. After that, reloadRemark runs. The TLog calls only log
 * the state.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.util.TLog

internal class TagListUpdateListener(private val activity: BillEditActivity2) : (Triple<String, List<String>, List<BillTag>>) -> Unit {
    override fun invoke(it: Triple<String, List<String>, List<BillTag>>) {
        activity.bill.remarks = it.first
        activity.selectImageList = it.second.toMutableList()
        TLog.e("logcat", it.third.joinToString(transform = BillTagNameTransform))
        TLog.e("logcat", "getCurrentAttr():" + activity.getCurrentAttr())
        TLog.e("logcat", "addr:" + it.third.toString())
        when (activity.getCurrentAttr()) {
            1 -> {
                activity.eView.tagList = it.third.toMutableList()
            }
            2 -> {
                activity.iView.tagList = it.third.toMutableList()
            }
        }
        // This logs eView's list even when the tags were stored on iView.
        TLog.e("logcat", "addr2:" + activity.eView.tagList)
        activity.reloadRemark()
    }
}

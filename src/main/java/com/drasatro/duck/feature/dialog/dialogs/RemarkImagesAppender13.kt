/*
 * Adds each list it receives to the adapter's data. After every addition it passes the
 * RecyclerView and adapter to RemarkDialogInit.reloadRecyclerView.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter

class RemarkImagesAppender13(
    private val adapter: RemarkImageRVAdapter,
    private val recyclerView: RecyclerView
) : (List<String>) -> Unit {
    override fun invoke(it: List<String>) {
        adapter.addData(it)
        RemarkDialogInit.reloadRecyclerView(recyclerView, adapter)
    }
}

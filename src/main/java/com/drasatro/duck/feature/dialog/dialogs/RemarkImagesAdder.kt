/*
 * Hands picked image URLs to the remark adapter's addData, then calls
 * RemarkDialogInit.reloadRecyclerView on the same list so the view shows them.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.feature.adapter.RemarkImageRVAdapter

class RemarkImagesAdder(
    private val adapter: RemarkImageRVAdapter,
    private val recyclerView: RecyclerView
) : (List<String>) -> Unit {
    override fun invoke(urls: List<String>) {
        adapter.addData(urls)
        RemarkDialogInit.reloadRecyclerView(recyclerView, adapter)
    }
}

/*
 * Returns the callback that receives the result of restoring default books. On success it reloads
 * the books through loadData into both adapters, the indicator and the pager. On failure it shows
 * the manager lock icon again.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import kotlin.jvm.internal.Ref

internal fun recoverResultCallback(
        holder: TDialogViewHolder,
        books: Ref.ObjectRef<MutableList<Book>>,
        dataManager: StaticDataManager,
        listAdapter: BookSettingRVAdapter,
        adapter: BookGVPAdapter,
        indicatorView: IndicatorView,
        gridViewPager: DraggableGridViewPager) = { isSuccess: Boolean ->
    if (isSuccess) {
        loadData(books, dataManager, listAdapter, adapter, indicatorView, gridViewPager)
    } else {
        // bookResumeClick hides this icon before opening the restore dialog, so a failure must
        // restore it.
        holder.setVisible(R.id.iv_manager_lock, true)
    }
}

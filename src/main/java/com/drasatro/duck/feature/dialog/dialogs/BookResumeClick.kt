package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.DraggableGridViewPager
import com.drasatro.duck.widget.IndicatorView
import kotlin.jvm.internal.Ref

/**
 * 恢复默认账本
 */
internal fun bookResumeClick(
        holder: TDialogViewHolder,
        context: BaseActivity2,
        books: Ref.ObjectRef<MutableList<Book>>,
        dataManager: StaticDataManager,
        listAdapter: BookSettingRVAdapter,
        adapter: BookGVPAdapter,
        indicatorView: IndicatorView,
        gridViewPager: DraggableGridViewPager) = { _: View ->
    UMUtils.onEvent("book_resume")
    holder.setVisible(R.id.iv_manager_lock, false)
    Book2Dialog.showRecoverDialog(context, holder.getView<View>(R.id.rl_edit_function).measuredHeight, recoverResultCallback(holder, books, dataManager, listAdapter, adapter, indicatorView, gridViewPager))
}

/*
 * Returns the grid's item-click handler. In edit mode it opens the editor for the clicked book and
 * dismisses the dialog after a delay. Otherwise it dismisses the dialog and switches books only
 * when the clicked book differs from the current one.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.book.BookEditActivity
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import kotlin.jvm.internal.Ref

/**
 * 切换账本
 */
internal fun clickBookAction(isEditModel: Ref.BooleanRef, context: BaseActivity2, adapter: BookGVPAdapter, dialog: TDialog, book: Book, dataManager: StaticDataManager) = { position: Int ->
    if (isEditModel.element) {
        UMUtils.onEvent("book_edit")
        BookEditActivity.start(context as Activity, adapter.getItem(position)!!, false, false)
        dialog.dismiss(500L, false)
    } else {
        // Tapping the book that is already current only closes the dialog, with no changeBook
        // call.
        if (adapter.getItem(position) == book) {
            dialog.dismiss()
        } else {
            dialog.dismiss()
            // Re-reads the item by position because the earlier comparison did not keep it.
            dataManager.changeBook(adapter.getItem(position)!!)
        }
    }
}

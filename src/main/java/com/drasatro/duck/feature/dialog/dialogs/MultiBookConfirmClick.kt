/*
 * Confirm handler: passes the adapter's current selected books to the listener, then dismisses the
 * dialog, so the listener runs while the dialog is still open.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.dialog.BookMultiRVAdapter

internal class MultiBookConfirmClick(
    private val listener: (List<Book>) -> Unit,
    private val adapter: BookMultiRVAdapter,
    private val dialog: TDialog
) : (View) -> Unit {
    override fun invoke(p1: View) {
        listener(adapter.selectList)
        dialog.dismiss()
    }
}

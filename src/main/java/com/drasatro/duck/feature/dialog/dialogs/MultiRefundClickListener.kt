/*
 * Adapts a click on a multi-refund view into a call to onMultiRefundClick. It forwards the dialog,
 * data manager, list, context and book fixed at construction, together with the clicked view.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.manager.StaticDataManager

class MultiRefundClickListener(
    val dialog: TDialog, val manager: StaticDataManager,
    val list: List<Any>, val context: Context, val book: Book
) : View.OnClickListener {
    override fun onClick(v: View) {
        onMultiRefundClick(dialog, manager, list, context, book, v)
    }
}

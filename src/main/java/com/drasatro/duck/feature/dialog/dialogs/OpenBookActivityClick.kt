/*
 * Returns a click handler that opens the book page and dismisses the dialog after a delay. It does
 * nothing when BookDBHelper.isOverCount returns true.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.book.TBookActivity2
import com.drasatro.duck.helper.BookDBHelper

/**
 * 跳转账本页面
 */
internal fun openBookActivityClick(context: BaseActivity2, dialog: TDialog) = click@{ _: View ->
    if (BookDBHelper.isOverCount(context)) {
        return@click
    }
    TBookActivity2.start(context)
    dialog.dismiss(500L, false)
}

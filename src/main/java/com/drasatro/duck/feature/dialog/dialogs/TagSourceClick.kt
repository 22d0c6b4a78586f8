/*
 * Click handler that logs a tag_source analytics event labelled with the bookkeeping page, then
 * opens TagActivity for book_ and attr.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.tag.TagActivity
import com.drasatro.duck.util.UMUtils

internal class TagSourceClick(private val context: Context, private val book_: Book, private val attr: Int) :
    (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("tag_source", "记账页")
        TagActivity.start(context, book_, attr)
    }

}

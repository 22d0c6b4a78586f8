/*
 * Binds each Book to an item_select_book row, showing only its name in tv_name.
 */
package com.drasatro.duck.feature.appwidget.config

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book

class BookRVAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_select_book) {

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.setText(R.id.tv_name, item.name)
    }
}

package com.drasatro.duck.feature.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book

/**
 * Recycle-bin rows: the deleted book's name and when it was deleted, with recover (iv_recover) and
 * delete-for-good (iv_delete) buttons whose clicks the dialog handles.
 */
class RecoverRVAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_recover) {

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_date, item.updateDate ?: "")
    }
}

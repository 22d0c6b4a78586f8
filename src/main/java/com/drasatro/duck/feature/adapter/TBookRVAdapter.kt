/*
 * Shows book cards. A null entry acts as the "choose an existing book" card with an add icon.
 */
package com.drasatro.duck.feature.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.util.ext.setTBook

class TBookRVAdapter : BaseQuickAdapter<TBook?, BaseViewHolder>(R.layout.item_book) {


    override fun convert(holder: BaseViewHolder, item: TBook?) {

        // The selected and close markers are hidden on every card in this list.
        holder.setGone(R.id.iv_book_selected, true)
        holder.setGone(R.id.iv_close, true)
        val iv: ImageView = holder.getView(R.id.iv_book)

        // A null item is drawn as the add card rather than a book.
        if (item == null) {
            holder.setText(R.id.tv_book_name, "选择已有账本")
            iv.setImageResource(R.mipmap.ic_tbook_add)
        } else {
            holder.setText(R.id.tv_book_name, item.name)
            iv.setTBook(item)
        }
    }
}

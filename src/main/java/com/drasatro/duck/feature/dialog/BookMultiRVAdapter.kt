/*
 * Lists books with multi-selection: setSelect toggles a book in selectList and redraws every row,
 * and convert shows the name, a check icon for selected books and a suffix on the book held at
 * construction as curBook.
 */
package com.drasatro.duck.feature.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.manager.StaticDataManager

class BookMultiRVAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_template_choice) {

    var selectList = mutableListOf<Book>()
    var curBook: Book? = StaticDataManager.getInstance().book

    /**
     * Adds the book only when absent, so selectList holds no duplicates; matching uses Book
     * equality.
     */
    fun setSelect(item: Book) {
        if (selectList.contains(item)) {
            selectList.remove(item)
        } else {
            selectList.add(item)
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        val itemView = holder.getView<TextView>(R.id.tv_name)
        itemView.text = item.name
        // curBook is read once when the adapter is created, so later changes in StaticDataManager
        // are not reflected here.
        if (curBook == item) itemView.append("(当前使用)")
        // The view's selected state also decides whether the check icon shows.
        itemView.isSelected = selectList.contains(item)
        holder.setVisible(R.id.iv_choice, itemView.isSelected)
    }
}

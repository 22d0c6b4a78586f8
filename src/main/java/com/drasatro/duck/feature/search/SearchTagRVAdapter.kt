/*
 * Lists books as selectable tags, where a null entry stands for the no-limit choice. setSelect
 * toggles a book in selectList, and convert marks each row selected when its item is in that list,
 * so several tags can be selected at once.
 */
package com.drasatro.duck.feature.search

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.skin.SkinManager

class SearchTagRVAdapter : BaseQuickAdapter<Book?, BaseViewHolder>(R.layout.item_tag_search) {
    var selectList: MutableList<Book?> = ArrayList()

    /**
     * Toggles by equality and redraws every row; passing null toggles the no-limit tag.
     */
    fun setSelect(book: Book?) {
        if (selectList.contains(book))
            selectList.remove(book)
        else
            selectList.add(book)
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Book?) {
        val tv = holder.getView<TextView>(cn.smssdk.gui.R.id.tv_name)
        tv.setTextColor(SkinManager.color_selector_text_tag())
        if (item == null) {
            tv.background = SkinManager.selector_no_limit_tag()
            tv.text = "不限账本"
        } else {
            tv.background = SkinManager.selector_tag()
            tv.text = item.name
        }
        tv.isSelected = selectList.contains(item)
    }
}

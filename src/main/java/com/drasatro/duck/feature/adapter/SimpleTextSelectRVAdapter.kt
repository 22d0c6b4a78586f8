/*
 * A single-choice text list for any item type. TBook shows its name, String shows itself and Pair
 * shows its first value, with a Book second value choosing the text color. The selection is
 * compared by equality, and changing it redraws every row.
 */
package com.drasatro.duck.feature.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.invisible

class SimpleTextSelectRVAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_simple_text_select) {

    /**
     * Currently chosen item, or null for none. Setting it re-binds all rows so the check mark
     * moves.
     */
    var selectItem: T? = null

        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: T) {

        val tvText: TextView = holder.getView(R.id.tv_name)
        val select: ImageView = holder.getView(R.id.iv_select)
        if (item is TBook) {
            tvText.text = item.name
        } else if (item is String) {
            tvText.text = item
        } else if (item is Pair<*, *>) {
            tvText.text = item.first.toString()
            if (item.second is Book) {
                // Frozen books get the textLevel7 color; other books get the black/yellow
                // selector.
                if ((item.second as Book).isFreeze)
                    tvText.setTextColor(SkinManager.textLevel7())
                else
                    tvText.setTextColor(SkinManager.color_selector_black_yellow())
            }
        }
        // Uses equals, so two equal items both appear selected.
        tvText.isSelected = item == selectItem
        select.invisible(item != selectItem)
    }
}

/*
 * Binds book rows showing each name, a selection tick, a drag handle and a coloured block. Setting
 * editModel redraws all rows and swaps the tick for the drag handle. For non-VIP users, every row
 * after the first two has grey text and, when it has a tBook, a grey colour block.
 */
package com.drasatro.duck.feature.dialog

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.color

class BookSettingRVAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_book_setting),
    DraggableModule {

    var selectedBook: Book? = null

    /**
     * Every assignment redraws all rows, even when the value is unchanged.
     */
    var editModel: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.setText(R.id.tv_name, item.name)
            .setVisible(R.id.iv_selected, item == selectedBook && !editModel)
            .setVisible(R.id.iv_drag, editModel)
        val colorBlock = holder.getView<View>(R.id.layout_color_block)
        // Positions 0 and 1 keep normal colours; for example, the row at position 2 is greyed for
        // a non-VIP user.
        if (!VIPHelper.isVIP() && holder.adapterPosition > 1) {
            holder.setTextColor(R.id.tv_name, color(R.color.gray_AAAAAA))
            // The colour block is tinted only when tBook is non-null.
            item.tBook?.let {
                DrawableUtils.setTint(colorBlock.background, R.color.gray_AAAAAA)
            }
        } else {
            holder.setTextColor(R.id.tv_name, color(R.color.black_333333))
            item.tBook?.let {
                // VIP users, and the first two rows, get the book's own themeColor.
                DrawableUtils.setTint(colorBlock.background, it.themeColor)
            }
        }
    }
}

/*
 * Binds a list that mixes letter header rows and bank rows, and finds where a given header sits.
 * Each bank row styles itself from its neighbours in data. The first bank under a header gets a
 * top-rounded card, middle ones a square card, the last one a bottom-rounded card with no divider,
 * and a lone bank a fully rounded card, so a run of banks reads as one card. Shapes are tinted
 * with the skin's card colour, and logos come from the shared icon map.
 */
package com.drasatro.duck.feature.capital.bank

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Letter
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.setTIcon

class BankRVAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>() {
    /**
     * Item type 0 must be a Letter and type 1 a TBank, because convert casts each item by its
     * type.
     */
    init {
        addItemType(0, R.layout.item_bank_letter)
        addItemType(1, R.layout.item_bank)
    }

    /**
     * Scans data in order and returns the index of the first Letter whose name equals name, or -1
     * when no Letter matches.
     */
    fun findLetterPosition(name: String): Int {
        var i = 0
        for (item in data) {
            if (item is Letter) {
                if (item.name == name) {
                    return i
                }
            }
            i += 1
        }
        return -1
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            0 -> {
                val letter = item as Letter
                holder.setText(R.id.tv_name, letter.name)
            }
            1 -> {
                val position = holder.layoutPosition
                val layoutBackground = holder.getView<View>(R.id.llItem)
                // A bank row is expected never to sit at index 0; a header must come before it, or
                // this read goes out of range.
                val previous = data[position - 1]
                val size = data.size - 1
                var showLine = true
                var backgroundId = R.drawable.shape_round_white_radius_8
                // Example with data [A, bank1, bank2, B, bank3]: bank1 has a Letter before and a
                // TBank after, so it is top-rounded with a line. bank2 has a TBank before and a
                // Letter after, so it is bottom-rounded with no line. bank3 is last with a Letter
                // before, so it keeps the fully rounded default and its line.
                when (position) {
                    size -> {
                        if (previous is Letter) {
                            showLine = true
                        } else {
                            backgroundId = R.drawable.shape_round_white_down_radius_8
                            showLine = false
                        }
                    }
                    else -> {
                        val next = data[position + 1]

                        if (previous is Letter && next is TBank) {
                            backgroundId = R.drawable.shape_round_top_white_radius_8
                            showLine = true
                        } else if (previous is TBank && next is TBank) {
                            backgroundId = R.drawable.shape_white
                            showLine = true
                        } else {
                            if (previous is Letter && next is Letter) {
                                backgroundId = R.drawable.shape_round_white_radius_8
                                showLine = true
                            } else {
                                backgroundId = R.drawable.shape_round_white_down_radius_8
                                showLine = false
                            }
                        }
                    }
                }
                layoutBackground.background = drawable(backgroundId).tint(SkinManager.colorCardBackground())
                holder.setVisible(R.id.viewLine, showLine)
                val bank = item as TBank
                holder.setText(R.id.tv_name, bank.name)

                val tIcon = StaticDataManager.getInstance().tIconMap[bank.iconId]
                if (tIcon != null) {
                    val img = holder.getView<ImageView>(R.id.img_logo)
                    img.setTIcon(true, tIcon)
                } else {
                    // Clearing the image stops a recycled view from showing another bank's logo
                    // when this bank's icon is missing.
                    holder.getView<ImageView>(R.id.img_logo).setImageDrawable(null)
                }
            }
        }
    }

}

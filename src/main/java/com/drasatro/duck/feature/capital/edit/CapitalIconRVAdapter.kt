/*
 * Shows a grid of TIcon choices with their type names. Each icon is drawn with a bank flag when
 * bankId is positive, and a blue-bordered background is made visible only on the item equal to
 * selectedItem.
 */
package com.drasatro.duck.feature.capital.edit

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.setTIcon

class CapitalIconRVAdapter : BaseQuickAdapter<TIcon, BaseViewHolder>(R.layout.item_capital_icon) {

    /** 选中的图标 */
    var selectedItem: TIcon? = null
        set(value) {
            // Setting a new selection rebinds every row, so both the old and the new highlight
            // update; null clears the highlight.
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: TIcon) {
        holder.getView<ImageView>(R.id.iv_icon).setTIcon(item.bankId > 0L, item)

        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        ivBg.background = SkinManager.shape_border_1_base_solid_color(color(R.color.blue_6186FF))
        holder.setText(cn.smssdk.gui.R.id.tv_name, item.typeName)
                .setVisible(R.id.iv_bg, item == selectedItem)
    }
}

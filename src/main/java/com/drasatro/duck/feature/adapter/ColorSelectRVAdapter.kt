/*
 * Binds hex colour strings to circular swatches and puts a tinted check mark on the one equal to
 * selectedColor. Setting selectedColor redraws every swatch.
 */
package com.drasatro.duck.feature.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.tint

class ColorSelectRVAdapter(layoutResId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, null) {
    var selectedColor: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: String) {
        val ivColor = holder.getView<ImageView>(R.id.iv_color)
        // Any string containing ffffff, in any letter case, counts as white; it gets a bordered
        // background and a theme-coloured check that shows against white.
        val isWhite = item.contains("ffffff", true)
        val isSelectedColor = item == selectedColor
        // Resource 0 clears the image, so unselected swatches show no check.
        ivColor.setImageResource(if (isSelectedColor) R.mipmap.ic_checked_white else 0)
        if (isSelectedColor) {
            if (isWhite) ivColor.drawable.tint(SkinManager.colorThemeLight())
            else ivColor.drawable.tint(SkinManager.white())
        }
        if (isWhite) {
            ivColor.setBackgroundResource(R.drawable.shape_round_border_e8eaed_0_66) //白色使用带边框的背景
            // This removes a tint left on the view by an earlier non-white bind.
            ivColor.background.clearColorFilter()
        } else {
            ivColor.setBackgroundResource(R.drawable.shape_circle_base_color)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            ivColor.background.tint(Color.parseColor(item))
        }
    }
}

/*
 * Shows a list of strings for picking one: the row whose text equals choice shows its check icon
 * and takes the skin's light theme color, while every other row hides the icon.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color

class TextChoiceRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text_choice) {

    /**
     * Matched by string equality, so duplicate strings all look chosen; null marks none.
     */
    var choice: String? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setVisible(R.id.iv_choice, item == choice)
                .setTextColor(R.id.tv_text, if (item == choice) SkinManager.colorThemeLight() else color(R.color.text_level_1))
                .setText(R.id.tv_text, item)
    }
}

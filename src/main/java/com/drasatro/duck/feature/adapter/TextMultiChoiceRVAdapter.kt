/*
 * Shows a list of strings for picking several, marked by position rather than text: a row whose
 * adapter position is in selectList shows its check icon and the light theme color.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager

class TextMultiChoiceRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text_choice) {

    var selectList: MutableList<Int> = ArrayList()

    override fun convert(holder: BaseViewHolder, item: String) {
        // Inserting or removing items shifts which rows look selected unless selectList is updated
        // to match.
        val isSelect = holder.adapterPosition in selectList
        holder.setVisible(R.id.iv_choice, isSelect)
                .setTextColor(R.id.tv_text, if (isSelect) SkinManager.colorThemeLight() else SkinManager.textLevel1())
                .setText(R.id.tv_text, item)
    }
}

/*
 * Shows tag chips in a caller-supplied layout, with text and background colors taken from the
 * current skin.
 */
package com.drasatro.duck.feature.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.tint

class TagRVAdapter(val layoutId: Int) : BaseQuickAdapter<BillTag, BaseViewHolder>(layoutId) {

    override fun convert(holder: BaseViewHolder, item: BillTag) {
        holder.setText(R.id.tv_tag_name, item.name)

        val tvName: TextView = holder.getView(R.id.tv_tag_name)
        tvName.setTextColor(SkinManager.textLevel1())
        // Tint is skipped when the layout's text view has no background.
        tvName.background?.tint(SkinManager.bgLabel())
    }
}

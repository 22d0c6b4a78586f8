/*
 * Shows the names of selected tags in the delete-style chip layout.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag

/**
 * Only the name is bound; the layout supplies everything else.
 */
class TagSelectedRVAdapter : BaseQuickAdapter<BillTag, BaseViewHolder>(R.layout.item_tag_delete) {

    override fun convert(holder: BaseViewHolder, item: BillTag) {
        holder.setText(R.id.tv_tag_name, item.name)
    }
}

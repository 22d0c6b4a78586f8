package com.drasatro.duck.feature.sharebook

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R

/**
 * Member rows of a shared book: one nickname per row.
 */
class ShareBookMemberRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_share_book_member) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}

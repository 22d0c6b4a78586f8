/*
 * A quick-adapter that binds each string into the tv_item_name text view of an item_simple_text
 * row.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R

/**
 * One text row per string.
 */
class SimpleTextRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_simple_text) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item_name, item)
    }
}

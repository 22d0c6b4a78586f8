/*
 * Shows tag names in a chip layout, optionally cut down to maxLength characters.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag

class TagSimpleRVAdapter(layoutId: Int = R.layout.item_tag_horizontal) :
    BaseQuickAdapter<BillTag, BaseViewHolder>(layoutId) {

    /**
     * -1 turns truncation off; any other value is the number of characters kept before the
     * ellipsis.
     */
    var maxLength = -1

    override fun convert(holder: BaseViewHolder, item: BillTag) {
        if (maxLength == -1) {
            holder.setText(R.id.tv_tag_name, item.name)
        } else {
            // Example: maxLength 3 turns "Groceries" into "Gro…", while "Tea" is left unchanged.
            val title =
                if (item.name.length > maxLength) item.name.substring(0, maxLength) + "…" else item.name
            holder.setText(R.id.tv_tag_name, title)
        }
    }
}

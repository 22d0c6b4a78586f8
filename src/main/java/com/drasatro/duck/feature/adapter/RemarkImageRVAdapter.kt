/*
 * Lists remark pictures. Each item is a file name that setByFileName loads into the row's image
 * view.
 */
package com.drasatro.duck.feature.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.util.ext.setByFileName

class RemarkImageRVAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_remark_picture) {


    override fun convert(holder: BaseViewHolder, item: String) {
        val iv: ImageView = holder.getView(R.id.iv_picture)
        iv.setByFileName(item)
    }

}

/*
 * Binds notification rows: title, content, creation date in the year-month-day format, and an
 * unread dot.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Notification
import com.drasatro.duck.util.TimeUtils

class NoticeRVAdapter : BaseQuickAdapter<Notification, BaseViewHolder>(R.layout.item_notice) {

    override fun convert(holder: BaseViewHolder, item: Notification) {

        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(
            R.id.tv_date,
            TimeUtils.format(item.createDate, TimeUtils.getCHYearMonthDayFormat())
        )

        // The dot is hidden only when isReaded equals 1; any other value keeps it shown.
        holder.setGone(R.id.view_pointer, item.isReaded == 1)
    }
}

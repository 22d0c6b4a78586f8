/*
 * Binds help questions into rows that together look like one rounded white card. Each row shows
 * its question and a "useful" count, and the row's place in the list picks its background shape
 * and whether its divider shows. An agreed row disables the useful control and shows it dark with
 * a red icon tint.
 */
package com.drasatro.duck.feature.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.HelperBean
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.getColor

class UserHelperRVAdapter : BaseQuickAdapter<HelperBean, BaseViewHolder>(R.layout.item_helper) {

    override fun convert(holder: BaseViewHolder, item: HelperBean) {
        val ll = holder.getView<View>(R.id.ll)
        val vDivider = holder.getView<View>(R.id.v_divider)

        // Only the value 1 counts as agreed; any other value leaves the useful control active and
        // grey.
        val isAgree = item.isAgree == 1

        holder.setText(R.id.tv_question, item.question)
            .setEnabled(R.id.iv_useful, !isAgree)
            .setEnabled(R.id.tv_useful, !isAgree)
            .setTextColor(R.id.tv_useful, getColor(if (isAgree) R.color.black_333333 else R.color.gray_999999))
            .setText(R.id.tv_useful, "有用(${item.usefulCount})")

        val drawable = holder.getView<ImageView>(R.id.iv_useful).drawable
        // The tint is set on every bind, so a recycled row always matches the current item's
        // state.
        DrawableUtils.setTint(drawable, if (isAgree) R.color.red_FF8266 else R.color.gray_CCCCCC)

        // A lone row gets all corners rounded and no divider; the early return skips the cases
        // below, where position 0 would also be the last row.
        if (itemCount == 1) {
            ll.background = ContextCompat.getDrawable(context, R.drawable.shape_round_white_radius_8)
            vDivider.visibility = View.INVISIBLE
            return
        }
        when (holder.adapterPosition) {
            0 -> {
                ll.background = ContextCompat.getDrawable(context, R.drawable.shape_round_top_white_radius_8)
                vDivider.visibility = View.VISIBLE
            }
            // Example with 3 rows: position 0 gets the rounded top, 1 the plain white middle, 2
            // the rounded bottom with its divider hidden.
            itemCount - 1 -> {
                ll.background = ContextCompat.getDrawable(context, R.drawable.shape_round_white_down_radius_8)
                vDivider.visibility = View.INVISIBLE
            }
            else -> {
                ll.background = ContextCompat.getDrawable(context, R.drawable.shape_white)
                vDivider.visibility = View.VISIBLE
            }
        }
    }
}

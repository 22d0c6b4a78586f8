/*
 * Shows operation records as a single card of rows: the adapter gets a bottom spacer footer in
 * initView, then is attached to recycler_view in initData and filled with twelve empty strings.
 * Each row's background depends only on its position, so the top row is rounded above, the last
 * row below, and a lone row all round.
 */
package com.drasatro.duck.feature.sharebook

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.drawable

import kotlinx.android.synthetic.main.activity_share_book_opt.*

class ShareBookOptRecordActivity : BaseActivity2() {
    val adapter = Adapter()
    companion object{
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ShareBookOptRecordActivity::class.java));
        }
    }
    override fun initView() {
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom_50, null, false))
    }
    override fun initData() {
        recycler_view.adapter = adapter
        // convert never reads the item, so only the list length, twelve here, affects the display.
        val list = mutableListOf<String>()
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        list.add("")
        adapter.setNewInstance(list)
    }
    override fun getLayoutId(): Int {
       return R.layout.activity_share_book_opt
    }

    class Adapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_share_book_opt){
        override fun convert(holder: BaseViewHolder, item: String) {
            val pannel = holder.getView<View>(R.id.panel)
            if(data.size == 1) pannel.background = drawable(R.drawable.shape_round_white_radius_8)
            else {
                // adapterPosition counts from the first row because no header is added; with
                // twelve rows, 0 gets the top shape, 11 the bottom shape and 1 to 10 plain white.
                if(holder.adapterPosition == 0) pannel.background = drawable(R.drawable.shape_round_top_white_radius_8)
                else if(holder.adapterPosition == data.size -1) pannel.background = drawable(R.drawable.shape_round_white_down_radius_8)
                else pannel.background = drawable(R.drawable.shape_white)
            }
        }
    }
}

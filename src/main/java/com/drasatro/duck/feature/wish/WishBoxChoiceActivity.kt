/*
 * Lets the user pick one box image for a wish before editing it. The WishBean arrives as the
 * "entity" parcelable extra. The list is filled from MoneyBoxHelper.boxMap as pairs whose second
 * value is shown as an image resource. Tapping a row stores that pair's first value in the
 * adapter's selectedItem, and the next button passes the bean and that value to WishEditActivity2
 * and closes this screen.
 */
package com.drasatro.duck.feature.wish

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WishBean
import android.view.LayoutInflater

class WishBoxChoiceActivity : BaseActivity2() {

    val adapter by lazy { Adapter() }
    lateinit var wishBean: WishBean

    override fun getLayoutId(): Int {
        return R.layout.activity_wish_box_choice
    }

    override fun initView() {
        // The non-null assertion throws if the activity was launched without the "entity" extra,
        // so launching through start() keeps this from failing.
        wishBean = intent.getParcelableExtra("entity")!!
        adapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.item_header_wish_box, null, false))
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom_50, null, false))
    }

    override fun loadData() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setNewInstance(MoneyBoxHelper.boxMap.toList().toMutableList())
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectedItem = adapter.getItem(position).first

        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            WishEditActivity2.start(this, wishBean, adapter.selectedItem)
            finish()
        }
    }

    class Adapter : BaseQuickAdapter<Pair<Int, Int>, BaseViewHolder>(R.layout.item_wish_box) {

        /**
         * Holds the first value of the chosen pair and stays 0 until a row is tapped. The setter
         * rebinds every row, so the old selection loses its border and tick and only matching rows
         * show them.
         */
        var selectedItem = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun convert(holder: BaseViewHolder, item: Pair<Int, Int>) {
            holder
                .setImageResource(R.id.iv_photo, item.second)
                .setVisible(R.id.iv_select_border, item.first == selectedItem)
                .setVisible(R.id.iv_select, item.first == selectedItem)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, entity: WishBean) {
            context.startActivity(Intent(context, WishBoxChoiceActivity::class.java).putExtra("entity", entity as Parcelable))
        }
    }
}

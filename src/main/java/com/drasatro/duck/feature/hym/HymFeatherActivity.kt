/*
 * Displays a paged list of point records that HttpUser.pointRecord fetches 20 at a time. It
 * appends each page to the adapter and keeps a footer text view below the rows. initView must run
 * before loadData and the scroll listener because both use tvMore. Paging is driven by the lastId
 * cursor and the loading flag. A new page is requested whenever the list can no longer scroll
 * down, until the footer text marks the end.
 */
package com.drasatro.duck.feature.hym

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.FeatherBean
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HymFeatherActivity : BaseActivity2() {
    /**
     * Paging cursor: it is 0 for the first request, then the smallest id loaded so far.
     */
    var lastId = 0L
    /**
     * Set before the coroutine starts and cleared after the result is applied, so repeated
     * onScrolled callbacks start no overlapping request.
     */
    var loading = false
    val adapter = Adapter()
    lateinit var tvMore: TextView

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HymFeatherActivity::class.java))
        }
    }

    override fun initView() {
        val view = LayoutInflater.from(this).inflate(R.layout.item_footer_hym_feather,null,false)
        tvMore = view.findViewById(R.id.tv_more)
        adapter.addFooterView(view)
    }

    override fun loadData() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        loadList()
    }

    fun loadList(){
        if (loading) return
        loading = true
        launch {
            // A null response becomes an empty list, which ends paging through the footer text.
            val list = (withContext(Dispatchers.Default){
                (HttpUser.pointRecord(lastId,20))?.toMutableList() ?: ArrayList()
            })
            if (list.isEmpty()){
                tvMore.text = "没有更多数据"
            }else{
                // the next page starts after the smallest id loaded so far
                lastId = list.minByOrNull { it.id }!!.id
                val oldSize = adapter.data.size
                adapter.addData(list)
                // The former last row must be rebound so its isLast lines update, offset by any
                // header. For example, 20 old rows and no header rebind position 19.
                if (oldSize > 0) adapter.notifyItemChanged(oldSize - 1 + adapter.headerLayoutCount)
            }
            loading = false
        }
    }

    override fun initListener() {
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                TLog.e("BaseActivity2", "canScrollVertically:" + recyclerView.canScrollVertically(1))
                // The footer text check stops requests once the end text is shown.
                if (!recyclerView.canScrollVertically(1) && !tvMore.text.contains("没有")) {
                    loadList()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hym_feather
    }

    class Adapter: BaseQuickAdapter<FeatherBean,BaseViewHolder>(R.layout.item_hym_feather){
        override fun convert(holder: BaseViewHolder, item: FeatherBean) {
            // isFirst and isLast compare adapterPosition with data indices, so only the ends hide
            // their connector lines.
            val isFirst = holder.adapterPosition==0
            val isLast = holder.adapterPosition==data.size-1
            holder.setGone(R.id.view_top,!isFirst)
                .setGone(R.id.view_bottom,!isLast)
                .setGone(R.id.view_bottom2, isLast)
                .setText(R.id.tv_content, item.title)
                .setText(R.id.tv_time,formatTime(item.createDate, TimeUtils.getDefaultTimeFormat()))
                .setText(R.id.tv_count,if (item.pointCount>0) "+${item.pointCount}" else item.pointCount.toString())
        }
    }
}

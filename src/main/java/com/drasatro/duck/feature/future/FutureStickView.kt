/*
 * Draws a pinned month header over a bills RecyclerView and copies the row that is first visible.
 * bindRecyclerView adds a scroll listener that calls refresh. refresh caches that row's view
 * holder and MonthBillsBean, then copies the month title, amounts, label colors and arrow
 * rotation. A tap on the header sends a click to the cached row's panel, so folding happens in the
 * list and the arrow rotation is copied back. Nothing is filled in until a RecyclerView is set and
 * refresh runs.
 */
package com.drasatro.duck.feature.future

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string

class FutureStickView @JvmOverloads constructor(context: Context,
                      attrs: AttributeSet? = null,
                      defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var holder: BaseViewHolder? = null
    private var item: MonthBillsBean? = null
    private var recyclerView: RecyclerView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_future_stick, this, true)
        findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
            TLog.e("logcat", "setOnClickListener:" + this.holder + " -- item:" + this.item?.isFold)
            // With no cached holder, as before the first refresh, a tap does nothing. The arrow
            // rotation is read right after the click, so the header matches the row.
            this.holder?.let { holder ->
                holder.getView<View>(R.id.panel).performClick()
                findViewById<ImageView>(R.id.iv_arrow).rotation =
                    holder.getView<View>(R.id.iv_arrow).rotation
            }
        }
    }

    fun getHolder(): BaseViewHolder? {
        return holder
    }

    /**
     * These setters only store values and redraw nothing. The next refresh replaces holder and
     * item.
     */
    fun setHolder(holder: BaseViewHolder?) {
        this.holder = holder
    }

    fun getItem(): MonthBillsBean? {
        return item
    }

    fun setItem(item: MonthBillsBean?) {
        this.item = item
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Unlike bindRecyclerView, this adds no scroll listener, so refresh must be called by hand.
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    fun bindRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Each call adds another listener and none is removed here, so refresh runs on every
        // scroll step.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@FutureStickView.refresh()
            }
        })
    }

    fun refresh() {
        recyclerView?.let { recyclerView ->
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val adapter = recyclerView.adapter as FutureBillsActivity.Adapter
            val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
            TLog.e("logcat", "firstItemPosition:$firstItemPosition")
            // A value of -1 means no row is visible, as in an empty list, and the header keeps its
            // previous content.
            if (firstItemPosition == -1) return
            // The holder can be null when the row has no bound view at that moment. The arrow then
            // falls back to 90 degrees below.
            holder =
                recyclerView.findViewHolderForAdapterPosition(firstItemPosition) as BaseViewHolder?
            item = adapter.data[firstItemPosition]
            TLog.e("logcat", "firstItemPosition ---> $holder -- $item")
            item?.let { item ->
                findViewById<TextView>(R.id.tv_title).text = "${item.month}月"
                // With expense 20, income 30 and transfer 5, expense and income both show and
                // transfer is hidden.
                findViewById<View>(R.id.tv_expense).gone(item.expense <= 0)
                findViewById<View>(R.id.tv_expense_anchor).gone(item.expense <= 0)
                findViewById<View>(R.id.tv_income).gone(item.income <= 0)
                findViewById<View>(R.id.tv_income_anchor).gone(item.income <= 0)
                // Transfer is hidden when it is empty or when both expense and income are already shown
                findViewById<View>(R.id.tv_transfer).gone(item.transfer <= 0 ||
                        (findViewById<View>(R.id.tv_expense).visibility == View.VISIBLE &&
                                findViewById<View>(R.id.tv_income).visibility == View.VISIBLE))
                findViewById<View>(R.id.tv_transfer_anchor).gone(item.transfer <= 0 ||
                        (findViewById<View>(R.id.tv_expense).visibility == View.VISIBLE &&
                                findViewById<View>(R.id.tv_income).visibility == View.VISIBLE))
                findViewById<TextView>(R.id.tv_expense).text = item.expense.string()
                findViewById<TextView>(R.id.tv_income).text = item.income.string()
                findViewById<TextView>(R.id.tv_transfer).text = item.transfer.string()
                findViewById<TextView>(R.id.tv_income_anchor).setTextColor(PCUtils.getIColor())
                findViewById<TextView>(R.id.tv_expense_anchor).setTextColor(PCUtils.getEColor())
                val finalRotation = holder?.getView<View>(R.id.iv_arrow)?.rotation ?: 90f
                findViewById<ImageView>(R.id.iv_arrow).rotation = finalRotation
            }
        }
    }
}

/*
 * Binds capital account groups: each row shows a type header with its total or its borrow and lend
 * amounts, plus a foldable nested list of that group's accounts. For each group, convert reuses or
 * creates a nested CapitalRVAdapter, fills it with the accounts whose isHide is 0, and uses its
 * footer to preview the accounts whose isHide is 1. Long presses on the header or debt area pass
 * the holder to startDragListener, and move reorders data and then notifies with the header
 * offset. capitalDragHideView must be assigned before any bind creates a nested adapter.
 */
package com.drasatro.duck.feature.capital

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalType2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CapitalTypeHelper
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.widget.CapitalDragHideView
import java.util.Collections

class CapitalTypeRVAdapter :
    BaseQuickAdapter<CapitalType2, BaseViewHolder>(R.layout.item_capital_category) {

    /**
     * Called with the row's holder on a long press of ll_header or ll_debt; when null, the long
     * press is still consumed and nothing else happens.
     */
    var startDragListener: ((BaseViewHolder) -> Unit)? = null
    var itemChildClickListener: ((CapitalAccount, View) -> Unit)? = null
    /**
     * Copied into a nested adapter only when that adapter is created, so later changes reach only
     * new nested adapters and the footer click.
     */
    var fromTotal: Boolean = false
    /**
     * Used only while creating a nested adapter; if it is unset at that point, binding throws.
     */
    lateinit var capitalDragHideView: CapitalDragHideView

    override fun convert(holder: BaseViewHolder, item: CapitalType2) {
        (holder.itemView.context as BaseActivity2).loadChildSkin(holder.itemView)
        val isDebt = item.type == CapitalAccountType.BORROW.value || item.type == CapitalAccountType.LEND.value
        val rvDebt = holder.getView<RecyclerView>(R.id.rv_debt)
        holder.setText(R.id.tv_name, CapitalTypeHelper.getTypeStr(item.type))
        holder.setVisible(R.id.tv_amount, !isDebt)
        holder.setText(R.id.tv_amount, string(item.amount))
        // Each borrow and lend label and amount is hidden by its count alone, so a zero count
        // hides the amount whatever its value.
        holder.setGone(R.id.tv_borrow_anchor, item.borrowSize == 0)
        holder.setGone(R.id.tv_borrow_amount, item.borrowSize == 0)
        holder.setGone(R.id.tv_lend_anchor, item.lendSize == 0)
        holder.setGone(R.id.tv_lend_amount, item.lendSize == 0)
        holder.setText(R.id.tv_borrow_amount, string(item.borrowAmount))
        holder.setText(R.id.tv_lend_amount, string(item.lendAmount))
        val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
        // Rotation and visibility are reapplied on every bind because a recycled view still
        // carries the previous row's fold state.
        ivArrow.rotation = if (item.isFold) 180f else 0f
        rvDebt.gone(item.isFold)
        holder.getView<View>(R.id.ll_header).run {
            setOnLongClickListener {
                startDragListener?.invoke(holder)
                return@setOnLongClickListener true
            }
            // Both clickable areas toggle the same model flag, so the fold state survives
            // rebinding.
            setOnClickListener { fold(item, rvDebt, ivArrow) }
        }
        holder.getView<View>(R.id.ll_debt).run {
            setOnLongClickListener {
                startDragListener?.invoke(holder)
                return@setOnLongClickListener true
            }
            setOnClickListener { fold(item, rvDebt, ivArrow) }
        }

        // The nested adapter is created once per recycled view and reused afterwards
        val capitalRVAdapter = if (rvDebt.adapter == null) {
            CapitalRVAdapter().also {
                it.fromTotal = fromTotal
                // bindAdapter runs once per nested adapter, when it is first created for this
                // view.
                capitalDragHideView.bindAdapter(holder, it)
                rvDebt.adapter = it
                it.draggableModule.isDragEnabled = true
                val footerView = LayoutInflater.from(context).inflate(R.layout.item_capital_archived, null, false)
                it.addFooterView(footerView)
            }
        } else {
            rvDebt.adapter as CapitalRVAdapter
        }

        capitalRVAdapter.apply {
            footerLayout?.findViewById<TextView>(R.id.tv_already_anchor)?.text = if (item.type == 5) "已结清" else "已归档"
            footerLayout?.findViewById<View>(R.id.btn_all)
                ?.background
                ?.let { tint(it, SkinManager.bgButton1()) }
            val capitals = item.capitals
            // Accounts with isHide 1 feed the footer preview and those with 0 feed the list;
            // accounts with any other value appear in neither.
            val map = capitals.groupBy { it.isHide }
            footerLayout?.run {
                // Takes the footer layout's first child; this throws if the footer has no
                // children.
                children.first().run {
                    val breathCapitals = map[1] ?: mutableListOf()
                    setOnClickListener {
                        CapitalArchivedActivity.start(
                            this@CapitalTypeRVAdapter.context,
                            item.type,
                            this@CapitalTypeRVAdapter.fromTotal
                        )
                    }
                    gone(breathCapitals.isEmpty())
                    // All five icons are hidden first so a recycled footer keeps no icons from
                    // another group; for example, 3 hidden accounts then show only iv_1 to iv_3.
                    for (i in 1..5) {
                        findViewById<ImageView>("iv_$i".idIdentifier())
                            .gone(true)
                    }
                    breathCapitals.take(5).forEachIndexed { index, capitalAccount ->
                        findViewById<ImageView>("iv_${index + 1}".idIdentifier()).let {
                            it.gone(false)
                            it.setCapital(capitalAccount)
                        }
                    }
                    findViewById<TextView>(R.id.tv_num).apply {
                        // With 8 hidden accounts, five icons are shown and the counter reads "3+".
                        if (breathCapitals.size > 5) {
                            text = "${breathCapitals.size - 5}+"
                            gone(false)
                        } else {
                            gone(true)
                        }
                    }
                }
            }
            // When no account has isHide 0, null is passed and the list becomes empty.
            setNewInstance(map[0]?.toMutableList())
            // Must run after setNewInstance because it reads the new data; the debt area is hidden
            // for non-debt types or when no visible accounts remain.
            holder.setGone(R.id.ll_debt, !isDebt || data.isEmpty())
            setOnItemClickListener { _, view, position ->
                this@CapitalTypeRVAdapter.itemChildClickListener?.invoke(getItem(position), view)
            }
        }

    }

    /**
     * Flips isFold on the model and updates the arrow and list directly, without notifying the
     * adapter.
     */
    fun fold(
        item: CapitalType2,
        recyclerView: RecyclerView,
        ivArrow: ImageView
    ) {
        item.apply {
            isFold = !isFold
            ivArrow.rotation = if (isFold) 180f else 0f
            recyclerView.gone(isFold)
        }
    }

    fun move(fromPosition: Int, toPosition: Int) {
        var from = fromPosition
        var to = toPosition
        // A target of -1 or data.size is ignored; fromPosition is not checked.
        if (to == -1 || to == data.size) {
            return
        }
        // Adjacent swaps shift the items in between by one; for example, moving 1 to 3 swaps (1,2)
        // then (2,3), so the old items 2 and 3 end at 1 and 2.
        if (from < to) {
            for (i in from until to) {
                Collections.swap(data, i, i + 1)
            }
        } else {
            for (i in from downTo to + 1) {
                Collections.swap(data, i, i - 1)
            }
        }
        from += headerLayoutCount
        to += headerLayoutCount
        notifyItemMoved(from, to)
    }

    class DragCallBack(
        val adapter: CapitalRVAdapter,
        var listener: (RecyclerView.ViewHolder, isUp: Boolean, animateDy: Float) -> Unit
    ) : DragAndSwipeCallback(adapter.draggableModule) {
        var isUp = false

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            // Passes the frame's dY to listener; isUp is true only on the first draw after
            // getAnimationDuration and is then reset.
            listener.invoke(viewHolder, isUp, dY)
            isUp = false
        }

        override fun getAnimationDuration(
            recyclerView: RecyclerView,
            animationType: Int,
            animateDx: Float,
            animateDy: Float
        ): Long {
            // ItemTouchHelper asks for this duration when a released view starts its settle
            // animation, so the flag marks the next drawn frame.
            isUp = true
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }
    }


}

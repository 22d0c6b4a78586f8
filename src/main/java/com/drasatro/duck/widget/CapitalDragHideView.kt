/*
 * Lets a user drag a capital account row onto a bottom drop zone to archive it, or to settle it if
 * it is a debt, and otherwise saves the row's new sort order. bindAdapter installs a DragCallBack
 * and an OnItemDragListener on the CapitalRVAdapter's draggable module, and both share the local
 * isUp flag. When ItemTouchHelper requests an animation duration, DragCallBack marks a release,
 * and the next onChildDraw passes it to the listener. If the row is over the zone at that moment,
 * showDialog runs, and the drag-end handler skips reordering.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.capital.CapitalRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.HapticHelper
import com.drasatro.duck.helper.SortHelper
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color2Hex
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.isDebt

import kotlin.math.abs

class CapitalDragHideView @kotlin.jvm.JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * True while the dragged row overlaps the drop zone, so the haptic call, label and background
     * change only when the row crosses the zone edge and not on every frame.
     */
    var isIn = false

    var context_: BaseActivity2

    init {
        // The cast throws ClassCastException at construction if the view is inflated with any
        // Context that is not a BaseActivity2.
        context_ = context as BaseActivity2
        // Attached to this view, so the later findViewById calls for tv and ll_bottom resolve
        // inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_capital_drag_hide, this, true)
    }

    /**
     * Hides the account by setting isHide to 1, saving it with markUpdate and dispatching the
     * capital event, either at once or after the user confirms the dialog.
     */
    fun showDialog(capital: CapitalAccount) {
        UMUtils.onEvent("assets_archived", UMUtils.getCapitalType(capital))
        // A stored true value means the user already ticked "don't show again", so the account is
        // archived at once without a prompt.
        val show = MMKVUtil.get("capital_archived_dialog_dont_show_again", false)
        if (show) {
            UMUtils.onEvent("assets_archived_success", UMUtils.getCapitalType(capital))
            capital.isHide = 1
            CapitalDBHelper.markUpdate(capital)
            StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_CAPITAL)
            return
        }

        // Drops the first two characters of the hex string, so an 8-character value like FF336699
        // becomes 336699 inside the font tag.
        val colorHex = color2Hex(SkinManager.colorThemeLight()).substring(2)
        val cc = "<font color=\"#${colorHex}\">"
        val cc2 = "</font>"

        var msg = ""
        var title = ""
        var action = ""
        // Debts use settle wording and all other accounts use archive wording. A zero balance
        // leaves the amount out of the message.
        if (isDebt(capital)) {
            msg = when {
                // A negative debt balance is shown through abs, so -500 appears as 500 in the
                // message.
                capital.theoryAmount < 0 -> {
                    "借款$cc${string(abs(capital.theoryAmount))}${cc2}未还清，确认结清$cc${capital.name}账户${cc2}吗？<br/>结清后，账户将被隐藏，余额不再计入资产"
                }

                capital.theoryAmount > 0 -> {
                    "借款$cc${string(capital.theoryAmount)}${cc2}未收回，确认结清$cc${capital.name}账户${cc2}吗？<br/>结清后，账户将被隐藏，余额不再计入资产"
                }

                else -> {
                    "确认结清$cc${capital.name}账户${cc2}吗？<br/>结清后，账户将被隐藏"
                }
            }
            title = "结清债务"
            action = "结清"
        } else {
            msg = when {
                capital.theoryAmount > 0 -> {
                    "当前余额$cc${string(capital.theoryAmount)}${cc2}，确认归档$cc${capital.name}账户${cc2}吗？<br/>归档后，账户将被隐藏，余额不再计入资产"
                }

                // Unlike the debt branch, the negative balance is passed to string unchanged, sign
                // included.
                capital.theoryAmount < 0 -> {
                    "当前欠款$cc${string(capital.theoryAmount)}${cc2}，确认归档$cc${capital.name}账户${cc2}吗？<br/>归档后，账户将被隐藏，余额不再计入资产"
                }

                else -> {
                    "确认归档$cc${capital.name}账户${cc2}吗？<br/>归档后，账户将被隐藏"
                }
            }
            title = "归档账户"
            action = "归档"
        }

        // Dispatched before the dialog opens, whatever the user later chooses.
        StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_CAPITAL, null, true)
        AppDialog.showMessageDonShowAgainDialog(context_, Gravity.BOTTOM, title, msg, _ok = action, html = true) {
            // The first value is the confirm result and the second is the don't-show-again
            // checkbox. The preference is stored only when the user confirms.
            if (it.first) {
                if (it.second) {
                    MMKVUtil.put("capital_archived_dialog_dont_show_again", true)
                }
                UMUtils.onEvent("assets_archived_success", UMUtils.getCapitalType(capital))
                capital.isHide = 1
                CapitalDBHelper.markUpdate(capital)
                StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_CAPITAL)
            }
        }
    }

    /**
     * The holder parameter is shadowed by the callback's own holder inside the DragCallBack
     * lambda.
     */
    fun bindAdapter(holder: BaseViewHolder, adapter: CapitalRVAdapter) {
        TLog.e("logcat", "bindAdapter")
        // Reused on every frame as the output of getLocationOnScreen, so index 1 holds the row's
        // screen top.
        val arr = intArrayOf(0, 0)
        // Set when a release lands on the drop zone, so onItemDragEnd knows the row was archived
        // and not reordered.
        var isUp = false
        var kw: String = "结清"
        val back = DragCallBack(adapter) { holder, isInUp, dy ->
            holder.itemView.getLocationOnScreen(arr)
            val item = adapter.getItem(holder.adapterPosition)
            val word = if (isDebt(item)) "结清" else "归档"
            // The row counts as over the zone when its top plus the iv_menu height passes
            // ll_bottom's y.
            if ((arr[1] + holder.itemView.findViewById<View>(R.id.iv_menu).height) > findViewById<LinearLayout>(R.id.ll_bottom).y) {
                if (!isIn) {
                    isIn = true
                    HapticHelper.call2(findViewById<LinearLayout>(R.id.ll_bottom))
                    findViewById<TextView>(R.id.tv).text = "松手即可${word}"
                    findViewById<LinearLayout>(R.id.ll_bottom).setBackgroundResource(R.mipmap.ic_capital_archive_bottom_in)
                }
                // isInUp is true only on the first frame after a release, so the dialog opens once
                // per drop.
                if (isInUp) {
                    val item = adapter.data[holder.adapterPosition]
                    isUp = true
                    showDialog(item)
                }
            } else {
                if (isIn) {
                    isIn = false
                    findViewById<TextView>(R.id.tv).text = "拖到此处${word}"
                    findViewById<LinearLayout>(R.id.ll_bottom).setBackgroundResource(R.mipmap.ic_capital_archive_bottom)
                }
            }
        }
        // Limits dragging to vertical moves.
        back.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)

        adapter.draggableModule.isDragEnabled = true //开启拖拽

        adapter.draggableModule.itemTouchHelperCallback = back  //创建DragCallback，当list  item 完成Swipe 或Drag 时会回调

        // Built from the same callback, so the view-type exclusion and the release detection below
        // take effect.
        adapter.draggableModule.itemTouchHelper = ItemTouchHelper(back) //创建ItemTouchHelper	用户可以控制开启和关闭

        adapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            private var dragStart = 0

            // Passes false to gone at drag start and true at drag end. It also resets isUp, so a
            // leftover drop cannot block the next reorder.
            override fun onItemDragStart(holder_: RecyclerView.ViewHolder, pos: Int) {
                holder.itemView.elevation = getDpF(20)
                val item = adapter.getItem(holder_.adapterPosition)
                kw = if (isDebt(item)) "结清" else "归档"
                findViewById<TextView>(R.id.tv).text = "拖到此处${kw}"
                gone(this@CapitalDragHideView, false)
                isUp = false
                dragStart = pos
            }

            override fun onItemDragEnd(holder_: RecyclerView.ViewHolder, dragEnd: Int) {
                holder.itemView.elevation = 0f
                gone(this@CapitalDragHideView, true)
                TLog.e("logcat", "onItemDragEnd:" + dragStart + " -- " + dragEnd + " -- " + isUp)
                // Reorders only when the row actually moved, the end position is valid and the
                // drop did not archive it. For example, a drag from 2 to 5 gives the item now at
                // index 5 the sort value from SortHelper.
                if (dragStart != dragEnd && dragEnd != -1 && !isUp) {
                    val sort = SortHelper.dragEnd(adapter.data, dragStart, dragEnd, false)
                    val item = adapter.data[dragEnd]
                    item.sort = sort
                    TLog.e("logcat", "onItemDragEnd -- sort:" + sort)
                    CapitalDBHelper.markUpdate(item)
                    StaticDataManager.getInstance().dispatchData(Event.FLAG_DISPATCH_CAPITAL)
                }
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder?, to: Int) {

            }
        })
    }

    /**
     * Reports every drawn frame to the listener with a flag that is true only right after
     * ItemTouchHelper starts its release animation.
     */
    class DragCallBack(
            val adapter: CapitalRVAdapter,
            var listener: (RecyclerView.ViewHolder, Boolean, Float) -> Unit
    ) : DragAndSwipeCallback(adapter.draggableModule) {

        var isUp = false

        override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
        ): Int {
            // this view type is excluded from dragging
            if (viewHolder.getItemViewType() == 268436275)
                // Zero flags stop ItemTouchHelper from starting any drag or swipe on this row.
                return makeMovementFlags(0, 0)
            return super.getMovementFlags(recyclerView, viewHolder)
        }

        override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
        ) {
            TLog.e("logcat", "onChildDraw")
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            // The listener receives the flag set in getAnimationDuration. Clearing it right after
            // the call means later frames of the same animation report no release.
            listener(viewHolder, isUp, dY)
            isUp = false
        }

        override fun getAnimationDuration(
                recyclerView: RecyclerView,
                animationType: Int,
                animateDx: Float,
                animateDy: Float
        ): Long {
            // ItemTouchHelper asks for this duration when it animates a released row back into
            // place, so the call serves as the release signal.
            isUp = true
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }
    }
}

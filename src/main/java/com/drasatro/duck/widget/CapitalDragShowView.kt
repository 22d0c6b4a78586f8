/*
 * Shows a bottom bar that a capital account card can be dragged onto to undo its archived or
 * settled state. bindAdapter installs a DragCallBack in the adapter's draggable module. The
 * callback reports each drawn drag frame back to the view, which recolors the bar while the card's
 * bottom edge is past the bar's top. A drop there hands the account to dragInListener. isDebt must
 * be set before bindAdapter, because the label is built from it then.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.feature.capital.CapitalRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.HapticHelper
import kotlinx.android.synthetic.main.layout_capital_drag_show.view.*

class CapitalDragShowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var isDebt = false
    // True while the card overlaps the bar, so the haptic and highlight fire once per entry rather
    // than on every frame.
    var isIn = false

    // The hosting context must be a BaseActivity2, or this cast throws during construction.
    var context_: BaseActivity2 = context as BaseActivity2
    // Receives the account released over the bar.
    var dragInListener: ((CapitalAccount) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_capital_drag_show, this, true)
    }

    fun bindAdapter(adapter: CapitalRVAdapter) {
        val name = if (isDebt) "结清" else "归档"
        tv.text = "拖到此处取消${name}"
        ll_bottom.setBackgroundColor(SkinManager.solidArchivedDrag())

        // Reused on every drag frame to hold the card's screen position.
        val location = IntArray(2)
        // Highlights the bottom bar while the dragged card overlaps it and reports the item once it is released there
        val back = DragCallBack(adapter) { viewHolder, move, offset ->
            viewHolder.itemView.getLocationOnScreen(location)
            // The card's top plus its height gives its bottom edge. For example, a top of 1500 and
            // a height of 200 give 1700, which counts as inside a bar at 1650.
            val scope = viewHolder.itemView.findViewById<View>(R.id.ll_card).height
            if (location[1] + scope > ll_bottom.y) {
                if (!isIn) {
                    isIn = true
                    tv.text = "松手即可取消${name}"
                    HapticHelper.call2(ll_bottom)
                    ll_bottom.alpha = .9f
                    ll_bottom.setBackgroundColor(SkinManager.bgArchivedCancel())
                }
                // True only on the frame after a release began, so a drop over the bar reports the
                // account once.
                if (move) {
                    tv.text = "拖到此处取消${name}"
                    ll_bottom.alpha = 1f
                    ll_bottom.setBackgroundColor(SkinManager.solidArchivedDrag())
                    dragInListener?.invoke(adapter.getItem(viewHolder.adapterPosition))
                }
            } else {
                tv.text = "拖到此处取消${name}"
                ll_bottom.alpha = 1f
                ll_bottom.setBackgroundColor(SkinManager.solidArchivedDrag())
                if (isIn) {
                    isIn = false
                }
            }
        }
        back.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
        adapter.draggableModule.isDragEnabled = true
        adapter.draggableModule.itemTouchHelperCallback = back
        adapter.draggableModule.itemTouchHelper = ItemTouchHelper(back)
    }


    class DragCallBack(
        val adapter: CapitalRVAdapter,
        var listener: ((viewHolder: RecyclerView.ViewHolder, isUp: Boolean, dy: Float) -> Unit)
    ) : DragAndSwipeCallback(adapter.draggableModule) {

        /**
         * Set when the release animation starts and read by the next onChildDraw.
         */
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
            listener.invoke(viewHolder, isUp, dY)
            // Cleared after each report, so only one frame carries the release flag.
            isUp = false
        }

        override fun getAnimationDuration(
            recyclerView: RecyclerView,
            animationType: Int,
            animateDx: Float,
            animateDy: Float
        ): Long {
            // ItemTouchHelper asks for this duration when a drag ends, which marks the release.
            isUp = true
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }

        /**
         * Left empty, so the base class's handling of a position change is skipped.
         */
        override fun onMoved(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
        }
    }
}

/*
 * Vertical linear layout whose smoothScrollToPosition builds its own LinearSmoothScroller, so
 * programmatic smooth scrolls run at a fixed speed per pixel and stop with the target item's top
 * aligned to the start of the list.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 纵向 LinearLayoutManager，smoothScrollToPosition 比默认快（每像素约 0.05ms，默认 25ms/英寸），
 * 用于长列表一键回到顶部等远距离滚动
 */
class FastScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? =
                this@FastScrollLinearLayoutManager.computeScrollVectorForPosition(targetPosition)

            // The speed is in milliseconds per pixel and does not depend on density, so a 2000 px
            // jump is timed at about 100 ms.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                0.05f

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}

/*
 * Arranges its visible children into equal-width cells over one or two rows. onMeasure measures
 * the children and sets its own height from the first child, adding the fourth child's height when
 * there are four or more. onLayout then places each child at its cell using those measured
 * heights. Both methods filter on VISIBLE in child order, so list indices refer to the same
 * children in each. Each child keeps its own measured height, so heights within a row are not
 * equalized.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.drasatro.duck.util.TLog

class GridViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    // Up to three visible children share one row; four or five are split over two rows.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val visibleCount = children.count { it.visibility == View.VISIBLE }
        if (visibleCount == 0) return
        // The width fixed by the last measure pass; every cell width below is derived from it.
        val layoutWidth = width
        val visibleChildList = children.filter { it.visibility == View.VISIBLE }.toMutableList()
        TLog.e("logcat", "visibleChildList:${visibleChildList.size}")
        when (visibleCount) {
            1 -> {
                visibleChildList[0].layout(
                    0, 0, layoutWidth, visibleChildList[0].measuredHeight)
            }
            2 -> {
                // Integer division sends the remainder to the right cell: a width of 1001 gives
                // cells 0..500 and 500..1001.
                val itemWidth = layoutWidth / 2
                visibleChildList[0].layout(
                    0, 0, itemWidth, visibleChildList[0].measuredHeight)
                visibleChildList[1].layout(
                    itemWidth, 0, layoutWidth, visibleChildList[1].measuredHeight)
            }
            3 -> {
                // Here the last cell ends at itemWidth * 3, so a width of 1000 gives 333 and
                // leaves the rightmost pixel unused.
                val itemWidth = layoutWidth / 3
                visibleChildList[0].layout(
                    0, 0, itemWidth, visibleChildList[0].measuredHeight)
                visibleChildList[1].layout(
                    itemWidth, 0, itemWidth * 2, visibleChildList[1].measuredHeight)
                visibleChildList[2].layout(
                    itemWidth * 2, 0, itemWidth * 3, visibleChildList[2].measuredHeight)
            }
            4 -> {
                val itemWidth = layoutWidth / 2
                // The second row starts at the measured height of the first visible child.
                val rightHeight = visibleChildList[0].measuredHeight
                visibleChildList[0].layout(
                    0, 0, itemWidth, visibleChildList[0].measuredHeight)
                visibleChildList[1].layout(
                    itemWidth, 0, layoutWidth, visibleChildList[1].measuredHeight)
                visibleChildList[2].layout(0, rightHeight, itemWidth,
                    rightHeight + visibleChildList[2].measuredHeight)
                visibleChildList[3].layout(itemWidth, rightHeight,
                    layoutWidth, rightHeight + visibleChildList[3].measuredHeight)
            }
            5 -> {
                val itemWidth = layoutWidth / 3
                // Only the first child's height sets the second row's top, even if a neighbour in
                // the top row is taller.
                val leftHeight = visibleChildList[0].measuredHeight
                visibleChildList[0].layout(
                    0, 0, itemWidth, visibleChildList[0].measuredHeight)
                visibleChildList[1].layout(
                    itemWidth, 0, itemWidth * 2, visibleChildList[1].measuredHeight)
                visibleChildList[2].layout(
                    itemWidth * 2, 0, itemWidth * 3, visibleChildList[2].measuredHeight)
                // The bottom row splits into halves, unlike the thirds above it.
                visibleChildList[3].layout(0, leftHeight, layoutWidth / 2,
                    leftHeight + visibleChildList[3].measuredHeight)
                visibleChildList[4].layout(layoutWidth / 2, leftHeight,
                    layoutWidth, leftHeight + visibleChildList[4].measuredHeight)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val visibleChildList = children.filter { it.visibility == View.VISIBLE }.toMutableList()
        // With nothing visible, the size comes straight from the incoming specs.
        if (visibleChildList.size == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Children are measured against this group's whole width spec, not against their cell
        // width.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // One row: for example, a first child 120 tall plus paddingBottom 8 gives an exact height
        // of 128.
        if (visibleChildList.size < 4) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    visibleChildList[0].measuredHeight + paddingBottom, MeasureSpec.EXACTLY
                )
            )
            return
        }
        // Two rows: the first child's height plus the fourth child's, which opens the second row;
        // for example, 120 + 100 + 8 = 228.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                visibleChildList[0].measuredHeight +
                        visibleChildList[3].measuredHeight + paddingBottom, MeasureSpec.EXACTLY
            )
        )
    }
}

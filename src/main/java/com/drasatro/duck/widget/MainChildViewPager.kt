/*
 * A nested ViewPager that stops its nearest ancestor ViewPager from taking over a swipe. It does
 * this while it shows its first page, or while the finger has moved right since touch down. That
 * way the swipe stays with this inner pager.
 */
package com.drasatro.duck.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.viewpager.widget.ViewPager

class MainChildViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var downPoint = PointF()

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(evt: MotionEvent): Boolean {
        // Walks up the parent chain until it reaches a ViewPager, which is why the smart cast lets
        // p call requestDisallowInterceptTouchEvent below.
        var p: ViewParent = parent
        while (p !is ViewPager) {
            p = p.parent
        }
        when (evt.action) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.x = evt.x
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = evt.x - downPoint.x
                // Example: with currentItem 2, down at x=300 and a move to x=350 gives dx=50, so
                // the outer pager is blocked. A move to x=250 gives dx=-50 and leaves interception
                // to the outer pager.
                if (currentItem == 0 || dx > 0) {
                    p.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.dispatchTouchEvent(evt)
    }

    /*对调ViewPager因为多View的滑动有冲突所以在多View的情况下使用ViewPager用来消除冲突*/
}

/*
 * A ViewPager that takes a gesture from its children once it is clearly horizontal, and whose
 * interception can be switched off. Down stores raw screen coordinates in downPoint. Each move
 * then measures its distance from that point in screen space, independent of which child view
 * reports it.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.drasatro.duck.util.TLog
import kotlin.math.abs

open class MainViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var downPoint = PointF()
    /**
     * When false, onInterceptTouchEvent returns false at once, so children receive every event.
     * The pager's own onTouchEvent is left unchanged.
     */
    var pagingEnabled = true

    override fun onInterceptTouchEvent(evt: MotionEvent): Boolean {
        if (!pagingEnabled) {
            return false
        }
        when (evt.action) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.x = evt.rawX
                downPoint.y = evt.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val xOffset = abs(evt.rawX - downPoint.x)
                val yOffset = abs(evt.rawY - downPoint.y)
                TLog.e("MainViewPager", "xOffset:$xOffset --- yOffset:$yOffset")
                TLog.e("MainViewPager", "evt.rawX:${evt.rawX} --- downPoint.x:${downPoint.x} ---evt.rawY:${evt.rawY}---downPoint.y:${downPoint.y}")
                // Example: down at (100,500) and a move to (180,530) gives xOffset 80, which is
                // above 70 and above 30, so the pager intercepts. A move to (150,500) gives 50 and
                // falls through to the default ViewPager decision.
                if (xOffset > 70 && xOffset > yOffset) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(evt)
    }

    /*对调ViewPager因为多View的滑动有冲突所以在多View的情况下使用ViewPager用来消除冲突*/

    companion object {
        const val TAG = "MainViewPager"
    }
}

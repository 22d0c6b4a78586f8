/*
 * Extends the AndroidX pager with a flag that stops child views from claiming horizontal drags. It
 * also holds a page index that can be set before an adapter exists and is applied without
 * animation once one is set.
 */
package com.drasatro.duck.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * AndroidX ViewPager，另加：
 * - [isKeyBoardTouching]：记账键盘把自身的触摸事件转给本控件时置 true，此时不再询问子 View 能否横向滚动，
 *   使从键盘上开始的横滑也能翻页；
 * - [mCurItem]：在设置 adapter 之前指定首次显示的页（不带动画）。
 */
class ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.viewpager.widget.ViewPager(context, attrs) {

    var isKeyBoardTouching = false

    private var pendingItem = -1

    var mCurItem: Int
        get() = if (adapter == null && pendingItem >= 0) pendingItem else currentItem
        set(value) {
            if (adapter == null) {
                pendingItem = value
            } else {
                setCurrentItem(value, false)
            }
        }

    override fun setAdapter(adapter: androidx.viewpager.widget.PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter != null && pendingItem >= 0) {
            val item = pendingItem
            pendingItem = -1
            setCurrentItem(item, false)
        }
    }

    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        // With the flag set, no child is asked, so the pager may take the drag.
        if (isKeyBoardTouching) return false
        return super.canScroll(v, checkV, dx, x, y)
    }
}

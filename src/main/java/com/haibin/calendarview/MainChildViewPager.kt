/*
 * Inner ViewPager that, on each touch, stops its nearest ViewPager ancestor from intercepting, so
 * swipes reach this pager.
 */
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent

import androidx.viewpager.widget.ViewPager

class MainChildViewPager : ViewPager {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(evt: MotionEvent): Boolean {
        // The loop has no stop at the root, so this view must sit inside a ViewPager.
        var parent: ViewParent = this.parent
        // 向上查找最近的父级ViewPager
        while (parent !is ViewPager) {
            parent = parent.parent
        }
        // 阻止父级拦截触摸事件
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(evt)
    }
}

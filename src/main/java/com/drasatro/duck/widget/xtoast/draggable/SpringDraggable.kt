/*
 * Makes an XToast window follow a finger, then slides it to the nearer left or right screen edge.
 * start stores the toast, reads the touch slop and puts the touch listener on the toast's content
 * view. On a press it records the touch point and stops any running slide. On a move it places the
 * window at the finger, and on a lift or cancel it animates params.x to an edge. The listener
 * hears every touch phase and onEnd(left) when a slide finishes.
 */
package com.drasatro.duck.widget.xtoast.draggable

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import com.drasatro.duck.widget.xtoast.XToast

/**
 * 悬浮窗拖动：跟随手指移动窗口，松手后弹回离得近的左/右屏幕边，动画结束时回调 onEnd(left)
 */
class SpringDraggable {

    interface OnAnimationEndListener {
        fun onEnd(left: Boolean)
        fun onTouchUp(rawX: Float, rawY: Float)
        fun onTouchDown(rawX: Float, rawY: Float)
        fun onTouchMove(rawX: Float, rawY: Float)
    }

    var animationEndListener: OnAnimationEndListener? = null

    private var toast: XToast<*>? = null
    private var viewDownX = 0f
    private var viewDownY = 0f
    /**
     * Stays 0 until start runs, so before that isTouchMove counts any movement as a drag.
     */
    private var touchSlop = 0
    /**
     * Holds the last slide so that the next press can stop it.
     */
    private var animator: ValueAnimator? = null

    /**
     * 手指从按下点移动超过系统触摸阈值即视为拖动
     */
    fun isTouchMove(downX: Float, upX: Float, downY: Float, upY: Float): Boolean =
        Math.abs(downX - upX) > touchSlop || Math.abs(downY - upY) > touchSlop

    @SuppressLint("ClickableViewAccessibility")
    fun start(toast: XToast<*>) {
        this.toast = toast
        val view = toast.contentView ?: return
        touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        view.setOnTouchListener { v, event -> onTouch(v, event) }
    }

    private fun onTouch(view: View, event: MotionEvent): Boolean {
        val toast = toast ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // These are offsets inside the view, so subtracting them keeps the same point of
                // the view under the finger.
                viewDownX = event.x
                viewDownY = event.y
                // The listeners are removed first because a cancelled ValueAnimator still calls
                // onAnimationEnd, which would report onEnd for a slide that was stopped.
                animator?.removeAllListeners()
                animator?.cancel()
                animationEndListener?.onTouchDown(event.rawX, event.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: rawX 500 with a press at x 40 inside the view gives params.x 460.
                moveTo(toast, event.rawX - viewDownX, event.rawY - viewDownY - statusBarOffset(view))
                animationEndListener?.onTouchMove(event.rawX, event.rawY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animationEndListener?.onTouchUp(event.rawX, event.rawY)
                springToSide(toast, view, event.rawX)
            }
        }
        // 不消费事件，单击和长按仍交给 View 自己
        return false
    }

    private fun statusBarOffset(view: View): Int {
        val location = IntArray(2)
        view.rootView.getLocationOnScreen(location)
        val params = toast?.windowParams ?: return 0
        // This is the gap between the window's y and its real screen top. Example: root at screen
        // y 124 with params.y 100 gives 24.
        return location[1] - params.y
    }

    private fun moveTo(toast: XToast<*>, x: Float, y: Float) {
        val params = toast.windowParams
        // START|TOP makes x and y absolute from the top-left corner rather than offsets from the
        // centre.
        params.gravity = Gravity.START or Gravity.TOP
        params.x = x.toInt()
        params.y = y.toInt()
        toast.windowParams = params
    }

    private fun springToSide(toast: XToast<*>, view: View, rawX: Float) {
        val screenWidth = view.resources.displayMetrics.widthPixels
        val params = toast.windowParams
        // The side follows the finger at release, not the window. On a 1080 px screen, rawX 539
        // goes left and 540 goes right.
        val left = rawX < screenWidth / 2f
        val start = params.x
        // Example: a screen 1080 px wide and a view 200 px wide end the slide at x 880.
        val end = if (left) 0 else screenWidth - view.width
        animator = ValueAnimator.ofInt(start, end).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Each frame reassigns windowParams so that XToast pushes the new x to the window.
                val p = toast.windowParams
                p.x = it.animatedValue as Int
                toast.windowParams = p
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    animationEndListener?.onEnd(left)
                }
            })
            start()
        }
    }
}

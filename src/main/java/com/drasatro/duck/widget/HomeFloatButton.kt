/*
 * Implements a draggable floating image button that follows the finger, snaps to the left or right
 * screen edge on release, and slides down out of view while a list scrolls. Each move event
 * relayouts the view directly. Up or cancel calls floatButtonHoming, which places the button at
 * the bottom edge, stores the side under home_float_button_right and notifies
 * locationChangedListener. A short, still tap instead opens the bill editor, after checks on the
 * selected book. animateOut and animateIn share isAnimationOut and the view's visibility, so an
 * unforced animateIn only brings back a button that is INVISIBLE.
 */
package com.drasatro.duck.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.Interpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.isCategoryZero
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import kotlinx.coroutines.launch
import me.yokeyword.fragmentation.SupportActivity
import kotlin.math.abs

class HomeFloatButton : AppCompatImageView {
    var locationChangedListener: (() -> Unit)? = null

    companion object {
        const val TAG = "HomeFloatButton"

        private val INTERPOLATOR: Interpolator = FastOutSlowInInterpolator()
    }

    /**
     * View-local touch point from ACTION_DOWN. Because the view moves under the finger, each move
     * event is compared against it directly.
     */
    var lastX = 0

    var lastY = 0

    var downTime: Long = 0

    /**
     * Raw screen coordinates of ACTION_DOWN, compared with the release point to tell a tap from a
     * drag.
     */
    var downX = 0

    var downY = 0

    /**
     * True from the start of the hide animation until it ends or is cancelled, and blocks a second
     * animateOut.
     */
    var isAnimationOut = false

    /**
     * When set, a tap takes the calendar path, which opens the editor only if this returns a
     * non-empty string.
     */
    var createDateListener: (() -> String)? = null

    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    /**
     * Checked by animateIn unless forced; returning true keeps the button hidden.
     */
    var interrupt: () -> Boolean = {
        false
    }

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        initListener()
    }

    private fun initListener() {
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Keep the enclosing ViewPager from stealing the drag gesture
        var par: ViewParent = parent
        // Climbs parents until the first ViewPager, however deeply the button is nested.
        while (par !is ViewPager) {
            par = par.parent
        }
        par.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                downX = event.rawX.toInt()
                downY = event.rawY.toInt()
                downTime = System.currentTimeMillis()
            }
            // Cancel also snaps the button home, but it never counts as a tap.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val upX = event.rawX.toInt()
                val upY = event.rawY.toInt()
                val dx = abs(upX - downX)
                val dy = abs(upY - downY)
                // Example: with a touch slop of 8 px, lifting after 150 ms and 3 px of travel
                // opens the editor, while 10 px of travel or 250 ms makes it a drag.
                val minClickDistance = ViewConfiguration.get(context).scaledTouchSlop
                val duration = System.currentTimeMillis() - downTime
                // A short press without movement counts as a click
                if (event.action == MotionEvent.ACTION_UP && dx < minClickDistance && dy < minClickDistance && duration < 200) {
                    (getContext() as BaseActivity2).launch {
                        val selectBook =
                            dataManager.book
                        if (selectBook != null) {
                            if (isCategoryZero(selectBook)) {
                                toast { "账本中无分类，请在修改账本页面添加分类" }
                            } else {
                                // When isOverCount returns true for the book's localId, the tap
                                // opens nothing here.
                                if (!BillDBHelper.isOverCount(context as SupportActivity, selectBook.localId)) {
                                    if (createDateListener == null) {
                                        UMUtils.onEvent("homepage_create")
                                        BillEditActivity2.start(context)
                                    } else {
                                        // A null or empty string from the listener drops the
                                        // calendar path silently.
                                        createDateListener?.invoke().run { if (isNullOrEmpty()) null else this }
                                            ?.run {
                                                UMUtils.onEvent("calendar_create")
                                                BillEditActivity2.start(context, initCreateDate = utc())
                                            }
                                    }
                                }
                            }
                        } else {
                            toast { "请先创建一个账本" }
                        }
                    }
                }
                // Runs after every up or cancel, tap or not, and passes true so
                // locationChangedListener fires.
                floatButtonHoming(false, true)
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: a down at x=40 followed by a move at x=55 shifts the view 15 px right,
                // after which the finger is again near x=40 in view coordinates.
                val offsetX = x - lastX
                val offsetY = y - lastY

                layout(
                    left + offsetX,
                    top + offsetY,
                    right + offsetX,
                    bottom + offsetY
                )
            }
        }
        return true
    }

    /**
     * Snaps the button to the left or right edge and remembers the chosen side.
     */
    fun floatButtonHoming(init: Boolean, invokeListener: Boolean = false) {
        // Centre line for choosing a side. A left edge past it means the button's centre is right
        // of the screen's centre; for example, screenWidth 1080 and width 150 give 465.
        val maxX = screenWidth / 2 - width / 2
        val offsetY = getDp(5.66f)
        val horizontalOffset = getDp(1.33)
        val bottom = screenHeight - getDp(48) - offsetY
        val top = bottom - height
        var right = 0
        var isSlideRight = false

        // On init the saved side is used, defaulting to right. Otherwise the position after
        // dragging decides the side and the result is saved.
        if (init) {
            isSlideRight =
                MMKVUtil.get("home_float_button_right", true)
            if (isSlideRight) {
                right = screenWidth - horizontalOffset
            } else {
                right = width + horizontalOffset
            }
        } else {
            TLog.e(TAG, "left:$left\tcenterLine:${maxX}")
            // Here left is still the view's current position, because the local left is declared
            // further down.
            if (left > maxX) {
                right = screenWidth - horizontalOffset
                MMKVUtil.put("home_float_button_right", true)
                isSlideRight = true
            } else {
                right = width + horizontalOffset
                MMKVUtil.put("home_float_button_right", false)
            }
        }
        // Example: screenWidth 1080, width 150 and horizontalOffset 4 put a right-side button at
        // 926..1076 and a left-side one at 4..154.
        val left = right - width
        TLog.e(TAG, "l:$left\tt:$top\tr:$right\tb:$bottom")
        layout(left, top, right, bottom)
        (layoutParams as ConstraintLayout.LayoutParams).run {
            horizontalBias = if (isSlideRight) {
                1f
            } else {
                0f
            }
            layoutParams = this
        }

        if (invokeListener) {
            locationChangedListener?.invoke()
        }
    }

    fun animateIn(forced: Boolean = false) {
        // Unless forced, only an INVISIBLE button animates back, and only when interrupt returns
        // false. A forced call shows even a GONE button.
        if (!forced && (interrupt() || visibility == View.VISIBLE || visibility == View.GONE)) {
            return
        }
        TLog.e(TAG, "animateIn")
        visibility = View.VISIBLE
        ViewCompat.animate(this).translationY(0f).setInterpolator(INTERPOLATOR).withLayer()
            .setListener(null).start()
    }

    fun animateOut() {
        if (isAnimationOut || visibility == View.INVISIBLE || visibility == View.GONE) return

        TLog.e(TAG, "animateOut:$marginBottom")
        // Slides down by its height plus its bottom margin, so it clears the bottom edge.
        ViewCompat.animate(this).translationY(height + marginBottom.toFloat())
            .setInterpolator(INTERPOLATOR).withLayer().setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                    isAnimationOut = true
                }

                override fun onAnimationEnd(view: View) {
                    isAnimationOut = false
                    // Setting INVISIBLE rather than GONE keeps animateIn able to bring the button
                    // back.
                    visibility = INVISIBLE
                }

                override fun onAnimationCancel(view: View) {
                    // A cancelled hide leaves the button visible and allows another animateOut.
                    isAnimationOut = false
                }
            }).start()
    }

    fun whenRecyclerViewScroll(dy: Int) {
        // Positive dy hides the button and negative dy shows it; zero does nothing.
        if (dy > 0 && !isAnimationOut && visibility == View.VISIBLE) {
            animateOut()
        } else if (dy < 0 && visibility != View.VISIBLE) {
            animateIn()
        }
    }

    /**
     * Zero when the layout params carry no margins.
     */
    private val marginBottom: Int
        get() {
            val layoutParams = layoutParams
            return if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin
            } else {
                0
            }
        }
}

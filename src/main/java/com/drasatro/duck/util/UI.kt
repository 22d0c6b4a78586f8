/*
 * Top-level Android helpers for dimension conversion, screen size, resource and color lookup,
 * toasts, view visibility, drawable tinting, a translationY animator, and Double arithmetic and
 * text helpers that delegate to DoubleUtils, SPUtils and RegexUtils. Most helpers read resources
 * through `context`; the dp extensions use system Resources instead. All delayed and main-thread
 * work goes through one shared main-looper Handler. The plain functions near the end repeat the
 * extensions with the receiver as the first argument, each under its own JVM name.
 */
package com.drasatro.duck.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.Display
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun getScreenWidth(): Int {
    return UI.getScreenWidth(context)
}

/**
 * 获取屏幕高度
 */
fun getScreenHeight(): Int {
    return UI.getScreenHeight(context)
}

fun getScreenWidthHeightRatio():Float{
    // Height divided by width as a Float, e.g. 2400 / 1080 ≈ 2.22. A width of 0 makes the float
    // division give Infinity rather than throw.
    return getScreenHeight()*1f/ getScreenWidth()
}

fun bold(tv: TextView) {
    tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
}

fun unBold(tv: TextView) {
    tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
}

/**
 * The receiver is truncated to Int before scaling, and the product is truncated again. With
 * density 2.75, 1.5.dp is 1 * 2.75 = 2.75 → 2.
 */
val Number.dp: Int
    get() = (this.toInt() * Resources.getSystem().displayMetrics.density).toInt()

val Number.dpF: Float
    get() = this.toInt() * Resources.getSystem().displayMetrics.density

/**
 * dp转pix
 */
fun dpToPx(dpValue: Float): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at density
    // 2.625 is 26.25 + 0.5 → 26.
    return (dpValue * density + 0.5f).toInt()
}

/**
 * pix转dp
 */
fun pxToDp(pxValue: Float): Float {
    var scale = context.resources.displayMetrics.density
    // Rounded to a whole dp before being widened to Float, e.g. 100 px / 2.625 = 38.1 → 38.0.
    return (pxValue / scale + 0.5f).toInt().toFloat()
}

/**
 * sp转pix
 */
fun spToPx(spValue: Float): Float {
    var fontScale = context.resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5f).toInt().toFloat()
}

fun getColor(id: Int): Int {
    return ContextCompat.getColor(
        context,
        id
    )
}

fun Int.color(context_: Context = context): Int {
    return ContextCompat.getColor(context_, this)
}

fun Int.colorStateList(): ColorStateList? {
    return ContextCompat.getColorStateList(context, this)
}

fun String?.hex2Color(default: Int = Color.WHITE): Int {
    return try {
        // Null or empty input returns default without parsing. Anything Res.formatColor throws
        // also falls back to default.
        if (!this.isNullOrEmpty()) {
            Res.formatColor(this.toString())
        } else default
    } catch (e: Exception) {
        default
    }
}

fun Int.color2Hex(): String {
    // Prints all 32 bits as eight upper-case hex digits, alpha first and without '#'. For example,
    // 0xFF336699 gives "FF336699".
    return String.format("%08X", this)
}


fun String.idIdentifier(): Int {
    return context.resources.getIdentifier(
        this,
        "id",
        context.packageName
    )
}

/**
 * 获取字符串资源
 */
fun getString(id: Int): String {
    return context.getString(id)
}

/**
 * 获取字符串数组资源
 */
fun getStringArray(id: Int): Array<String> {
    return context.resources.getStringArray(id)
}

/**
 * 获取字符串资源
 * 可变参数
 */
fun getString(
    id: Int,
    vararg formatArgs: String
): String {
    return context.getString(id, *formatArgs)
}

/**
 * Bound to the main looper, so every block given to runDelayed, or to runMainThread with isThread
 * true, runs on the main thread. removeDelayed can only cancel callbacks posted to this handler.
 */
private val handler = Handler(Looper.getMainLooper())

fun removeDelayed(r: Runnable) {
    handler.removeCallbacks(r)
}

fun runDelayed(
    delayMillis: Long,
    block: () -> Unit
) {
    handler.postDelayed(block, delayMillis)
}

fun runMainThread(
    isThread: Boolean = true,
    block: () -> Unit
) {
    // With isThread true the block is always queued, even when called from the main thread, so it
    // runs after the current message. With false it runs at once on the calling thread.
    if (isThread) {
        handler.post(block)
    } else {
        block()
    }
}

fun toast(msg: CharSequence) {
    // Posted to the main handler, so it may be called from any thread. The lambda and resource
    // overloads below call ToastUtils directly on the calling thread.
    runMainThread {
        ToastUtils.showToast(
            context,
            msg
        )
    }
}

fun toast(block: () -> String) {
    ToastUtils.showToast(
        context,
        block()
    )
}

fun toast(res: Int) {
    ToastUtils.showToast(
        context,
        res
    )
}

fun View.removeParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.gone(any: Any?) {
    // Null hides the view with GONE and any other value shows it. A Boolean argument resolves to
    // the Boolean overload instead.
    gone(any == null)
}

fun View.invisible(any: Any?) {
    invisible(any == null)
}

fun View.gone(isHidden: Boolean) {
    visibility = if (isHidden) View.GONE else View.VISIBLE
}

fun View.invisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.setOnLayoutSuccessListener(listener: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener runs on the first global layout and then unregisters itself, so later
            // layouts don't call it again.
            listener()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

/**
 * 按相邻元素分组：predicate(当前, 上一个) 为 true 时并入上一组，否则新开一组
 */
inline fun <T> Iterable<T>.split(predicate: (T, T) -> Boolean): ArrayList<ArrayList<T>> {
    // With predicate { cur, prev -> cur == prev + 1 }, [1, 2, 4, 5, 7] gives [[1, 2], [4, 5],
    // [7]]. An empty input gives an empty list.
    val outList = arrayListOf<ArrayList<T>>()
    var beforeItem: T? = null
    for ((index, it) in this.withIndex()) {
        if (index == 0) {
            outList.add(arrayListOf<T>(it))
        } else {
            // The cast holds because beforeItem is set at the end of every pass, so from index 1
            // on it is the previous element, even when that element is null.
            if (predicate(it, beforeItem as T)) {
                outList[outList.lastIndex].apply {
                    add(it)
                }
            } else {
                outList.add(arrayListOf<T>(it))
            }
        }
        beforeItem = it
    }
    return outList
}

/**
 * 判断虚拟导航栏是否显示
 * @param activity 当前activity
 * @return true 表示显示了, false表示隐藏了
 */
fun isNavigationBarShow(activity: Activity): Boolean {
    return if (Build.VERSION.SDK_INT >= 17) {
        val display: Display = activity.windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size)
        display.getRealSize(realSize)
        // Only heights are compared: a gap between the full and the usable display height counts
        // as a bar. A bar that only narrows the width is not detected.
        realSize.y != size.y
    } else {
        val menu = ViewConfiguration.get(activity).hasPermanentMenuKey()
        val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // Before API 17, a bar is assumed when the device has neither a permanent menu key nor a
        // hardware back key.
        !menu && !back
    }
}


fun Int.integer(): Int = context.resources.getInteger(this)

fun Int.string(): String = context.getString(this)

fun Int.string(format: Int): String = context.getString(this, format)

fun Int.string(vararg format: Any): String = string().format(*format)

fun Int.stringArray(): Array<String> = context.resources.getStringArray(this)

infix fun Double.add(other: Double): Double = DoubleUtils.add(this, other)

infix fun Double.divide(other: Double): Double = DoubleUtils.divide(this, other)

infix fun Double.sub(other: Double): Double = DoubleUtils.sub(this, other)

fun Double.string(): String =
    DoubleUtils.getDoubleString(this)

fun Double.string(show: Boolean): String =
    DoubleUtils.getDoubleString(this, show)

fun putSp(key: String,value:Any):Unit=SPUtils.put(context,key,value)

fun <T> getSp(key: String,default:Any):T{
   // The cast to T is unchecked because of erasure, so a type mismatch surfaces as
   // ClassCastException where the caller uses the value.
   return SPUtils.get(context, key, default) as T
}

fun Editable.double(): Double =
    if (this.toString().isNotEmpty()) this.toString().toDouble() else 0.0

fun CharSequence?.double(): Double =
    if (this != null && this.toString().isNotEmpty()) this.toString().toDouble() else 0.0



/**
 * 判断中英文
 */
fun supportEn2Cn1(text: String, maxLength: Int = 4): Pair<Int, Double> {
    // Characters for which RegexUtils.isEnAndNum is true weigh 0.5, and all others weigh 1.
    // showIndex keeps the index of the first character that pushes the total past maxLength.
    var word = 0.0
    var showIndex = 0
    var i = 0
    text.forEach {
        if (RegexUtils.isEnAndNum(it.toString())) {
            word = word.add(0.5)
        } else {
            word += 1
        }
        // With maxLength 4, if only a and b match, "ab中文字x" sums 0.5, 1, 2, 3, 4, 4.5, giving
        // showIndex 5 and the result (5, 4.5).
        if (word > maxLength && showIndex == 0) {
            showIndex = i
        }
        i++
    }
    // 0 also stands for "never passed", so text that passes the limit at index 0 reports
    // text.length.
    return Pair((if (showIndex == 0) text.length else showIndex), word)
}

fun isNotNull(vararg any: Any?): Boolean {
    return any.any { it == null }.not()
}

fun startAnimator(
    view: View,
    from: Float,
    to: Float,
    dur: Long = 300,
    interp: TimeInterpolator = LinearInterpolator(),
    endListener: (() -> Unit)? = null
) {
    val animator = ObjectAnimator.ofFloat(view, "translationY", from, to)
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(p0: Animator) {

        }

        override fun onAnimationEnd(p0: Animator) {
            // Android calls onAnimationEnd after onAnimationCancel too, so endListener also runs
            // when the animation is cancelled.
            endListener?.invoke()
        }

        override fun onAnimationCancel(p0: Animator) {
        }

        override fun onAnimationRepeat(p0: Animator) {
        }
    })
    animator.duration = dur
    animator.interpolator = interp
    animator.start()
}


infix fun Drawable.tint(color: Int): Drawable {
    // mutate() gives the drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    val wrappedDrawable = DrawableCompat.wrap(this).mutate()
    DrawableCompat.setTint(wrappedDrawable, color)
    return wrappedDrawable
}

fun Drawable.tintOrigin(color: Int): Drawable {
    val wrappedDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTint(wrappedDrawable, color)
    return wrappedDrawable
}

fun Drawable?.selectorTint(color: Int) {
    // The receiver must be backed by a DrawableContainer, such as a selector, or the cast throws
    // ClassCastException. Each child goes through tint and is therefore mutated.
    this?.apply {
        (constantState as DrawableContainer.DrawableContainerState).children?.forEach {
            it?.tint(color)
        }
    }
}

/**
 * 对选择器中状态与 state 匹配的子 Drawable 回调 listener
 */
fun Drawable?.selectorTint(state: IntArray, listener: (Drawable) -> Unit) {
    this?.apply {
        TLog.e("selectorTint", "children size：${(constantState as DrawableContainer.DrawableContainerState).children?.size}  ${state.joinToString(",") { it.toString() }}")
        (constantState as DrawableContainer.DrawableContainerState).children?.forEach { child ->
            state.forEach { target ->
                child?.state?.forEach { current ->
                    TLog.e("selectorTint", "t1:$current")
                    // Only positive state values match. The listener runs once per matching pair,
                    // so a child holding several target states is passed more than once.
                    if (current > 0 && current == target) {
                        listener(child)
                    }
                }
            }
        }
    }
}

fun Int.drawable(): Drawable {
    // !! turns a null from ContextCompat.getDrawable into a NullPointerException.
    return ContextCompat.getDrawable(context, this)!!
}

fun Drawable.clearTint(): Drawable {
    val wrappedDrawable = DrawableCompat.wrap(this).mutate()
    DrawableCompat.clearColorFilter(wrappedDrawable)
    return wrappedDrawable
}

fun Double.maxZero(): Double {
    // Caps at zero: positive values become 0.0 and the rest pass through, e.g. 3.5 → 0.0 and -2.0
    // → -2.0.
    return if (this > 0) 0.0 else this
}

fun Double.minZero(): Double {
    return if (this < 0) 0.0 else this
}

fun Int.minZero(): Int {
    return if (this < 0) 0 else this
}

// The same helpers called with the receiver as the first argument, and the names the callers use
// for the dimension and screen properties. Their JVM names differ from the extensions' so both can
// live in this file.

@JvmName("getDpOf")
fun getDp(value: Number): Int = value.dp

@JvmName("getDpFOf")
fun getDpF(value: Number): Float = value.dpF

@JvmName("getDpOfReceiver")
fun Number.getDp(): Int = dp

fun Number.pxToDp(): Float = pxToDp(this.toFloat())

val screenWidth: Int
    @JvmName("screenWidth") get() = getScreenWidth()

val screenHeight: Int
    @JvmName("screenHeight") get() = getScreenHeight()

val screenWidthHeightRatio: Float
    @JvmName("screenWidthHeightRatio") get() = getScreenWidthHeightRatio()

fun Number.dpToPx(): Int = dpToPx(this.toFloat())

@JvmName("runDelayedOf")
fun Long.runDelayed(block: () -> Unit) = runDelayed(this, block)

/**
 * The cast selects toast(CharSequence), which posts to the main thread.
 */
fun String.toast() = toast(this as CharSequence)

fun color(id: Int): Int = id.color()

@JvmName("stringOf")
fun string(id: Int): String = id.string()

@JvmName("stringOf")
fun string(id: Int, vararg format: Any): String = id.string(*format)

@JvmName("stringOf")
fun string(value: Double): String = value.string()

@JvmName("stringOf")
fun string(value: Double, show: Boolean): String = value.string(show)

@JvmName("stringArrayOf")
fun stringArray(id: Int): Array<String> = id.stringArray()

@JvmName("integerOf")
fun integer(id: Int): Int = id.integer()

@JvmName("drawableOf")
fun drawable(id: Int): Drawable = id.drawable()

@JvmName("tintOf")
fun tint(drawable: Drawable, color: Int): Drawable = drawable.tint(color)

@JvmName("hex2ColorOf")
fun hex2Color(hex: String?, default: Int = Color.WHITE): Int = hex.hex2Color(default)

@JvmName("color2HexOf")
fun color2Hex(color: Int): String = color.color2Hex()

@JvmName("idIdentifierOf")
fun idIdentifier(name: String): Int = name.idIdentifier()

@JvmName("goneOf")
fun gone(view: View?, isHidden: Boolean) {
    view?.gone(isHidden)
}

@JvmName("invisibleOf")
fun invisible(view: View?, invisible: Boolean) {
    view?.invisible(invisible)
}

@JvmName("addOf")
fun add(value: Number, other: Number): Double = value.toDouble() add other.toDouble()

@JvmName("subOf")
fun sub(value: Number, other: Number): Double = value.toDouble() sub other.toDouble()

@JvmName("divideOf")
fun divide(value: Number, other: Number): Double = value.toDouble() divide other.toDouble()

@JvmName("minZeroOf")
fun minZero(value: Double): Double = value.minZero()

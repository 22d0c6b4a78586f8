/*
 * Shows an in-window popup with no window of its own. The caller fills the lateinit views and sets
 * init. covert then inflates a layout into rootView and binds it through a TDialogViewHolder. show
 * stacks navigationSpace and rootView inside the background mask, adds the mask to decorRootView,
 * starts the enter animation and the keyboard, and registers with TDialogManager. dismiss plays
 * the exit animation and then calls remove, which detaches the views, unregisters and calls
 * dismissListener. isShowing and isDismissing stop repeated show and dismiss calls from
 * overlapping.
 */
package com.drasatro.duck.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AnimRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.drasatro.duck.R
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * 依附宿主 Activity 窗口的弹窗：不开新窗口，把遮罩 [background]（内含 [rootView] 与底部导航栏占位
 * [navigationSpace]）加到 [decorRootView] 上。
 *
 * 调用方先把 window/decorView/decorRootView/rootView/navigationSpace 设好并置 init，
 * 再 [covert] 填充布局、[show] 显示；未 init 时 covert 与 show 都不做任何事。
 */
class TDialog(val context: Context) {

    @JvmField
    var init = false

    /**
     * For a property named isInit, Kotlin names the setter setInit, which would clash with the
     * setInit function below. The JvmName gives it a distinct JVM name.
     */
    var isInit: Boolean
        get() = init
        @JvmName("setIsInit")
        set(value) {
            init = value
        }

    fun setInit(init: Boolean) {
        this.init = init
    }

    lateinit var window: Window
        /**
         * The setter is renamed so the explicit setWindow function can exist without a JVM
         * signature clash. decorRootView uses the same pattern.
         */
        @JvmName("assignWindow") set

    fun setWindow(window: Window) {
        this.window = window
    }

    lateinit var decorView: View

    lateinit var decorRootView: ViewGroup
        @JvmName("assignDecorRootView") set

    fun setDecorRootView(decorRootView: ViewGroup) {
        this.decorRootView = decorRootView
    }

    /** 弹窗内容的容器，布局填充在其中 */
    lateinit var rootView: ConstraintLayout

    /** 导航栏占位，位于遮罩底部，颜色为 [navBarColor] */
    lateinit var navigationSpace: View

    /** 遮罩，dimAmount 默认 0.4 */
    val background = TBackground(context)

    /** 设置遮罩样式（如 dimAmount） */
    fun background(config: TBackground.() -> Unit): TDialog {
        // The block runs with background as its receiver. Setting dimAmount in it goes through
        // setDimAmount and recolours the mask at once.
        background.config()
        return this
    }

    @JvmField
    var gravity = Gravity.CENTER

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    /** 左右边距 (dp) */
    @JvmField
    var margin = 0f

    fun setMargin(margin: Float) {
        this.margin = margin
    }

    /** 底部边距 (dp) */
    @JvmField
    var marginBottom = 0f

    fun setMarginBottom(marginBottom: Float) {
        this.marginBottom = marginBottom
    }

    @AnimRes
    @JvmField
    var inAnim = 0

    fun setInAnim(@AnimRes inAnim: Int) {
        this.inAnim = inAnim
    }

    @AnimRes
    @JvmField
    var outAnim = 0

    fun setOutAnim(@AnimRes outAnim: Int) {
        this.outAnim = outAnim
    }

    @JvmField
    var navBarColor = 0

    fun setNavBarColor(navBarColor: Int) {
        this.navBarColor = navBarColor
    }

    /** 点击遮罩或返回键是否关闭 */
    @JvmField
    var isCancelable = true

    fun setCancelable(cancelable: Boolean) {
        isCancelable = cancelable
    }

    var cancelable: Boolean
        @JvmName("cancelable") get() = isCancelable
        /**
         * The renamed setter keeps this property's accessor from clashing with the setCancelable
         * function.
         */
        @JvmName("assignCancelable") set(value) {
            isCancelable = value
        }

    @JvmField
    var dismissListener: (() -> Unit)? = null

    fun setDismissListener(dismissListener: (() -> Unit)?) {
        this.dismissListener = dismissListener
    }

    /** 为 true 时由调用方创建 [calcKeyboard]；显示时它接管 showKeyboardView 的输入 */
    @JvmField
    var useCalcKeyboard = false

    @JvmField
    var calcKeyboard: CalcKeyboard? = null

    /**
     * calcKeyboard is a JvmField, so no getter or setter is generated for it. These two functions
     * give Java callers accessor methods.
     */
    fun getCalcKeyboard(): CalcKeyboard? = calcKeyboard

    fun setCalcKeyboard(calcKeyboard: CalcKeyboard?) {
        this.calcKeyboard = calcKeyboard
    }

    /** 显示时是否立即弹出键盘（软键盘或计算器键盘） */
    @JvmField
    var firstShowKeyboard = true

    fun setFirstShowKeyboard(firstShowKeyboard: Boolean) {
        this.firstShowKeyboard = firstShowKeyboard
    }

    /** 弹出软键盘时是否仍播放进入动画 */
    @JvmField
    var enableKeyboardAnim = true

    fun setEnableKeyboardAnim(enable: Boolean) {
        enableKeyboardAnim = enable
    }

    var isShowing = false
        private set

    /** covert 之后可用 */
    lateinit var holder: TDialogViewHolder
        private set

    /**
     * Returns null until covert has run, so show and the mask click handler can work with no bound
     * layout.
     */
    private val viewHolder: TDialogViewHolder?
        get() = if (::holder.isInitialized) holder else null

    /** 关闭时是否收起软键盘 */
    @JvmField
    var dismissHideKeyboard = true

    fun setDismissHideKeyboard(dismissHideKeyboard: Boolean) {
        this.dismissHideKeyboard = dismissHideKeyboard
    }

    private var isDismissing = false

    /**
     * 把 [layoutId] 填充进 [rootView]，再以其 ViewHolder 与本弹窗调用 [binder]
     */
    fun covert(@LayoutRes layoutId: Int, binder: TDialogViewHolder.(TDialog) -> Unit): TDialog {
        // Before init the lateinit views may be unassigned, so reading rootView here would throw.
        if (!init) return this
        // Clearing first means a second covert replaces the earlier layout instead of adding a
        // second copy. The holder is rebuilt to match.
        rootView.removeAllViews()
        LayoutInflater.from(context).inflate(layoutId, rootView, true)
        holder = TDialogViewHolder(rootView)
        holder.binder(this)
        return this
    }

    fun show(): TDialog {
        // A second show while visible would try to add the mask to decorRootView again, so it
        // returns early.
        if (!init || isShowing) return this
        isShowing = true
        isDismissing = false

        // A view with a parent cannot be added elsewhere. Each show therefore clears the mask and
        // detaches all three views from wherever an earlier show left them.
        background.removeAllViews()
        (background.parent as? ViewGroup)?.removeView(background)
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        (navigationSpace.parent as? ViewGroup)?.removeView(navigationSpace)

        navigationSpace.setBackgroundColor(navBarColor)
        // The placeholder spans the full width, is as tall as the navigation bar inset, and sits
        // on the bottom edge of the mask.
        background.addView(navigationSpace, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, navBarHeight()
        ).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })

        // Example: a 16dp margin at density 3 gives 48.5, which truncates to 48px.
        val marginPx = dpToPx(margin)
        background.addView(rootView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // Both the left/right and the start/end margins are set, so the inset applies in
            // either layout direction.
            leftMargin = marginPx
            rightMargin = marginPx
            marginStart = marginPx
            marginEnd = marginPx
            // Only the vertical bits of gravity count. Gravity.CENTER masks to CENTER_VERTICAL and
            // takes the else branch, which pins the content between the top and the placeholder,
            // centring it there. TOP pins only the top. BOTTOM rests the content on the
            // placeholder.
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // This constraint refers to navigationSpace.id, so the caller must give the
                // placeholder an id.
                Gravity.BOTTOM -> bottomToTop = navigationSpace.id
                else -> {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToTop = navigationSpace.id
                }
            }
            // In the TOP case no bottom constraint is set, so this margin has nothing to push
            // against.
            bottomMargin = dpToPx(marginBottom)
        })

        // Taps on the mask outside the content first reach the holder's outerListener, if one is
        // bound. They close the dialog only when isCancelable is true.
        background.setOnClickListener {
            viewHolder?.outerListener?.invoke()
            if (isCancelable) dismiss()
        }
        decorRootView.addView(
            background,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        val keyboardView = viewHolder?.showKeyboardView
        // With no keyboard view the enter animation always plays (when set). With a keyboard view
        // it plays only if enableKeyboardAnim is true.
        if (inAnim != 0 && (keyboardView == null || enableKeyboardAnim)) {
            rootView.startAnimation(AnimationUtils.loadAnimation(context, inAnim))
        }
        val keyboard = calcKeyboard
        // The calculator keyboard is used only when it exists and showKeyboardView is an EditText.
        // A non-EditText keyboard view falls through to the soft keyboard branch.
        if (firstShowKeyboard && keyboard != null && keyboardView is EditText) {
            // 计算器键盘代替软键盘，输入到 showKeyboardView；显示与关闭由弹窗负责
            keyboard.config {
                editText = keyboardView
                isDialog = true
            }
            keyboard.show()
            // The keys lie over the screen's bottom: the dialog stands on a space as high as they are.
            keyboard.keyboardView.findViewById<View>(R.id.ll_keyboard)
                .addOnLayoutChangeListener { keys, _, top, _, _, _, _, _, _ ->
                    val height = (keys.parent as View).height - top
                    // Setting the height only when it changes keeps each layout pass from
                    // scheduling another one without end.
                    if (navigationSpace.layoutParams.height != height) {
                        navigationSpace.layoutParams.height = height
                        // The layout request is posted so it runs after the current layout pass,
                        // not during it.
                        navigationSpace.post { navigationSpace.requestLayout() }
                    }
                }
        } else if (firstShowKeyboard && keyboardView != null) {
            // Focus comes first, because the input method shows only for the view that has focus.
            keyboardView.requestFocus()
            inputMethodManager()?.showSoftInput(keyboardView, InputMethodManager.SHOW_IMPLICIT)
        }
        // add moves this dialog to the end of the manager's list, making it the first one the back
        // key closes.
        TDialogManager.add(this)
        return this
    }

    /**
     * 播放退出动画（若有）后移除弹窗，再回调 [dismissListener]
     */
    fun dismiss() {
        // isDismissing blocks a second call while the exit animation is still running.
        if (!isShowing || isDismissing) return
        isDismissing = true
        if (dismissHideKeyboard) {
            // The window token comes from rootView. This works while rootView is still attached,
            // which is why it runs before removal.
            inputMethodManager()?.hideSoftInputFromWindow(rootView.windowToken, 0)
        }
        if (outAnim != 0) {
            val animation = AnimationUtils.loadAnimation(context, outAnim)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Removal is posted so the view tree is not changed from inside the callback
                    // that ends the animation.
                    rootView.post { remove() }
                }
            })
            rootView.startAnimation(animation)
        } else {
            remove()
        }
    }

    /**
     * 延迟 [delay] 毫秒后关闭（如先让新页面打开）；withAnim 为 false 时不播放退出动画
     */
    fun dismiss(delay: Long, withAnim: Boolean = true) {
        // isShowing is checked again when the delayed block runs, since the dialog may already
        // have closed during the delay. Without animation, the keyboard is hidden and remove runs
        // directly.
        if (!isShowing) return
        rootView.postDelayed({
            if (withAnim) {
                dismiss()
            } else if (isShowing && !isDismissing) {
                if (dismissHideKeyboard) {
                    inputMethodManager()?.hideSoftInputFromWindow(rootView.windowToken, 0)
                }
                remove()
            }
        }, delay)
    }

    private fun remove() {
        // Both the animated and the delayed paths end here, so this guard stops a second run from
        // calling dismissListener twice.
        if (!isShowing) return
        calcKeyboard?.let {
            // The calculator keyboard view is not inside the mask, so it is detached from its own
            // parent. This happens only once the keyboard reports isInit.
            if (it.isInit) (it.keyboardView.parent as? ViewGroup)?.removeView(it.keyboardView)
        }
        (background.parent as? ViewGroup)?.removeView(background)
        isShowing = false
        isDismissing = false
        TDialogManager.remove(this)
        // The listener runs last, after the flags are reset and the dialog is unregistered, so it
        // can safely call show again.
        dismissListener?.invoke()
    }

    /**
     * If decorView has no root insets yet, for example before it is attached, the null chain also
     * falls back to 1px.
     */
    private fun navBarHeight(): Int {
        val insets = ViewCompat.getRootWindowInsets(decorView)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())
        // 导航栏隐藏时占位保留 1px，使依赖它的约束仍然成立
        return insets?.bottom?.takeIf { it > 0 } ?: 1
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 28.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    private fun inputMethodManager(): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}

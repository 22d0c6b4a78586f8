/*
 * Shows one content view as a system overlay window through the WindowManager, and lets a
 * SpringDraggable move that window by touch. setContentView inflates the view, show adds it with
 * the shared params, update pushes changed params to the window, and cancel removes it. isShowing
 * keeps addView from running twice and removeViewImmediate from running on a view that is not
 * shown. recycle cancels the window, stops the orientation callbacks and drops the draggable and
 * the view. The draggable moves the window by reassigning windowParams, which calls update.
 */
package com.drasatro.duck.widget.xtoast

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.drasatro.duck.widget.xtoast.draggable.SpringDraggable

/**
 * 全局悬浮窗：把 contentView 作为系统悬浮窗口（需悬浮窗权限）加到 WindowManager 上，
 * show/cancel 控制显隐，recycle 释放。设置 [draggable2] 后可拖动。
 */
open class XToast<X : Any>(context: Context) {

    /**
     * The application context is used when there is one; otherwise the given context is kept.
     */
    val context: Context = context.applicationContext ?: context
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    var contentView: View? = null
        private set

    var isShowing = false
        private set

    /** 屏幕方向监听，mScreenOrientation 为当前方向（Configuration.ORIENTATION_*） */
    val mScreenOrientationMonitor = ScreenOrientationMonitor(this.context)

    /**
     * From Android O the overlay type is TYPE_APPLICATION_OVERLAY, and before it TYPE_PHONE.
     * FLAG_NOT_FOCUSABLE leaves key input to the windows below, and FLAG_LAYOUT_NO_LIMITS lets the
     * window reach past the screen edges.
     */
    private var params = WindowManager.LayoutParams().apply {
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        format = PixelFormat.TRANSLUCENT
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
    }

    /** 赋值即把新的窗口参数应用到正在显示的窗口 */
    var windowParams: WindowManager.LayoutParams
        get() = params
        set(value) {
            // The getter hands out this same object, so callers change it and assign it back to
            // apply the change. update does nothing unless the window is showing.
            params = value
            update()
        }

    /** 窗口相对 gravity 的纵向偏移 (px) */
    var yOffset2: Int
        get() = params.y
        set(value) {
            params.y = value
            update()
        }

    var draggable2: SpringDraggable? = null
        set(value) {
            field = value
            // The touch listener goes on only when a content view exists; otherwise setContentView
            // starts the draggable later.
            contentView?.let { value?.start(this) }
        }

    fun setContentView(@LayoutRes layoutId: Int): XToast<X> {
        val view = LayoutInflater.from(context).inflate(layoutId, null, false)
        // A shown window is removed before the view is swapped and added again afterwards with the
        // same params, so it keeps its place.
        val wasShowing = isShowing
        if (wasShowing) cancel()
        contentView = view
        draggable2?.start(this)
        if (wasShowing) show()
        return this
    }

    fun setGravity(gravity: Int): XToast<X> {
        params.gravity = gravity
        update()
        return this
    }

    fun <V : View> findViewById(@IdRes id: Int): V? = contentView?.findViewById(id)

    fun show() {
        val view = contentView ?: return
        // A second show only reapplies the params, so addView never sees the same view twice.
        if (isShowing) {
            update()
            return
        }
        windowManager.addView(view, params)
        isShowing = true
    }

    fun update() {
        val view = contentView ?: return
        if (isShowing) windowManager.updateViewLayout(view, params)
    }

    fun cancel() {
        val view = contentView ?: return
        if (!isShowing) return
        windowManager.removeViewImmediate(view)
        isShowing = false
    }

    fun recycle() {
        // cancel must run while contentView is still set, because it returns early when the view
        // is null.
        cancel()
        mScreenOrientationMonitor.unregister()
        draggable2 = null
        contentView = null
    }

    /**
     * Registers itself on the context as soon as it is built and stays registered until
     * unregister. Each configuration change refreshes mScreenOrientation.
     */
    class ScreenOrientationMonitor(private val context: Context) : ComponentCallbacks {
        @JvmField
        var mScreenOrientation: Int = context.resources.configuration.orientation

        init {
            context.registerComponentCallbacks(this)
        }

        fun unregister() {
            context.unregisterComponentCallbacks(this)
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
            mScreenOrientation = newConfig.orientation
        }

        override fun onLowMemory() {}
    }
}

/*
 * Manages two overlay windows: a draggable floating icon and a "basket" drop zone at the top
 * center that is visible only while the icon is held. showFloat requests the overlay permission
 * and, once granted, creates the basket and then the icon window. dismissFloat tears both windows
 * down, so the next call rebuilds them. While the icon is dragged, the listener tracks whether the
 * finger is over the drop zone; releasing it there hides the icon and posts a restore
 * notification. reloadDuckFloat resizes the window and picks the image from saved settings and the
 * icon's position.
 */
package com.drasatro.duck.feature.floats

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.feature.bill.edit.BillEditActivity3
import com.drasatro.duck.helper.HapticHelper
import com.drasatro.duck.manager.NotificationManager
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.widget.xtoast.XToast
import com.drasatro.duck.widget.xtoast.draggable.SpringDraggable
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

object FloatManager {

    /**
     * Shared singletons; null means the window has not been created yet or was torn down by
     * dismissFloat.
     */
    var toast: XToast<*>? = null
    var basketToast: XToast<*>? = null

    /**
     * Reset to true on every press and cleared once the press moves, so a drag does not open the
     * long-click dialog.
     */
    var canLongClick = true
    var downX = 0f
    var downY = 0f

    fun showFloat(show: Boolean) {
        XXPermissions.with(App.getApp()).permission(Permission.SYSTEM_ALERT_WINDOW)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    showBasketWindow()
                    showGlobalWindow(false)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    toast { "请先授予悬浮窗权限" }
                }
            })
    }

    fun showGlobalWindow(fromNotify: Boolean = false) {
        TLog.e("logcat", "showGlobalWindow:$toast")
        // Builds the window only when none exists and the call does not come from a notification.
        // Otherwise it just shows the existing window, which does nothing if toast is null.
        if (null == toast && !fromNotify) {

            toast = XToast<Any>(App.getApp()).setContentView(R.layout.layout_float)
                .setGravity(Gravity.END or Gravity.TOP)

            toast?.findViewById<View>(R.id.iv_duck)?.setOnClickListener {
                context.startActivity(BillEditActivity3.getWidgetIntent(context))
            }

            toast?.findViewById<View>(R.id.iv_duck)?.setOnLongClickListener {
                return@setOnLongClickListener if (canLongClick) {
                    DialogActivity.start(context, DialogActivity.DIALOG_BILL_LOOK)
                    true
                } else {
                    false
                }
            }
            toast?.yOffset2 = 200

            val draggable = SpringDraggable()
            draggable.animationEndListener = object : SpringDraggable.OnAnimationEndListener {

                // Whether the float is currently over the drop zone at the top of the screen
                var touched = false

                override fun onEnd(left: Boolean) {
                    val view = toast?.findViewById<ImageView>(R.id.iv_duck)
                    if (left) {
                        // The float_position tag is 0 after snapping left, 2 after snapping right
                        // and 1 while held, and reloadDuckFloat reads it to choose the image.
                        view?.setTag(R.id.float_position, 0)
                        reloadDuckFloat()
                    } else {
                        view?.setTag(R.id.float_position, 2)
                        reloadDuckFloat()
                    }
                }

                override fun onTouchUp(rawX: Float, rawY: Float) {
                    basketToast?.cancel()
                    // touched is true only if the last move ended inside the drop zone.
                    if (touched) {
                        toast?.cancel()
                        NotificationManager.sendFloatRestore()
                    }
                }

                override fun onTouchDown(rawX: Float, rawY: Float) {
                    downX = rawX
                    downY = rawY
                    canLongClick = true
                    touched = false
                    val view = toast?.findViewById<ImageView>(R.id.iv_duck)
                    basketToast?.show()
                    view?.setTag(R.id.float_position, 1)
                    reloadDuckFloat()
                }

                override fun onTouchMove(rawX: Float, rawY: Float) {
                    if (draggable.isTouchMove(downX, rawX, downY, rawY)) {
                        canLongClick = false
                    }
                    TLog.e("logcat", "onTouchMove x:$rawX y:$rawY $screenWidth")
                    // The zone is centered at half the screen width, shifted by the status bar
                    // height unless the orientation value is 1. It spans 25dp on each side and
                    // 50dp down from the status bar. Example: on a 1080px-wide screen with
                    // orientation 1, rawX must fall within 540px ± 25dp.
                    val touchX = screenWidth / 2 + if (toast!!.mScreenOrientationMonitor.mScreenOrientation != 1) BarUtils.getStatusBarHeight() else 0
                    val touchy = BarUtils.getStatusBarHeight()
                    if (rawX > touchX - 25.dp && rawX < touchX + 25.dp && rawY > touchy && rawY < touchy + 50.dp) {
                        // The haptic call fires once on entering the zone, not on every move
                        // inside it.
                        if (!touched) {
                            HapticHelper.call2(toast?.contentView)
                            touched = true
                        }
                    } else {
                        touched = false
                    }
                }
            }

            // No float_position tag is set yet, so the null tag falls to the else branch and the
            // right-facing image is used.
            reloadDuckFloat()

            toast?.draggable2 = draggable
            toast?.show()
        } else {
            toast?.show()
        }
    }

    fun reloadDuckFloat() {
        toast?.findViewById<ImageView>(R.id.iv_duck)?.apply {
            val left = toast?.findViewById<View>(R.id.iv_left)
            val floatPosition = getTag(R.id.float_position)
            // Settings are read every time this runs, with defaults of style 0, transparency 0.5
            // and size 0.75.
            val style = MMKVUtil.get(appendGuid("float_bill_style"), 0)
            val floatBillTrans = MMKVUtil.get(appendGuid("float_bill_trans"), 0.5f)
            val floatBillSize = MMKVUtil.get(appendGuid("float_bill_size"), 0.75f)

            this.alpha = floatBillTrans
            val params = toast!!.windowParams
            // Height is 96dp scaled by the size setting, and width keeps a 228:288 ratio. With the
            // default 0.75, that gives 72dp tall and 57dp wide.
            params.height = (96.dp * floatBillSize).toInt()
            params.width = (params.height * 228f / 288f).toInt()
            toast!!.windowParams = params

            val p = layoutParams as ConstraintLayout.LayoutParams
            p.height = (96.dp * floatBillSize).toInt()
            layoutParams = p

            // Daytime is between 07:00:00 and 20:59:59
            val time = curTime().substring(8)
            // Compares the six characters after the first eight as strings. With "123000" both
            // tests pass and the day image is used, while "213000" fails the second test and picks
            // the night image.
            val lastState = "065959" < time && "210000" > time
            // Only style 1 has separate day and night images; any style other than 0 or 1 uses the
            // style 3 images.
            setImageResource(when (floatPosition) {
                0 -> {
                    when (style) {
                        0 -> R.mipmap.ic_float_style1_left
                        1 -> if (lastState) R.mipmap.ic_float_style2_left else R.mipmap.ic_float_style2_night_left
                        2 -> R.mipmap.ic_float_style3_left
                        else -> R.mipmap.ic_float_style3_left
                    }
                }
                1 -> {
                    when (style) {
                        0 -> R.mipmap.ic_float_style1_center
                        1 -> if (lastState) R.mipmap.ic_float_style2_center else R.mipmap.ic_float_style2_night_center
                        2 -> R.mipmap.ic_float_style3_center
                        else -> R.mipmap.ic_float_style3_center
                    }
                }
                else -> {
                    when (style) {
                        0 -> R.mipmap.ic_float_style1_right
                        1 -> if (lastState) R.mipmap.ic_float_style2_right else R.mipmap.ic_float_style2_night_right
                        2 -> R.mipmap.ic_float_style3_right
                        else -> R.mipmap.ic_float_style3_right
                    }
                }
            })
        }
    }

    fun showBasketWindow() {
        // Created lazily and not shown here; onTouchDown shows it and onTouchUp cancels it.
        if (null == basketToast) basketToast = XToast<Any>(App.getApp()).setContentView(R.layout.layout_basket).setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    fun dismissFloat() {
        // Cancels, recycles and nulls both windows, so the next showGlobalWindow or
        // showBasketWindow builds fresh ones.
        toast?.cancel()
        toast?.recycle()
        toast = null
        basketToast?.cancel()
        basketToast?.recycle()
        basketToast = null
    }
}

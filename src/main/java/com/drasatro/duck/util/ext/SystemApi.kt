/*
 * Status-bar helpers: one reads the bar's height from the platform dimension resource, and one
 * makes the bar transparent so content can draw beneath it.
 */
package com.drasatro.duck.util.ext

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * 获得状态栏的高度
 *
 */
fun statusBarHeight(context: Context) = (context.resources.getIdentifier("status_bar_height", "dimen", "android")).getDimensionPixelSize(context)

/**
 * 获取尺寸的像素值
 * @receiver 尺寸值的标识ID
 * @return 转换后的结果
 *
 */
fun Int.getDimensionPixelSize(context: Context) = if (this == 0) 0 else context.resources.getDimensionPixelSize(this)

/**
 * 透明化状态栏
 */
fun transparentStatusBar(window: Window) {
  // From API 21 the window draws the bar's background itself in a transparent color, with the
  // layout extending under it; older versions only get the translucent flag.
  if (Build.VERSION.SDK_INT >= 21) {
    //5.0及以上
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    // OR-ing keeps any visibility flags that are already set.
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or option
    window.statusBarColor = Color.TRANSPARENT;
  } else {
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  }
}

/**
 * The separate JVM name keeps this extension from clashing with the function that takes the
 * Context as a parameter.
 */
@JvmName("statusBarHeightOf")
fun Context.statusBarHeight() = statusBarHeight(this)

/*
 * A process-wide list of showing TDialogs, with the most recently shown last. The back key pops
 * the newest dialog belonging to the given Activity.
 */
package com.drasatro.duck.dialog

import android.app.Activity

/**
 * 记录正在显示的 TDialog（按显示顺序），供返回键逐个关闭弹窗
 */
object TDialogManager {

    private val showingDialogs = mutableListOf<TDialog>()

    fun add(dialog: TDialog) {
        // Removing before adding keeps one entry per dialog and moves a reshown dialog to the top.
        showingDialogs.remove(dialog)
        showingDialogs.add(dialog)
    }

    fun remove(dialog: TDialog) {
        showingDialogs.remove(dialog)
    }

    fun hasDialogShowing(activity: Activity): Boolean =
        showingDialogs.any { it.context === activity && it.isShowing }

    /**
     * 关闭该 Activity 最上层的弹窗；不可取消的弹窗保持显示（返回键仍被消费）
     */
    fun pop(activity: Activity) {
        // The lookup compares dialog contexts by identity, so dialogs of other Activities are
        // ignored.
        val dialog = showingDialogs.lastOrNull { it.context === activity } ?: return
        if (dialog.isCancelable) {
            dialog.dismiss()
        }
    }

    /**
     * 宿主保存状态后不再持有弹窗引用
     */
    fun release() {
        showingDialogs.clear()
    }
}

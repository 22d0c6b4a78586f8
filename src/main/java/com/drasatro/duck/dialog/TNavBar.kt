/*
 * Builds a placeholder View pinned to the bottom of a ConstraintLayout parent. Its height equals
 * the navigation bar height when the bar is visible, and 1 px otherwise. bind anchors a dialog's
 * root bottom to the top of this view, and unBind pins the root back to the parent's bottom.
 */
package com.drasatro.duck.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.dpToPx

class TNavBar(val context: Context) {
    companion object {
        const val TAG = "TNavBar"
    }
    /**
     * 占位
     */
    val view = View(context)
    var color: Int = 0
    var leftMargin: Float = 0f
    var rightMargin: Float = 0f

    init {
        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 1).also { view.layoutParams = it }.let {
            // The context is cast to Activity, so any other Context type throws here.
            it.height = if (BarUtils.isNavBarVisible(context as Activity))
                BarUtils.getNavBarHeight() else 1
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            it.width =  ConstraintLayout.LayoutParams.MATCH_PARENT
            // The margins are read during init while they still hold 0f, so changing leftMargin or
            // rightMargin afterwards does not update these layout params.
            it.leftMargin = leftMargin.dpToPx()
            it.rightMargin = rightMargin.dpToPx()
        }
    }

    /**
     * 依赖
     */
    fun bind(dialog: TDialog) {
        (dialog.rootView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // This only applies when the dialog root uses ConstraintLayout params; otherwise bind
            // does nothing.
            it.bottomToTop = view.id
        }
    }

    fun unBind(dialog: TDialog) {
        (dialog.rootView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            // Clears the link to the placeholder and pins the root to the parent's bottom again.
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }
}

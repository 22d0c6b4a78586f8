/*
 * Binds the check-in letter dialog. It greets the user by nickname, then either plays an entry
 * animation on first show or shows the letter body at once. On first show, the root fade-in ends
 * in CheckInLetterAnimationListener, which enables the toggle. Tapping the toggle plays the exit
 * animation, and its CheckInLetterOpenAnimationListener reveals the letter body. OK stores a
 * guid-keyed flag, dismisses the dialog and, on first show only, opens the check-in dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.invisible
import com.drasatro.duck.widget.ObservableScrollView

class CheckInLetterDialogBinder(private val isFirst: Boolean, private val context: Context) :
    Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val ivToggle = holder.getView<ImageView>(R.id.iv_toggle)
        val ivLetterOpen = holder.getView<ImageView>(R.id.iv_letter_open)
        val tvNickname = holder.getView<TextView>(R.id.tv_nickname)
        val flLetter = holder.getView<FrameLayout>(R.id.fl_letter)
        val llDown = holder.getView<LinearLayout>(R.id.ll_down)
        val scrollView = holder.getView<ObservableScrollView>(R.id.scroll_view)
        val clLetter = holder.getView<ConstraintLayout>(R.id.cl_letter)
        val tvOk = holder.getView<TextView>(R.id.tv_ok)
        holder.setText(R.id.tv_1, "亲爱的 ${UserHelper.getInstance().user.nickname} 小主:")
        // The toggle stays disabled so its click listener at the end cannot fire before the letter
        // is ready. Only the first-show path re-enables it, through the animation listener.
        ivToggle.isEnabled = false
        if (isFirst) {
            UMUtils.onEvent("pop_bill_letter")
            val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_alpha_enter2)
            animation.setAnimationListener(CheckInLetterAnimationListener(ivToggle, holder))
            holder.rootView.startAnimation(animation)
        } else {
            UMUtils.onEvent("pop_bill_letter_view")
            flLetter.visibility = View.VISIBLE
        }
        tvNickname.text = "亲爱的 ${UserHelper.getInstance().user.nickname} 小主："
        ivToggle.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_toggle))
        // This one Animation instance is started on both the toggle and the open-letter image when
        // the toggle is tapped. Its listener then performs the reveal.
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_alpha_exit)
        animation.setAnimationListener(
            CheckInLetterOpenAnimationListener(
                ivLetterOpen,
                tvNickname,
                ivToggle,
                flLetter,
                context
            )
        )
        holder.setOnClickListener(intArrayOf(R.id.tv_ok)) {
            UMUtils.onEvent("pop_bill_letter_finish")
            MMKVUtil.put(appendGuid("bill_over_count_letter_show"), true)
            dialog.dismiss()
            if (isFirst) {
                HymDialog.showCheckInDialog(context)
            }
        }

        // Toggle the scroll-down hint depending on whether the OK button is within the visible area
        tvOk.post {
            llDown.invisible(scrollView.height > tvOk.top)
            TLog.e("logcat", "scroll-height:${scrollView.height} -->ok-top:${tvOk.top}")
        }
        // y is the scroll offset. With a height of 800, y of 300 and an OK top of 1000, the sum
        // 1100 passes the OK button's top.
        scrollView.setScrollViewListener { _, _, y, _, _ ->
            llDown.invisible(scrollView.height + y > tvOk.top)
            TLog.e("logcat", "scroll-y:${y} --->letter-height:${clLetter.height} -->down-height:${llDown.height} -->scroll-height:${scrollView.height} -->ok-top:${tvOk.top}")
        }
        ivToggle.setOnClickListener {
            UMUtils.onEvent("pop_bill_letter_open")
            ivToggle.startAnimation(animation)
            ivLetterOpen.startAnimation(animation)
        }
    }
}

/*
 * Finishes opening the letter. When the exit animation ends, it hides the open-letter image, the
 * nickname and the toggle, then shows the letter body and fades it in. It also logs the same view
 * event the binder sends when the letter is shown without animation.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.util.UMUtils

class CheckInLetterOpenAnimationListener(
    private val ivLetterOpen: ImageView, private val tvNickname: TextView,
    private val ivToggle: ImageView, private val flLetter: FrameLayout,
    private val context: Context
) : Animation.AnimationListener {

    override fun onAnimationRepeat(p0: Animation?) {
    }

    override fun onAnimationEnd(p0: Animation?) {
        // INVISIBLE rather than GONE keeps these views' space, so the layout does not shift when
        // the body appears.
        ivLetterOpen.visibility = View.INVISIBLE
        tvNickname.visibility = View.INVISIBLE
        ivToggle.visibility = View.INVISIBLE
        flLetter.visibility = View.VISIBLE
        flLetter.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_alpha_enter))
        UMUtils.onEvent("pop_bill_letter_view")
    }

    override fun onAnimationStart(p0: Animation?) {
    }
}

/*
 * Reacts to the end of the first-time fade-in of the letter dialog. After runDelayed(500), it
 * enables the toggle and swaps the closed letter image for the open letter and the nickname. Start
 * and repeat do nothing.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.animation.Animation
import android.widget.ImageView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.runDelayed

class CheckInLetterAnimationListener(private val ivToggle: ImageView, private val holder: TDialogViewHolder) : Animation.AnimationListener {

    override fun onAnimationRepeat(p0: Animation?) {
    }

    override fun onAnimationEnd(p0: Animation?) {
        runDelayed(500) {
            ivToggle.isEnabled = true
            holder.setVisible(R.id.iv_letter_open, true)
            holder.setVisible(R.id.tv_nickname, true)
            holder.setVisible(R.id.iv_letter, false)
        }
    }

    override fun onAnimationStart(p0: Animation?) {
    }
}

/*
 * Last step of the punch animation chain, run when the shrink animation on flPart ends. It hides
 * flPart, shows flImg and plays the enlarging animation on flImg.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import com.drasatro.duck.R
import com.drasatro.duck.util.gone

class PunchDialogLargeAnimEnd(private val flPart: View, private val flImg: View, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        flPart.gone(true)
        flImg.gone(false)
        flImg.startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.wish_scale_large)
        )
    }

}

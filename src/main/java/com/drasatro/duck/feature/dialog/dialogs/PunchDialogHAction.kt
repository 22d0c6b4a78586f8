/*
 * Starts the three-step punch animation by playing wish_scale_h on flPart. When that ends,
 * PunchDialogShrinkAction runs, and its own end triggers PunchDialogLargeAnimEnd, which swaps
 * flPart for flImg.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import com.drasatro.duck.R
import com.drasatro.duck.util.ext.setEndListener

class PunchDialogHAction(private val flPart: View, private val context: Context, private val flImg: View) : () -> Unit {
    override fun invoke() {
        flPart.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wish_scale_h)
            .setEndListener(PunchDialogShrinkAction(flPart, context, flImg)))
    }

}

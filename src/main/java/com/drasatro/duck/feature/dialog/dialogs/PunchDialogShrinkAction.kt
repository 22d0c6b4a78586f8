/*
 * Middle step of the punch animation chain, started when PunchDialogHAction's animation ends. It
 * plays wish_scale_shrink on flPart and, when that finishes, runs PunchDialogLargeAnimEnd to bring
 * in flImg.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import com.drasatro.duck.R
import com.drasatro.duck.util.ext.setEndListener

class PunchDialogShrinkAction(private val flPart: View, private val context: Context, private val flImg: View) :
    () -> Unit {
    override fun invoke() {
        flPart.startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.wish_scale_shrink)
                .setEndListener(PunchDialogLargeAnimEnd(flPart, flImg, context))
        )
    }

}

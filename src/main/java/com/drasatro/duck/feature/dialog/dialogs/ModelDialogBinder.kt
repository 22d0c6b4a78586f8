package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder

/**
 *   Des  ：选择模式选择框
 */
internal class ModelDialogBinder(private val model: Int, private val listener: (Int) -> Unit) :
    (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val ivChoice = holder.getView(R.id.iv_choice) as ImageView
        val clModels = holder.getView(R.id.cl_models) as ConstraintLayout

        // Row taps only move the marker and update this local; the listener gets the selection
        // only when tv_cancel is tapped.
        var choice = model
        choiceModel(holder, clModels, ivChoice, choice)

        holder.setOnClickListener(R.id.cl_model_free) {
            choiceModel(holder, clModels, ivChoice, 2)
            choice = 2
        }
        holder.setOnClickListener(R.id.cl_model_fixation) {
            choiceModel(holder, clModels, ivChoice, 0)
            choice = 0
        }
        holder.setOnClickListener(R.id.cl_model_increasing) {
            choiceModel(holder, clModels, ivChoice, 1)
            choice = 1
        }
        holder.setOnClickListener(R.id.tv_cancel) {
            listener.invoke(choice)
            dialog.dismiss()
        }
    }

    /**
     * 选择模式动画
     */
    companion object {
        /**
         * 0 selects cl_model_fixation, 1 selects cl_model_increasing, and 2 or any other value
         * falls back to cl_model_free.
         */
        fun choiceModel(holder: TDialogViewHolder, clModels: ConstraintLayout, ivChoice: ImageView, choiceInt: Int) {
            val choice = when (choiceInt) {
                0 -> holder.getView<View>(R.id.cl_model_fixation)
                1 -> holder.getView<View>(R.id.cl_model_increasing)
                else -> holder.getView<View>(R.id.cl_model_free)
            }
            val transition = AutoTransition()
                .setDuration(100)
            // Must start before the layout params change so the 100 ms AutoTransition animates the
            // marker's move.
            TransitionManager.beginDelayedTransition(clModels, transition)
            val layoutParams = ivChoice.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToTop = choice.id
            layoutParams.bottomToBottom = choice.id
            // Pinning top and bottom to the chosen row centres ivChoice on it vertically.
            ivChoice.layoutParams = layoutParams
        }
    }
}

/*
 * Binds a three-row mode picker dialog. It reads the starting mode, moves a check marker beside
 * the matching row, and sets click handlers on each row and on cancel. One Ref.IntRef holds the
 * current choice. The row handlers write to it through invokeChoiceModel, and the cancel handler
 * reads it when it reports to listener, so every handler must get the same IntRef instance.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import kotlin.jvm.internal.Ref

/**
 *   Des  ：选择模式选择框
 */
internal class ModelDialogBinder(private val model: Int, private val listener: (Int) -> Unit) :
    (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val ivChoice = holder.getView(R.id.iv_choice) as ImageView
        val clModels = holder.getView(R.id.cl_models) as ConstraintLayout

        // The value is boxed so that the click handlers built below can still change the choice
        // after invoke returns.
        val choice = Ref.IntRef().apply { element = model }
        // Puts the marker on the starting row before any click happens.
        choiceModel(holder, clModels, ivChoice, choice.element)

        holder.setOnClickListener(R.id.cl_model_free, ChooseModel2Handler(choice, holder, clModels, ivChoice))
        holder.setOnClickListener(R.id.cl_model_fixation, ChooseModel0Handler(choice, holder, clModels, ivChoice))
        holder.setOnClickListener(R.id.cl_model_increasing, ChooseModel1Handler(choice, holder, clModels, ivChoice))
        holder.setOnClickListener(R.id.tv_cancel, ModelDialogDismissHandler(listener, choice, dialog))
    }

    /**
     * 选择模式动画
     */
    companion object {
        fun choiceModel(holder: TDialogViewHolder, clModels: ConstraintLayout, ivChoice: ImageView, choiceInt: Int) {
            // A value of 0 picks the fixation row and 1 picks the increasing row. Any other value,
            // including 2, falls through to the free row.
            val choice = when (choiceInt) {
                0 -> holder.getView<View>(R.id.cl_model_fixation)
                1 -> holder.getView<View>(R.id.cl_model_increasing)
                else -> holder.getView<View>(R.id.cl_model_free)
            }
            val transition = AutoTransition()
                .setDuration(100)
            // This must run before the layout params change, so the marker slides over 100 ms
            // instead of jumping.
            TransitionManager.beginDelayedTransition(clModels, transition)
            val layoutParams = ivChoice.layoutParams as ConstraintLayout.LayoutParams
            // Pinning both the top and the bottom to the chosen row centres the marker vertically
            // on that row.
            layoutParams.topToTop = choice.id
            layoutParams.bottomToBottom = choice.id
            // Assigning the params back to the view is what makes it lay out at the new position.
            ivChoice.layoutParams = layoutParams
        }

        /**
         * Moves the marker to row choiceInt and records it in model, which the dismiss handler
         * reports.
         */
        fun invokeChoiceModel(model: Ref.IntRef, holder: TDialogViewHolder, clModels: ConstraintLayout, ivChoice: ImageView, choiceInt: Int) {
            choiceModel(holder, clModels, ivChoice, choiceInt)
            // The stored value changes only after the marker has moved, so what the dismiss
            // handler reports matches what the user sees.
            model.element = choiceInt
        }
    }
}

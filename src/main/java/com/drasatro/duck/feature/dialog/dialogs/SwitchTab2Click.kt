/*
 * Click handler for the second tab: it passes the dialog's shared Ref state, its views and both
 * constraint sets to switchIndex with target index 1, and ignores the clicked view.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import kotlin.jvm.internal.Ref

/**
 * tab点击 切换到第二页
 */
internal class SwitchTab2Click(
    private val index: Ref.IntRef,
    private val root: ConstraintLayout,
    private val changeUpdateStartDate: Ref.BooleanRef,
    private val startDate: Ref.ObjectRef<String?>,
    private val endDate: Ref.ObjectRef<String?>,
    private val tab1: TextView,
    private val tab2: TextView,
    private val tvConfirm: TextView,
    private val ivArrow: ImageView,
    private val set2: ConstraintSet,
    private val set1: ConstraintSet
) : (View) -> Unit {

    override fun invoke(view: View) {
        // ConfirmClickListener makes this same call with 1 when confirm is pressed on any page
        // other than 1, so confirm there acts like tapping this tab.
        switchIndex(
            index,
            root,
            changeUpdateStartDate,
            startDate,
            endDate,
            tab1,
            tab2,
            tvConfirm,
            ivArrow,
            set2,
            set1,
            1
        )
    }
}

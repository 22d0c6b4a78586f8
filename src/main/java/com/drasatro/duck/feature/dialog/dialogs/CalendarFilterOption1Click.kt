/*
 * Click handler for the first calendar filter option. It ignores the clicked view and forwards its
 * captured sp holder, key, listener, dialog and three checkbox views to saveSp with option number
 * 1. Because sp is a Ref holder, whatever saveSp stores in it is visible to every holder of the
 * same reference.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView

import com.drasatro.duck.dialog.TDialog

import kotlin.jvm.internal.Ref

internal class CalendarFilterOption1Click(
    private val sp: Ref.ObjectRef<String?>,
    private val umkey: String,
    private val listener: (sp: String) -> Unit,
    private val dialog: TDialog,
    private val ivCheckboxIe: ImageView,
    private val ivCheckboxHot: ImageView,
    private val ivCheckboxRepay: ImageView,
) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        saveSp(
            sp,
            umkey,
            listener,
            dialog,
            ivCheckboxIe,
            ivCheckboxHot,
            ivCheckboxRepay,
            1
        )
    }
}

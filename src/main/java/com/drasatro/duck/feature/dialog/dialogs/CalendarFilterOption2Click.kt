/*
 * Click handler for the second calendar filter option. It ignores the clicked view and passes its
 * captured sp holder, key, listener, dialog and three checkbox views to saveSp with option number
 * 2. Any value saveSp writes into the shared Ref holder is seen by everything holding that
 * reference.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView

import com.drasatro.duck.dialog.TDialog

import kotlin.jvm.internal.Ref

internal class CalendarFilterOption2Click(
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
            2
        )
    }
}

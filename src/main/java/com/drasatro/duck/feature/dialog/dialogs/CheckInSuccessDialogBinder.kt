/*
 * Fills the check-in success dialog. Each '#' in the message becomes a line break, so "Done#+5"
 * shows two lines. OK runs dismissClickAction for this dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder

class CheckInSuccessDialogBinder(private val message: String) : Function2<TDialogViewHolder, TDialog, Unit> {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.setText(R.id.tv_message, message.replace("#", "\n"))
        holder.setOnClickListener(intArrayOf(R.id.tv_ok), dismissClickAction(dialog))
    }
}

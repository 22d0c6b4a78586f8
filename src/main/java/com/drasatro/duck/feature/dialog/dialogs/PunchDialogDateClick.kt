/*
 * Opens a date picker that starts on the part's stored time, converted with local(). The picked
 * date goes to PunchDialogDateSelected, which saves it and updates tvPunchDate.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.util.local

class PunchDialogDateClick(private val context: Context,
                           private val partBean: WishPartBean,
                           private val tvPunchDate: TextView) :
    (View) -> Unit {
    override fun invoke(it: View) {
        WishDialog.showDateDialog(context, partBean.dateTime.local(),
            PunchDialogDateSelected(partBean, tvPunchDate))
    }

}

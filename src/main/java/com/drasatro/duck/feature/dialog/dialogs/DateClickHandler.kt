/*
 * Opens the date dialog, starting from the current shared date. The picked date comes back through
 * a DateChangeHandler, which updates both the ref and the label.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class DateClickHandler(private val context: Context,
                       private val date: Ref.ObjectRef<String>,
                       private val tvDate: TextView) : (View) -> Unit {
    override fun invoke(it: View) = WishDialog.showDateDialog(context, date.element!!, DateChangeHandler(date, tvDate))
}

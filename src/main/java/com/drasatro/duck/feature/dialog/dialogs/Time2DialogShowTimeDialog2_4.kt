/*
 * Handler for the "now" control: it passes a fresh current Calendar to the shared reset function.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import java.util.Calendar

internal class Time2DialogShowTimeDialog2_4(
    private val resetDate: (Calendar) -> Unit
) : (View) -> Unit {
    override fun invoke(it: View) {
        resetDate(Calendar.getInstance())
    }
}

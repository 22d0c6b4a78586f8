/*
 * Wraps a fixed string as a message supplier; ConfirmClickHandler uses it to show checkAmount
 * errors.
 */
package com.drasatro.duck.feature.dialog.dialogs

class ToastMessage(private val message:String) : () -> String {
    override fun invoke()= message
}

/*
 * Text provider that returns the stored String exactly as it was given.
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener32Text(private val text: String) : () -> String {
    override fun invoke(): String = text
}

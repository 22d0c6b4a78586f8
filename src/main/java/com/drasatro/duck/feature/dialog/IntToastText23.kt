/*
 * Returns the captured integer as a decimal string, so 7 becomes "7".
 */
package com.drasatro.duck.feature.dialog

internal class IntToastText23(private val value: Int) : () -> String {
    override fun invoke(): String {
        return value.toString()
    }
}

/*
 * Returns the captured integer as a decimal string, so -5 becomes "-5".
 */
package com.drasatro.duck.feature.dialog

internal class IntToastText10(private val value: Int) : () -> String {
    override fun invoke(): String {
        return value.toString()
    }
}

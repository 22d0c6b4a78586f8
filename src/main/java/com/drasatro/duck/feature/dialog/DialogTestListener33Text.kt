/*
 * Text provider rendering the stored Int in decimal, for example 42 becomes "42".
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener33Text(private val number: Int) : () -> String {
    override fun invoke(): String {
        return number.toString()
    }
}

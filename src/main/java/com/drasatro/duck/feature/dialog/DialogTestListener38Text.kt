/*
 * Text provider rendering the stored Int in decimal, for example -3 becomes "-3".
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener38Text(private val number: Int) : () -> String {
    override fun invoke(): String {
        return number.toString()
    }
}

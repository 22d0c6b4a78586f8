/*
 * Formats an integer index as plain decimal text, so 3 becomes "3".
 */
package com.drasatro.duck.manager

object CapitalIndexFormatterOne : (Int) -> CharSequence {
    override fun invoke(it: Int): CharSequence {
        return it.toString()
    }
}

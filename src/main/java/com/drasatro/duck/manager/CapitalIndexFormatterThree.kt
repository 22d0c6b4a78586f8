/*
 * Formats an integer index as plain decimal text, so 12 becomes "12".
 */
package com.drasatro.duck.manager

object CapitalIndexFormatterThree : (Int) -> CharSequence {
    override fun invoke(it: Int): CharSequence {
        return it.toString()
    }
}

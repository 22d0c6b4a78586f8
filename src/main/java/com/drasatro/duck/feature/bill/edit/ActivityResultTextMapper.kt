/*
 * Passes a String through unchanged, typed as returning a CharSequence.
 */
package com.drasatro.duck.feature.bill.edit

object ActivityResultTextMapper : (String) -> CharSequence {
    override fun invoke(text: String): CharSequence = text
}

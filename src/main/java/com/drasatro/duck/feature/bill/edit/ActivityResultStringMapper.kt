/*
 * Returns the given string unchanged as a CharSequence, which fits the transform parameter of
 * joinToString.
 */
package com.drasatro.duck.feature.bill.edit

internal object ActivityResultStringMapper : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = it
}

/*
 * Function object that maps a CapitalAccount to its localId, typed as CharSequence.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.CapitalAccount

private object CapitalAccountLocalIdNestedSelector : (CapitalAccount) -> CharSequence {
    override fun invoke(it: CapitalAccount) = it.localId
}

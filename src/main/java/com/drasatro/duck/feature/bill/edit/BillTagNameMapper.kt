/*
 * Maps a bill tag to its name, which fits the transform parameter of joinToString.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag

internal object BillTagNameMapper : (BillTag) -> CharSequence {
    override fun invoke(it: BillTag): CharSequence = it.name
}

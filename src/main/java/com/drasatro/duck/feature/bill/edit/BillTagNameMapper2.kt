/*
 * Maps a BillTag to its name, used as a joinToString transform.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag

object BillTagNameMapper2 : (BillTag) -> CharSequence {
    override fun invoke(t: BillTag): CharSequence = t.name
}

package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag

/**
 * Supplies the tag's localId as the text for each element, so it can be passed as a joinToString
 * transform.
 */
object BillTagLocalIdMapper : (BillTag) -> CharSequence {
    override fun invoke(t: BillTag): CharSequence = t.localId
}

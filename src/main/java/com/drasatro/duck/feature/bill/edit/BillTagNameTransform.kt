/*
 * Maps a bill tag to its name; TagListUpdateListener passes it to joinToString when it logs tags.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.BillTag

internal object BillTagNameTransform : (BillTag) -> CharSequence {
    override fun invoke(it: BillTag): CharSequence = it.name
}

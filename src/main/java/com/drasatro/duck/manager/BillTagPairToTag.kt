/*
 * Function object that takes a tag and count pair and returns only the tag.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.BillTag

object BillTagPairToTag : (Pair<BillTag, Int>) -> BillTag {
    override fun invoke(it: Pair<BillTag, Int>): BillTag = it.first
}

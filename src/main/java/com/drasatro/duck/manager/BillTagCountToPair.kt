/*
 * Converts a tag-to-count map entry into a Pair with the same key and value.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.BillTag

object BillTagCountToPair : (Map.Entry<BillTag, Int>) -> Pair<BillTag, Int> {
    override fun invoke(it: Map.Entry<BillTag, Int>): Pair<BillTag, Int> {
        return Pair(it.key, it.value)
    }


}

/*
 * Data-free list entry with fixed item type 3, distinct from Line1's 2.
 */
package com.drasatro.duck.feature.bill.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

class Line2:MultiItemEntity  {
    override val itemType: Int = 3
}

/*
 * Data-free multi-item list entry, identified only by its fixed item type 2.
 */
package com.drasatro.duck.feature.bill.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

class Line1:MultiItemEntity  {
    override val itemType: Int = 2
}

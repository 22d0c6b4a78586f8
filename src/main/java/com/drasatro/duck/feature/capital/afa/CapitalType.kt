/*
 * A section-header list entry that holds a capital type and uses item type 1 by default.
 */
package com.drasatro.duck.feature.capital.afa

import com.chad.library.adapter.base.entity.MultiItemEntity

class CapitalType(var type: Int, override val itemType: Int = 1) : MultiItemEntity

package com.drasatro.duck.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 实时金额的包装类。
 * RT : RealTime 的简写.
 */
data class RTAmountWrapper<T:IRTAmount>(
    var realTimeAmount: Double = 0.0,
    var createDate: String,
    var item: T,
    override val itemType: Int = item.itemType//与IRTAmount里面的类型一致。
) : MultiItemEntity

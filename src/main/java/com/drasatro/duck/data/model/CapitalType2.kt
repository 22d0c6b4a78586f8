package com.drasatro.duck.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 资金账户类型
 * “amount”: 当前账户类型余额,
”lendAmount”: 借出余额,
”lendSize ”: 借出流水数据量,
”borrowAmount”: 借入余额,
”borrowSize ”: 借入流水数据量,
 */
data class CapitalType2(var type: Int,
                        var capitals: List<CapitalAccount> = ArrayList(),
                        var isFold: Boolean = false,
                        var amount: Double = 0.0,
                        var borrowAmount: Double = 0.0,
                        var borrowSize: Int = 0,
                        var lendAmount: Double = 0.0,
                        var lendSize: Int = 0,
                        override val itemType: Int = 1) : MultiItemEntity

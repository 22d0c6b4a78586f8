package com.drasatro.duck.data.model

/**
 * 存钱方案, kept as JSON in WishBean.storagePlanJson.
 * mode: 0 固定金额，1 递增金额，2 自由; freq: 打卡间隔天数，0 不按频率;
 * amount: 每次（或首次）金额; factor: 递增金额; box: 存钱罐样式.
 */
data class WishPlanBean(
    var mode: Int = 0,
    var freq: Int = 0,
    var amount: String? = null,
    var factor: Double? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var box: Int = 0
)

/*
 * Holds one bill's fields as mutable values, including nested refund entries and a tag set.
 */
package com.drasatro.duck.feature.data.lead

data class LeadEntity(
    var attr: Int,
    var amount: Double,
    var date: String,
    var categoryName: String? = null,
    var childCategoryName: String? = null,
    var capital: String? = null,
    var from: String? = null,
    var to: String? = null,
    var remark: String? = null,
    var refundList: List<LeadEntity> = mutableListOf(),
    var tagList: Set<String> = mutableSetOf()
) {
    /**
     * No-argument form: attr 0, amount 0.0, an empty date and the other fields at their defaults.
     */
    constructor() : this(0, 0.0, "")
}

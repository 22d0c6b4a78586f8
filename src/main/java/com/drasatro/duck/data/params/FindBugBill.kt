/*
 * Holds one bill's id, status, attr, amount and create/update date strings.
 */
package com.drasatro.duck.data.params

data class FindBugBill(
    var id: String,
    var status: Int,
    var attr: Int,
    var amount: Double,
    var createDate: String,
    var updateDate: String)

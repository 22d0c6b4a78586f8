/*
 * Groups one account's status, theoryAmount and amount with its mutable FindBugRecord and
 * FindBugBill lists.
 */
package com.drasatro.duck.data.params

data class FindBugAccount(
    var id: String,
    var status: Int,
    var theoryAmount: Double,
    var amount: Double,
    var records: MutableList<FindBugRecord>,
    var bills: MutableList<FindBugBill>)

/*
 * One record nested in FindBugAccount.records: id, status and Double offsetAmount.
 */
package com.drasatro.duck.data.params

data class FindBugRecord(
    var id: String,
    var status: Int,
    var offsetAmount: Double)

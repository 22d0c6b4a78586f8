/*
 * Root of the FindBug tree: a guid plus mutable FindBugAccount list.
 */
package com.drasatro.duck.data.params

data class FindBugMessage(var guid: String, var accounts: MutableList<FindBugAccount>)

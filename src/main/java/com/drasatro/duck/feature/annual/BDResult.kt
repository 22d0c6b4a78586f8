/*
 * Carries a result as an array of DBItem entries in items.
 */
package com.drasatro.duck.feature.annual

data class BDResult (
        var items: Array<DBItem>,
)

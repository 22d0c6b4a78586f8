package com.drasatro.duck.feature.annual

/**
 * Body of the lexer request: the text whose keywords the annual report shows.
 */
data class BDParams(
        var text: String
)

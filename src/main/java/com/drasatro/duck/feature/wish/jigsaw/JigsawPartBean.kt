/*
 * Holds one jigsaw piece as a mutable index and rect pair.
 */
package com.drasatro.duck.feature.wish.jigsaw

import android.graphics.Rect

data class JigsawPartBean(
    var index: Int,
    var rect: Rect
)

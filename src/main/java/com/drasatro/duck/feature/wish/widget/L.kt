/*
 * Pairs two mutable points as a data class with value equality.
 */
package com.drasatro.duck.feature.wish.widget

import android.graphics.PointF

data class L(
    var point1: PointF,
    var point2: PointF
)

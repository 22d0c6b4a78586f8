/*
 * Angle and collision helpers for a ball that moves along a heading in degrees and bounces off
 * line segments. getDegree turns two points into an undirected line angle in [0, 90] or (270,
 * 360). canCrash compares the ball's heading with the angles to a segment's two endpoints, and
 * isCrash tests contact through pointToSegDist. crash then overwrites the ball's degree with the
 * bounced heading, and the wrap steps keep angles within 0..360.
 */
package com.drasatro.duck.feature.wish

import android.graphics.PointF
import android.util.Log
import com.drasatro.duck.feature.wish.widget.Ball
import com.drasatro.duck.feature.wish.widget.L
import com.drasatro.duck.feature.wish.widget.Line
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Opposite side of a right triangle: sine of the angle, given in degrees, times the hypotenuse
 * lineC; 30° with lineC 10 gives 5.
 */
fun getLineA(degree: Number, lineC: Number): Float {
    return (sin(degree.toDouble().degree()) * lineC.toFloat()).toFloat()
}

fun getLineB(degree: Number, lineC: Number): Float {
    return (cos(degree.toDouble().degree()) * lineC.toFloat()).toFloat()
}

fun getLineC(lineA: Double, lineB: Double): Double {
    return sqrt(lineA.pow(2) + lineB.pow(2))
}

/**
 * Angle in degrees whose sine is lineA / lineC; 4 and 5 give about 53.13.
 */
fun getAlpha(lineA: Double, lineC: Double): Double {
    return asin(lineA / lineC).times(180).div(Math.PI)
}

fun getBeta(lineB: Double, lineC: Double): Double {
    return asin(lineB / lineC).times(180).div(Math.PI)
}

/**
 * Ranges are inclusive and checked in order, so 90 maps to 1, 180 to 2, 270 to 3, and anything
 * above 270 or below 0 to 4.
 */
val Ball.section: Int
    get() {
        return when {
            degree in 0f..90f -> 1
            degree in 90f..180f -> 2
            degree in 180f..270f -> 3
            else -> 4
        }
    }

fun getDegree(point1: PointF, point2: PointF): Double {
    // leftP takes the larger x and topP the smaller y, so the result does not depend on argument
    // order.
    val (leftP, rightP) = if (point1.x > point2.x) point1 to point2 else point2 to point1
    val (topP, bottomP) = if (point1.y > point2.y) point2 to point1 else point1 to point2

    // Identical points hit this check first and give 90; both checks keep lineC above zero below.
    if (leftP.x == rightP.x) {
        return 90.0
    }
    if (topP.y == bottomP.y) {
        return 0.0
    }
    // Both branches take the angle whose sine is height over length, mirrored to 360 minus it when
    // the larger-x point has the smaller y: (3,4) and (0,0) give about 53.13, (3,0) and (0,4)
    // about 306.87.
    if (leftP.y < rightP.y) {
        val lineA = bottomP.y.toDouble() - topP.y
        val lineB = rightP.x.toDouble() - leftP.x
        val lineC = getLineC(lineA, lineB)
        val degree = 360 - getAlpha(lineA, lineC)
        Log.e("Line", "degree1:$degree")
        return degree
    } else {
        val lineA = rightP.x.toDouble() - leftP.x
        val lineB = bottomP.y.toDouble() - topP.y
        val lineC = getLineC(lineA, lineB)
        val degree = getBeta(lineB, lineC)
        Log.e("Line", "degree2:$degree")
        return degree
    }
}

fun Ball.getConnectLineDegree(line: Line): Pair<Double, Double> {
    return getDegree(this.pointF, line.point1) to getDegree(this.pointF, line.point2)
}

fun Ball.getConnectLine(line: Line): Pair<L, L> {
    val linePoint1 = L(pointF, line.point1)
    val linePoint2 = L(pointF, line.point2)
    return linePoint1 to linePoint2
}

fun Ball.canCrash(line: Line): Boolean {
    val (degree1, degree2) = getConnectLineDegree(line)
    val (maxDegree, minDegree) = if (degree1 > degree2) degree1 to degree2
    else degree2 to degree1
    // A span over 180 is read as the arc through 0: endpoint angles 10 and 350 accept headings in
    // [350, 360] or [0, 10]; otherwise the heading must lie between them, ends included.
    return if (maxDegree - minDegree > 180) {
        degree.toDouble() in maxDegree..360.toDouble()
                || degree.toDouble() in 0.toDouble()..minDegree
    } else {
        degree.toDouble() in minDegree..maxDegree
    }
}

fun Ball.isCrash(line: Line): Boolean {

    // Touching counts, since equality with radius passes.
    return pointToSegDist(
        cx.toDouble(),
        cy.toDouble(),
        line.point1.x.toDouble(),
        line.point1.y.toDouble(),
        line.point2.x.toDouble(),
        line.point2.y.toDouble()
    ) <= radius
}

/**
 * diffDegree rotates the heading into a frame picked by heading quadrant and line angle, the
 * rotated heading is mirrored, then diffDegree is taken off again: degree 45 against line degree 0
 * gives diffDegree 0 and a new degree of 315.
 */
fun Ball.crash(line: Line) {
    //直线角度
    val lineDegree = line.degree.toFloat()
    //入射角 相差角
    val diffDegree = when {
        degree >= 0 && degree < 90 -> {
            when {
                lineDegree >= 270 && lineDegree < 360 -> {
                    360 - lineDegree
                }
                degree < lineDegree -> {
                    180 - lineDegree
                }
                else -> {
                    0 - lineDegree
                }
            }
        }

        degree >= 90 && degree < 180 -> {
            when {
                lineDegree >= 270 && lineDegree < 360 -> {
                    if (lineDegree - 270 > degree - 90) {
                        0 - lineDegree
                    } else {
                        180 - lineDegree
                    }
                }
                else -> {
                    0 - lineDegree
                }
            }
        }
        degree >= 180 && degree < 270 -> {
            when {
                lineDegree >= 270 && lineDegree < 360 -> {
                    180 - lineDegree
                }
                degree - 180 > lineDegree -> {
                    180 - lineDegree
                }
                else -> {
                    0 - lineDegree
                }
            }
        }
        else -> {
            when {
                lineDegree.toDouble() in 270.0..360.0 -> {
                    if (lineDegree < degree) {
                        0 - lineDegree
                    } else {
                        180 - lineDegree
                    }

                }
                else -> {
                    180 - lineDegree
                }
            }
        }
    }
    // 新角度
    var newDegree = degree + diffDegree
    // Exactly 360 is left as is; a negative such as -20 becomes 340.
    if (newDegree > 360) {
        newDegree %= 360f
    }
    if (newDegree < 0) {
        newDegree = newDegree % 360f + 360f
    }
    when {
        // Both branches equal 360 minus newDegree, mirroring [0, 180) onto (180, 360].
        newDegree >= 0 && newDegree < 90 -> newDegree = 270f + (90 - newDegree)
        newDegree >= 90 && newDegree < 180 -> newDegree = 180f + (180 - newDegree)
    }
    // 角度差 回弹值
    degree = newDegree - diffDegree

    if (degree > 360) {
        degree %= 360
    }
    if (degree < 0) {
        degree = degree % 360 + 360
    }

}

fun pointToSegDist(
    x: Double,
    y: Double,
    x1: Double,
    y1: Double,
    x2: Double,
    y2: Double
): Double {
    // Zero or less means (x1, y1) is nearest; a zero-length segment also returns here, so d2 is
    // never zero when divided.
    var dot: Double = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1)
    if (dot <= 0) {
        return sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1))
    }
    val d2: Double = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)
    if (dot >= d2) {
        return sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2))
    }
    // r locates the perpendicular foot: point (1, 1) against (0,0)-(2,0) gives dot 2, d2 4, r 0.5,
    // foot (1, 0), distance 1.
    val r: Double = dot / d2
    val px0: Double = x1 + (x2 - x1) * r
    val py0: Double = y1 + (y2 - y1) * r
    return sqrt((x - px0) * (x - px0) + (y - py0) * (y - py0))
}

/**
 * Degrees to radians: 180 gives π.
 */
fun Double.degree(): Double {
    return this * 2 * Math.PI / 360
}

/**
 * 350 + 20 gives 10 and 10 + -30 gives 340; exactly 360 stays 360.
 */
fun degreeAdd(degree1: Float, degree2: Float): Float {
    var degree = degree1 + degree2
    if (degree > 360) {
        degree %= 360f
    }
    if (degree < 0) {
        degree = degree % 360f + 360f
    }
    return degree
}

/**
 * Negatives are wrapped first: 10 - 30 gives 340, 400 - 10 gives 30.
 */
fun degreeMinus(degree1: Float, degree2: Float): Float {
    var degree = degree1 - degree2
    if (degree < 0) {
        degree %= 360f
        degree += 360f
    }

    if (degree > 360) {
        degree %= 360f
    }
    return degree
}

fun Ball.rebound(degree: Float) {

}

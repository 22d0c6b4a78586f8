/*
 * Forwards the three progress values, unchanged, to the listener when one is set.
 */
package com.drasatro.duck.helper

internal suspend fun notifyProgress(
    progressListener: ((Triple<Double, Double, Double>) -> Unit)?,
    tripleProgressPercent: Triple<Double, Double, Double>,
) {
    progressListener?.invoke(tripleProgressPercent)
}

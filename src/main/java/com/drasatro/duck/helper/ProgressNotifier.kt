/*
 * Passes a triple of doubles fixed at construction to an optional listener when invoked.
 */
package com.drasatro.duck.helper

/**
 * 进度百分比
 */
internal class ProgressNotifier(
    private val progressListener: ((Triple<Double, Double, Double>) -> Unit)?,
    private val tripleProgressPercent: Triple<Double, Double, Double>
) : () -> Unit {
    override fun invoke() {
        progressListener?.invoke(tripleProgressPercent)
    }
}

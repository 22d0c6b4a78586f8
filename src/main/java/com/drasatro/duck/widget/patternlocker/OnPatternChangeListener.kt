/*
 * Receives a pattern lock view's events: touch start, each newly joined cell, lift or cancel, and
 * clearing.
 */
package com.drasatro.duck.widget.patternlocker

/**
 * 图案绘制过程的回调，hitIndexList 为按连接顺序排列的格点下标（0..8，行优先）
 */
interface OnPatternChangeListener {
    fun onStart(view: PatternLockerView)
    fun onChange(view: PatternLockerView, hitIndexList: List<Int>)
    fun onComplete(view: PatternLockerView, hitIndexList: List<Int>)
    fun onClear(view: PatternLockerView)
}

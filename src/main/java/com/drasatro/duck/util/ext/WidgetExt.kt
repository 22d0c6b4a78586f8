package com.drasatro.duck.util.ext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

fun Paint.drawText(text: String, container: RectF, canvas: Canvas) {
    val metrics = this.fontMetrics
    // Centres text vertically: top -30, bottom 8, centerY 100 gives 38/2 - 8 + 100 = 111.
    // Horizontal centring needs textAlign CENTER.
    val baseline = (metrics.bottom - metrics.top) / 2f - metrics.bottom + container.centerY()
    canvas.drawText(text, container.centerX(), baseline, this)
}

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

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("drawTextOf")
fun drawText(paint: Paint, text: String, container: RectF, canvas: Canvas) = paint.drawText(text, container, canvas)

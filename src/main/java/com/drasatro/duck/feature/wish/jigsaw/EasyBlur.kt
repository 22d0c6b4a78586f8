/*
 * Blurs a bitmap through chained calls: with(context) makes a fresh instance, bitmap() must come
 * before blur(), and radius() defaults to 10. blur() runs boxBlur over the shrunk image's pixels
 * in alternating directions, through a second buffer.
 */
package com.drasatro.duck.feature.wish.jigsaw

import android.content.Context
import android.graphics.Bitmap

/**
 * 图片模糊：先按 [SCALE] 缩小，再做横、纵两遍的盒式模糊（重复两次近似高斯），
 * 返回缩小后的模糊图，绘制时由调用方拉伸到目标区域
 */
class EasyBlur private constructor(private val context: Context) {

    companion object {
        private const val SCALE = 4

        @JvmStatic
        fun with(context: Context) = EasyBlur(context)
    }

    private var bitmap: Bitmap? = null
    private var radius = 10

    fun bitmap(bitmap: Bitmap): EasyBlur {
        this.bitmap = bitmap
        return this
    }

    fun radius(radius: Int): EasyBlur {
        this.radius = radius
        return this
    }

    fun blur(): Bitmap {
        val source = bitmap ?: throw IllegalStateException("bitmap is null")
        // Integer division shrinks each side, and each side is at least 1 pixel; a 1000x600 source
        // gives 250x150.
        val w = maxOf(1, source.width / SCALE)
        val h = maxOf(1, source.height / SCALE)
        val scaled = Bitmap.createScaledBitmap(source, w, h, true)
        val pixels = IntArray(w * h)
        scaled.getPixels(pixels, 0, w, 0, 0, w, h)
        // The radius shrinks with the image, so 10 becomes 2, a window of 5 pixels. Any radius
        // below 8, including zero or a negative value, gives 1.
        val r = maxOf(1, radius / SCALE)
        val tmp = IntArray(w * h)
        repeat(2) {
            // The horizontal pass writes into tmp and the vertical pass writes back, so after each
            // round the result is in pixels.
            boxBlur(pixels, tmp, w, h, r, horizontal = true)
            boxBlur(tmp, pixels, w, h, r, horizontal = false)
        }
        // setPixels needs a mutable bitmap, hence the ARGB_8888 copy.
        val out = scaled.copy(Bitmap.Config.ARGB_8888, true)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        if (scaled !== source && scaled !== out) scaled.recycle()
        return out
    }

    /** 沿一个方向的滑动窗口平均，窗口宽 2r+1，边缘按最近像素延伸 */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val window = 2 * r + 1
        for (line in 0 until lines) {
            fun index(i: Int): Int {
                val p = i.coerceIn(0, length - 1)
                return if (horizontal) line * w + p else p * w + line
            }
            var a = 0; var red = 0; var green = 0; var blue = 0
            // Seeds the sums for position 0; with r = 2 the clamped indices read pixel 0 three
            // times, then pixels 1 and 2.
            for (i in -r..r) {
                val c = src[index(i)]
                a += c ushr 24; red += (c shr 16) and 0xFF; green += (c shr 8) and 0xFF; blue += c and 0xFF
            }
            for (i in 0 until length) {
                dst[index(i)] = ((a / window) shl 24) or ((red / window) shl 16) or
                        ((green / window) shl 8) or (blue / window)
                // Slides the window: pixel i-r leaves and pixel i+r+1 enters, so each output costs
                // the same work whatever the radius.
                val outC = src[index(i - r)]
                val inC = src[index(i + r + 1)]
                a += (inC ushr 24) - (outC ushr 24)
                red += ((inC shr 16) and 0xFF) - ((outC shr 16) and 0xFF)
                green += ((inC shr 8) and 0xFF) - ((outC shr 8) and 0xFF)
                blue += (inC and 0xFF) - (outC and 0xFF)
            }
        }
    }
}

/*
 * Draws a downloaded bitmap and paints a solid frame over it, leaving a rectangular window through
 * which part of the bitmap shows. setUrl loads the image through Glide into bitmap and requests a
 * redraw. onDraw calls init, which builds the frame path and the bitmap's target rectangle from
 * the view width, then draws the bitmap first and the path on top. mW serves as the built flag:
 * init skips work while it is positive, and a new bitmap resets it to zero so the next draw
 * rebuilds.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class BookEditHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), CoroutineScope by MainScope() {

    val paint = Paint().apply {
        color = Color.RED
    }

    val path = Path()

    /**
     * bSrc covers the whole bitmap and bDst is where it lands in the view; init fills both.
     */
    val bSrc = Rect()
    val bDst = Rect()

    // Builds the outline and the bitmap target area once, scaled to the view width
    fun init() {
        // Nothing is built until a bitmap exists, and after that the shape is not rebuilt on
        // resize, only when a new bitmap resets mW; if width is still 0, mW stays 0 and the next
        // draw tries again.
        if (mW > 0 || bitmap == null) return
        mW = width
        // All sizes scale with width; for a 1080 px view they give w1=674 as the band height, a
        // window at x 411..670 and y 170..560, and a bitmap target from 316,121 to 709,611, so the
        // bitmap overhangs the window on every side.
        val w1 = mW * 0.6240741f
        val w2 = mW * 0.6203704f
        val h1 = w1 * 0.25222552f
        val w3 = mW * 0.38055557f
        val h2 = w1 * 0.83086056f
        val w4 = mW * 0.6564815f
        val h3 = w1 * 0.17952523f
        val w5 = mW * 0.29259259f
        val h4 = w1 * 0.9065282f

        // The outer loop runs right, down, left, and the inner loop from (w2,w1) runs up, left,
        // down, right, the opposite way round, so the default winding fill leaves it as a hole.
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(mW.toFloat(), 0f)
        path.lineTo(mW.toFloat(), w1)
        path.lineTo(w2, w1)
        path.lineTo(w2, h1)
        path.lineTo(w3, h1)
        path.lineTo(w3, h2)
        path.lineTo(w2, h2)
        path.lineTo(w2, w1)
        path.lineTo(0f, w1)

        bitmap?.also {
            bSrc.set(0, 0, it.width, it.height)
            bDst.set(w5.toInt(), h3.toInt(), w4.toInt(), h4.toInt())
        }
    }

    override fun onDraw(canvas: Canvas) {
        init()
        bitmap?.also {
            canvas.drawBitmap(it, bSrc, bDst, paint)
            // The colour is sampled after the bitmap is drawn and before the path, so the frame
            // takes the pixel 89.9% across and 10% down the bitmap; the initial red is replaced
            // whenever a bitmap is present.
            paint.color = it.getPixel((it.width * 0.8990882f).toInt(), (it.height * 0.1f).toInt())
        }
        canvas.drawPath(path, paint)
    }

    var bitmap: Bitmap? = null
    var mW = 0

    fun setUrl(url: String) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        bitmap = null
                        postInvalidate()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        // Zeroing mW makes the next init recompute bSrc for this bitmap's size.
                        mW = 0
                        postInvalidate()
                    }

                    // A failed load keeps whatever bitmap was shown before.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        postInvalidate()
                    }
                })
    }
}

/*
 * Draws a rounded-corner background that is either a skin style picked by bgType and described by
 * bgValue, or one solid color when type is not 1. Setting bgValue or skin, or a size change, runs
 * loadData, which fills bgPaint, bgMaskPaint and bgBitmap and asks for a redraw. onDraw then clips
 * to a rounded rectangle of radius and paints from that state. Image backgrounds come from a local
 * file decoded at once or from a Glide request whose result may arrive after the value has
 * changed.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.hex2Color

class SkinBgView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    constructor(context: Context) : this(context, null)

    companion object {
        const val TAG = "SkinBgView"
    }

    var bgPaint = Paint().apply { isAntiAlias = true }
    var colorPaint = Paint().apply { isAntiAlias = true }
    var bgMaskPaint = Paint().apply { isAntiAlias = true }
    var bgBitmap: Bitmap? = null
    var bgType = 0
    /**
     * Each assignment reloads at once, so type and bgType must be set before bgValue for the new
     * value to be parsed under the right mode.
     */
    var bgValue: String = ""
        set(value) {
            field = value
            loadData()
        }

    /**
     * Setting skin only reruns loadData, which reads no field of skin, so the drawn result still
     * depends on bgType and bgValue.
     */
    var skin: SkinBean? = null
        set(value) {
            field = value
            loadData()
        }
    var type = 1 // 1: skin background, otherwise solid color
    var color = 0
        set(value) {
            // Color is used only when type is not 1, so it just repaints and skips loadData.
            field = value
            colorPaint.color = color
            invalidate()
        }
    /**
     * Holds the path of the image now in bgBitmap; it is compared with the first part of bgValue
     * so the same image is not decoded or fetched again.
     */
    var bgPath = ""
    /**
     * When false, mode 3 skips the tint overlay drawn over the image.
     */
    var drawMask = true
    val path = Path()
    var radius = 0f
    fun loadData() {
        TLog.e(TAG, "loadData -- type:$type  bgType:$bgType  bgValue:$bgValue")
        if (type == 1) {
            bgPaint.shader = null
            when (bgType) {
                0, 1 -> {
                    bgPaint.color = 0xfff0f2f5.toInt()
                }
                2 -> {
                    bgPaint.color = hex2Color(bgValue)
                }
                3 -> {
                    // Mode 3 expects "image#DUCK#maskColor"; a value with no separator yields one
                    // part, so the image is loaded and the mask color becomes 0, which draws
                    // nothing.
                    val temp = bgValue.split("#DUCK#")
                    if (bgPath != temp[0]) {
                        // Any value containing a slash is decoded as a local file on the calling
                        // thread; anything else is fetched under the user's image domain.
                        if (temp[0].contains("/")) { // 本地图片
                            bgPath = temp[0]
                            bgBitmap = BitmapFactory.decodeFile(temp[0])
                        } else {
                            val url = "${UserHelper.getInstance().user.imageDomain}/${temp[0]}"
                            TLog.e("logcat", "bg url:$url")
                            Glide.with(context).asBitmap()
                                .load(url)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        postInvalidate()
                                    }

                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // The view may have switched mode or image while the
                                        // request was pending; a stale result is dropped so it
                                        // cannot replace the current background.
                                        if (bgType != 3 || bgValue.split("#DUCK#")[0] != temp[0]) return
                                        bgPath = temp[0]
                                        bgBitmap = resource
                                        postInvalidate()
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        postInvalidate()
                                    }
                                })
                        }
                    }
                    bgMaskPaint.color = if (temp.size > 1) hex2Color(temp[1]) else 0
                }
                4 -> {
                    // Mode 4 expects "colors#DUCK#positions#DUCK#orientation", for example
                    // "c1,c2#DUCK#0,1#DUCK#0": two colors at offsets 0 and 1 running top to
                    // bottom.
                    bgPaint.shader = if (bgValue.contains("#DUCK#")) {
                        val temp = bgValue.split("#DUCK#")
                        val colors = temp[0].split(',').map { hex2Color(it) }.toIntArray()
                        val postions = temp[1].split(",").map {
                            it.toFloat()
                        }.toFloatArray()
                        val orient = temp[2].toInt()
                        // The end point starts at the origin, so an orientation other than 0, -1
                        // or 180 gives a degenerate gradient. It uses the measured size, which is
                        // 0 before layout; onSizeChanged reloads for that reason.
                        var endX = 0f
                        var endY = 0f
                        // 0 runs top to bottom, -1 runs diagonally to the bottom-right corner, and
                        // 180 runs left to right.
                        when (orient) {
                            0 -> endY = measuredHeight.toFloat()
                            -1 -> {
                                endX = measuredWidth.toFloat()
                                endY = measuredHeight.toFloat()
                            }
                            180 -> endX = measuredWidth.toFloat()
                        }
                        LinearGradient(
                            0f, 0f, endX, endY, colors, postions, Shader.TileMode.CLAMP
                        )
                    } else {
                        null
                    }
                }
            }
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadData()
    }

    override fun onDraw(canvas: Canvas) {
        val right = width.toFloat()
        val bottom = height.toFloat()
        if (type == 1) {
            path.reset()
            // Clipping keeps the stretched bitmap and the mask inside the rounded corners.
            path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CCW)
            path.close()
            canvas.clipPath(path)
            when(bgType) {
                3 -> {
                    bgBitmap?.let {
                        // The whole bitmap is scaled into the whole view, so its aspect ratio is
                        // not kept.
                        canvas.drawBitmap(it,
                            Rect(0, 0, it.width, it.height), Rect(0, 0, width, height), bgPaint
                        )
                    }
                    if (drawMask) canvas.drawRoundRect(0f, 0f, right, bottom, radius, radius, bgMaskPaint)
                }
                4 -> canvas.drawRoundRect(0f, 0f, right, bottom, radius, radius, bgPaint)
                else -> canvas.drawRoundRect(0f, 0f, right, bottom, radius, radius, bgPaint)
            }
        } else {
            // Outside skin mode, bgType is ignored and only color is drawn.
            canvas.drawRoundRect(0f, 0f, right, bottom, radius, radius, colorPaint)
        }
    }
}

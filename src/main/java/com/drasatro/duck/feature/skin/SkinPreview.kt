/*
 * Draws a compact skin swatch: a rounded background followed by a row of overlapping circles in
 * the skin's colours. Assigning skin runs loadData, which turns the skin into paint state (colour,
 * shader, mask, bitmap), and onDraw only reads that state. loadData runs again from onSizeChanged
 * because the gradient background depends on measured size. Image backgrounds are cached by
 * bgPath; remote ones load asynchronously through Glide and trigger a redraw when they arrive.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.hex2Color

/**
 * 皮肤预览，
 * 核心展示即：当前皮肤的主题色
 * 变化：展示不同背景的变化
 */
class SkinPreview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        const val TAG = "SkinPreview"
    }


    lateinit var paint: Paint

    lateinit var bgPaint: Paint

    /**
     * Only used for image backgrounds, where it paints the mask colour over the bitmap.
     */
    lateinit var bgMaskPaint: Paint

    private val dp2 = 2.dpF

    private val dp6 = 6.dpF

    private val dp8 = 8.dpF

    private val dp10 = 10.dpF

    private val dp16 = 16.dpF

    /**
     * 水平绘制间距
     */
    val offsetX: Float = dp16

    /**
     * 主要色值
     */
    var colors = intArrayOf(0, 0, 0, 0)

    /**
     * 当前背景类型
     */
    var bgType = 0

    // 存储背景路径
    var bgPath = ""

    // 背景遮罩 color
    var bgMaskColor = 0

    /**
     * Stays set after the skin switches to a non-image type, so switching back to the same path
     * reuses it.
     */
    var bgBitmap: Bitmap? = null

    val path = Path()

    init {
        paint = Paint().apply { isAntiAlias = true }
        bgPaint = Paint().apply { isAntiAlias = true }
        bgMaskPaint = Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * Every assignment reloads, even with the same value. Assigning null returns early in loadData
     * and leaves the previous drawing state in place.
     */
    var skin: SkinBean? = null
        set(value) {
            field = value
            loadData()
        }

    fun loadData() {

        val data = skin ?: return

        colors = data.colors.split(",").map { it.hex2Color() }.toIntArray()

        // Clearing the shader first means only type 4 draws a gradient; otherwise a gradient left
        // over from an earlier skin would hide the solid colour.
        bgPaint.shader = null

        // Types 0 and 1 share one fixed light colour. An unknown type leaves bgPaint as the
        // previous skin set it.
        when (data.bgType) {
            0, 1 -> {

                bgPaint.color = 0xfff0f2f5.toInt()
            }
            2 -> {

                bgPaint.color = data.bgValue.hex2Color()
            }
            3 -> {

                // For type 3, bgValue holds an image location, optionally followed by "#DUCK#" and
                // a mask colour in hex.
                val split = data.bgValue.split("#DUCK#")

                // The image is reloaded only when its location changes. For remote images bgPath
                // is set only on success, so a failed download is retried on the next loadData.
                if (bgPath != split[0]) {

                    // A location containing a slash is decoded synchronously from local storage on
                    // the calling thread.
                    if (split[0].contains("/")) {

                        bgPath = split[0]
                        bgBitmap = BitmapFactory.decodeFile(split[0])
                    } else {

                        // Otherwise the location is a key relative to the current user's image
                        // domain.
                        val bgUrl = "${UserHelper.getInstance().user.imageDomain}/${split[0]}"

                        TLog.e("logcat", "bg url:$bgUrl")
                        Glide.with(context)
                                .asBitmap()
                                .load(bgUrl)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(
                                            resource: Bitmap, transition: Transition<in Bitmap>?
                                    ) {
                                        // bgPath and the bitmap are updated together, only after
                                        // the download succeeds.
                                        bgPath = split[0]
                                        bgBitmap = resource
                                        postInvalidate()
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        postInvalidate()
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        postInvalidate()
                                    }
                                })
                    }
                }

                // Without a mask part the colour is 0, which is fully transparent, so the image
                // shows unmasked.
                bgMaskPaint.color = if (split.size > 1) {
                    split[1].hex2Color()
                } else {
                    0
                }
            }
            4 -> {

                // Before the first layout the measured size is 0, which is why onSizeChanged calls
                // loadData again.
                bgPaint.shader = with(SkinManager) { data.getLinearGradient(measuredWidth.toFloat(), measuredHeight.toFloat()) }
            }
        }

        // bgType is stored only after the paints are ready, so onDraw's branch always matches the
        // prepared paint state.
        bgType = data.bgType

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadData()
    }

    override fun onDraw(canvas: Canvas) {

        val width = width.toFloat()
        val height = height.toFloat()
        path.reset()
        // The clip uses the same 6dp radius, so the stretched bitmap also gets rounded corners.
        path.addRoundRect(0f, 0f, this.width.toFloat(), this.height.toFloat(), dp6, dp6, Path.Direction.CCW)
        path.close()

        canvas.clipPath(path)
        // 背景
        when (bgType) {
            3 -> { // 图片背景

                bgBitmap?.let {
                    // The whole bitmap is stretched to the view's size, ignoring its aspect ratio.
                    canvas.drawBitmap(it, Rect(0, 0, it.width, it.height), Rect(0, 0, width.toInt(), height.toInt()), paint)
                }
                // The mask is drawn even while the bitmap is still loading, tinting the empty
                // area.
                canvas.drawRoundRect(0f, 0f, width, height, dp6, dp6, bgMaskPaint)
            }
            4 -> { // 渐变背景
                canvas.drawRoundRect(0f, 0f, width, height, dp6, dp6, bgPaint)
            }
            else -> {
                canvas.drawRoundRect(0f, 0f, width, height, dp6, dp6, bgPaint)
            }
        }

        // 颜色
        var centerY = height / 2f

        // With four colours and width 300px, x starts at 150 + 2×16dp − 8dp = 150 + 24dp and steps
        // left by 16dp, ending at 150 − 24dp, so the row is centred. Reversing the list puts
        // colors[0] at the far left.
        var x = width / 2f + colors.size / 2 * offsetX - dp8
        // 反转排序
        colors.reversed().forEach {

            paint.color = it
            // The 10dp radius with 16dp spacing makes neighbouring circles overlap by 4dp.
            canvas.drawCircle(x, centerY, dp10, paint)
            x -= offsetX
        }
    }
}

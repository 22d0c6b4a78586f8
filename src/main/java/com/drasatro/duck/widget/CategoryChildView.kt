/*
 * Draws a round category badge that shows either a count or a category mark. setCategory and
 * setCount set state and colors, and onSizeChanged turns the measured width into geometry and text
 * sizes. onDraw then chooses what to paint from style, isSelect and showCount: a circle, the count
 * text, a scaled icon bitmap, or the first character of the name. Glide loads icons
 * asynchronously, and iconUrl lets a late result for an earlier category be dropped.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.Res
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.ext.icon

class CategoryChildView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 画笔
     */
    val bitmapPaint: Paint = Paint()
    val cyclePaint: Paint = Paint()
    val textPaint: Paint = Paint()
    val countTextPaint: Paint = Paint()
    val borderPaint: Paint = Paint()

    /**
     * 是否在圆圈外画一圈边框
     */
    var drawBorder = true

    /**
     * icon  图形
     */
    var bitmap: Bitmap? = null
    /**
     * Relative icon path of the category set last; the Glide callback compares against it before
     * accepting a bitmap.
     */
    var iconUrl: String? = null
    /**
     * 点击状态
     */
    var isSelect: Boolean? = null

    /**
     * 样式 1 圆点  其他 icon
     */
    var style = 1
    var centerX = 0F
    var centerY = 0F
    var radius = 0F

    var countText = ""
    var showCount = true
    var countTextX = 0F
    var countTextY = 0F

    var textX = 0F
    var textY = 0F

    val rect = RectF()
    val imageRect = Rect()
    var imageMargin = 0F

    companion object {
        const val TAG = "CategoryChildView"
        const val BORDER_WIDTH_WITH_RECT_RATIO = 0.042F
        const val TEXT_WIDTH_WITH_RECT_RATIO = 0.667F
        const val TEXT_WIDTH_STYLE2_WITH_RECT_RATIO = 0.563F
        const val IMAGE_WIDTH_WITH_RECT_RATIO = 1F

        const val COUNT_TEXT_WIDTH_WITH_RECT_RATIO = 0.577F
    }

    init {
        cyclePaint.color = Color.WHITE
        cyclePaint.style = Paint.Style.FILL
        cyclePaint.isAntiAlias = true

        textPaint.color = R.color.orange_F9AA72.color()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.DEFAULT_BOLD

        countTextPaint.color = Color.BLACK
        countTextPaint.isAntiAlias = true
        countTextPaint.textAlign = Paint.Align.CENTER
        countTextPaint.typeface = Typeface.DEFAULT


        borderPaint.color = R.color.gray_EBEDF0.color()
        borderPaint.isAntiAlias = true

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        rect[0f, 0f, measuredWidth.toFloat()] = measuredHeight.toFloat()
        imageRect[0, 0, (measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO).toInt()] =
            (measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO).toInt()
        // The border paint keeps its default FILL style, so this width is the ring thickness left
        // between the two circles drawn in onDraw, e.g. a 100px wide view gives a 4.2px ring.
        borderPaint.strokeWidth = (measuredWidth * BORDER_WIDTH_WITH_RECT_RATIO)


        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
        // Radius comes from the width, so the circle fits only when the height is at least the
        // width.
        radius = measuredWidth / 2f

        textPaint.textSize = measuredWidth * TEXT_WIDTH_WITH_RECT_RATIO
        textX = measuredWidth / 2f
        // Places the baseline so the font's top-to-bottom box is centered vertically, then lifts
        // it 1px; e.g. top -50, bottom 10, height 100 gives 30 - 10 + 50 - 1 = 69.
        textY = (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2f -
                textPaint.fontMetrics.bottom + measuredHeight / 2 - 1

        countTextPaint.textSize = measuredWidth * COUNT_TEXT_WIDTH_WITH_RECT_RATIO
        countTextX = measuredWidth / 2f
        countTextY = (countTextPaint.fontMetrics.bottom - countTextPaint.fontMetrics.top) / 2f -
                countTextPaint.fontMetrics.bottom + measuredHeight / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (style == 1) {
            //  画圈
            if (drawBorder) {
                canvas.drawCircle(centerX, centerY, radius, borderPaint)
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius - borderPaint.strokeWidth,
                    cyclePaint
                )
            } else {
                canvas.drawCircle(centerX, centerY, radius, cyclePaint)
            }
        }
        // With style 1 and isSelect null, the count text is drawn even after setCategory clears
        // showCount; the icon or character path runs only when style is not 1 or showCount is
        // false with a non-null isSelect.
        if (style == 1 && (isSelect == null || showCount)) {
            canvas.drawText(countText, countTextX, countTextY, countTextPaint)
        } else {
            if (!iconUrl.isNullOrEmpty() && bitmap != null) {
                //  画图片
                bitmap?.let {
                    // The scaled copy replaces bitmap, so later draws rescale a bitmap that
                    // already has the target size.
                    bitmap = changeBitmapSize(it)
                    canvas.drawBitmap(bitmap!!, imageMargin, imageMargin, bitmapPaint)
                }
            } else {
                //  画 汉字
                firstStr?.let {
                    // Overrides the 0.667 size set in onSizeChanged, while textY was computed from
                    // the metrics of that larger size.
                    textPaint.textSize = measuredWidth * TEXT_WIDTH_STYLE2_WITH_RECT_RATIO
                    canvas.drawText(it, textX, textY, textPaint)
                }
            }
        }
    }



    var firstStr : String ?= "吃"

    @JvmOverloads
    fun setCategory(category: Category?,isSelect : Boolean? = null) {
        // A null category leaves every field and paint unchanged.
        if (category == null) return
        showCount = false
        // Clearing the old bitmap makes the character fallback show until the new icon arrives.
        bitmap = null
        this.isSelect = isSelect

        val formatColor = Res.formatColor("#${category.colorHex}")
        cyclePaint.color = formatColor
        // With null, bitmapPaint's filter and textPaint's color keep whatever a previous call set.
        if(isSelect == null) {

        }else if(isSelect){
            val categoryColor = category.colorHex.hex2Color()
            // SRC_IN keeps the icon's alpha shape and fills it with the category color.
            bitmapPaint.colorFilter = PorterDuffColorFilter(categoryColor, PorterDuff.Mode.SRC_IN)
            cyclePaint.color = SkinManager.bgCard()
            textPaint.color = categoryColor

        }else{
            val textOnBg = SkinManager.textOnBg()
            bitmapPaint.colorFilter = PorterDuffColorFilter(textOnBg, PorterDuff.Mode.SRC_IN)
            cyclePaint.color = SkinManager.bgSubClassifyUnSelected()
            textPaint.color = textOnBg
        }

        // An empty name with iconId 0 gives the placeholder character, and an empty name otherwise
        // gives an empty string. offsetByCodePoints takes one whole code point, so a surrogate
        // pair such as an emoji is not split.
        firstStr = if (category.name.isNullOrEmpty() && category.iconId == 0L) "字" else if(category.name.isNullOrEmpty()) {
            ""
        }else category.name.substring(0, category.name.offsetByCodePoints(0, 1))

        val icon = category.icon
        // Set before the load starts so that the check in onResourceReady can see a newer
        // category.
        iconUrl = icon?.iconUrl
        if (icon == null) {
            postInvalidate()
        } else {
            // The full address joins the current user's iconDomain with the icon's relative path.
            val url = "${UserHelper.getInstance().user.iconDomain}/${icon.iconUrl}"
            TLog.e(TAG, "url-------$url")
            Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    // bitmap stays null here, so the redraw falls back to the character.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        postInvalidate()
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // A result for an icon other than the latest requested one is ignored.
                        if (iconUrl != icon.iconUrl) return
                        bitmap = resource
                        postInvalidate()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        postInvalidate()
                    }

                })
        }
    }

    @JvmOverloads
    fun setCount(count: Int,countCount : Int, isSelect: Boolean? = null) {
        showCount = true
        // countCount is used as the count text color; the unselected branch replaces it with the
        // skin color.
        countTextPaint.color = countCount
        if(isSelect == null) {

        }else if(isSelect){
            cyclePaint.color = SkinManager.bgCard()
        }else{
            countTextPaint.color = SkinManager.textOnBg()
            cyclePaint.color = SkinManager.bgSubClassifyUnSelected()

        }

        countText = count.toString()
        // invalidate, unlike the postInvalidate used in setCategory, has to be called on the UI
        // thread.
        invalidate()
    }

    /**
     * 根据原图和变长绘制缩放的图片
     * @param bitmap 源图片
     */
    private fun changeBitmapSize(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val newWidth = measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO
        val newHeight = measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO
        // With the ratio at 1 the margin is 0; e.g. a 120x80 source in a 60px view scales by 0.5
        // and 0.75 to 60x60, so the aspect ratio is not kept.
        imageMargin = (measuredWidth - newWidth) / 2
        val scaleWidth = newWidth / width
        val scaleHeight = newHeight / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }




}

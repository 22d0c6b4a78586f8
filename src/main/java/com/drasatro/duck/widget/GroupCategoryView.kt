/*
 * Draws up to nine categories as colored rounded squares in centered rows, each showing its
 * downloaded icon or else the first character of its name. Assigning list recomputes the geometry
 * through sizeChanged and starts Glide loads for icons not yet cached; onSizeChanged repeats the
 * geometry step once the view has a measured size. Load callbacks record results in
 * imageLoadSuccess or imageLoadFailed and request a redraw, and onDraw reads those two collections
 * to choose between bitmap, text or a bare square. One Paint is shared by every draw step, so each
 * step resets the color and color filter it relies on.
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
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.icon

class GroupCategoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "GroupCategoryView"
        //文字颜色
        const val TEXT_COLOR = Color.WHITE
        //图片颜色
        private const val BITMAP_COLOR = Color.WHITE
        //圆点背后矩形颜色
        const val VIEW_COLOR: Int = 0xFFF0F2F5.toInt()

        //空数据时的分类颜色
        const val EMPTY_CATEGORY_COLOR = "CCCCCC"
        const val EMPTY_TEXT = "无"


        //中等size 宽度0.42861的0.035628
        const val MIDDLE_WIDTH = 0.42861f
        /**
         * In a 300 px square view a middle cell is 300 × 0.42861 ≈ 128.6 px, the gap (taken from
         * the width) 300 × 0.035628 ≈ 10.7 px, and the corner radius 128.6 × 0.375 ≈ 48.2 px.
         */
        const val MIDDLE_SPAN = 0.035628f
        const val MIDDLE_RADIUS = 0.375F

        //小size 宽度0.285829的0.017948
        const val SMALL_WIDTH = 0.285829f
        /**
         * In a 300 px square view a small cell is about 85.7 px, the gap about 5.4 px and the
         * corner radius about 51.4 px.
         */
        const val SMALL_SPAN = 0.017948f
        const val SMALL_RADIUS = 0.6F

        //大size，宽高取view宽高中小的一个
        const val BIG_RADIUS = 0.267881f

        // 文字和图片
        const val TEXT_SIZE = 0.455398f
        /**
         * Both are fractions of the cell side: a 128.6 px cell gets about 58.6 px text and a 110.2
         * px icon.
         */
        const val IMAGE_SIZE = 0.857219f
        // top 占用行 left,centre,right 占用的列数
        val ROW_COL_TOP = arrayOf(arrayOf(0, 0, 0), arrayOf(1, 1, 1), arrayOf(1, 2, 2), arrayOf(2, 2, 1), arrayOf(2, 2, 2), arrayOf(2, 3, 2), arrayOf(2, 3, 3), arrayOf(3, 3, 1), arrayOf(3, 3, 2), arrayOf(3, 3, 3))
        val FILTER = PorterDuffColorFilter(BITMAP_COLOR, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Setting this recomputes the layout at once from measuredWidth/measuredHeight, so if it is
     * set before measuring, the geometry is zero until onSizeChanged runs.
     */
    var list: List<Category> = listOf()
        set(value) {
            field = value
            sizeChanged()

            if (field.isEmpty()) {
                imageLoadFailed.add("")
                postInvalidate()
            } else {
                // Only icons whose URL is not cached are fetched, so a URL that failed before is
                // tried again, and a URL shared by two uncached categories starts one load per
                // category.
                field.toMutableList().filter {
                    return@filter it.icon != null && !imageLoadSuccess.containsKey(it.icon?.iconUrl)
                }
                    .map {
                        val icon = it.icon
                        if (icon != null && !imageLoadSuccess.containsKey(icon.iconUrl)) {
                            loadBitmap(icon.iconUrl)
                        }
                    }
            }
        }
    //左上角坐标
    private lateinit var offsetX: Array<Float>
    private var offsetY = 0f
    //矩形正方形边长
    private var categorySize = 0f
    //category 圆点半径
    private var categoryRadius = 0f
    //category 间距
    private var categorySpan = 0f
    private var imageSize = 0f
    private var textSize = 17f
    //尺寸改变时，view的半径
    private var viewRadius = 0f

    private val paint = Paint()

    /**
     * Keyed by the relative icon URL, not the full request URL built in loadBitmap.
     */
    private var imageLoadSuccess: HashMap<String?, Bitmap> = hashMapOf()
    /**
     * URLs whose load failed; drawCategory falls back to text for these, and a later success
     * removes the entry.
     */
    var imageLoadFailed = hashSetOf<String?>()

    /**
     * Drawn instead of the list when it is empty, as a square in the grey color labelled with its
     * name.
     */
    var emptyCategory = Category()

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.typeface=Typeface.DEFAULT_BOLD

        emptyCategory.colorHex = EMPTY_CATEGORY_COLOR
        emptyCategory.name = EMPTY_TEXT
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeChanged()
    }

    /**
     * Chooses cell size, corner radius and gap from the category count, then centers the grid: the
     * first row starts at offsetX[0], later rows at offsetX[1].
     */
    fun sizeChanged() {
        when (list.size) {
            0, 1 -> {
                categorySize = Math.min(measuredWidth, measuredHeight).toFloat()
                categoryRadius = categorySize * BIG_RADIUS
                categorySpan = 0f
                TLog.e(TAG, "categorySize$categorySize")
            }
            2, 3, 4 -> {
                categorySize = Math.min(measuredWidth, measuredHeight) * MIDDLE_WIDTH
                categoryRadius = categorySize * MIDDLE_RADIUS
                categorySpan = measuredWidth * MIDDLE_SPAN
            }
            5, 6, 7, 8, 9 -> {
                categorySize = Math.min(measuredWidth, measuredHeight) * SMALL_WIDTH
                categoryRadius = categorySize * SMALL_RADIUS
                categorySpan = measuredWidth * SMALL_SPAN
            }
        }

        imageSize = IMAGE_SIZE * categorySize
        textSize = TEXT_SIZE * categorySize
        // The outer panel radius always uses the big ratio, whatever the count.
        viewRadius = Math.min(measuredWidth, measuredHeight) * BIG_RADIUS
        paint.textSize = textSize

        // ROW_COL_TOP is indexed by list.size and has rows for sizes 0 through 9: entry 0 is the
        // row count, entry 2 the first row's cell count, entry 1 every later row's. For 3 items
        // ([2, 2, 1]) in a 300 px square, offsetX[0] = (300 − 128.6) / 2 ≈ 85.7, while offsetX[1]
        // and offsetY are (300 − 257.2 − 10.7) / 2 ≈ 16.1.
        offsetX = arrayOf(
            (measuredWidth - ROW_COL_TOP[list.size][2] * categorySize - (ROW_COL_TOP[list.size][2] - 1) * categorySpan) / 2,
            (measuredWidth - ROW_COL_TOP[list.size][1] * categorySize - (ROW_COL_TOP[list.size][1] - 1) * categorySpan) / 2
        )
        offsetY = (measuredHeight - ROW_COL_TOP[list.size][0] * categorySize - (ROW_COL_TOP[list.size][0] - 1) * categorySpan) / 2

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = 0
        val top = 0

        // The background panel appears only behind two or more cells; its filter is cleared
        // because drawCategory may have left the icon tint on the shared paint.
        if (list.size > 1) {
            paint.color = SkinManager.bgButton2()
            paint.colorFilter=null
            canvas.drawRoundRect(left.toFloat(), top.toFloat(), measuredWidth.toFloat(), (top + measuredHeight).toFloat(), viewRadius, viewRadius, paint)
        }

        if (list.isNotEmpty()) {
            // Items before the first-row count go in row 0 and the rest fill rows of three, with
            // row = (index + 3 − firstRowCount) / 3 in integer division: with 7 items (first row
            // 1) index 0 is row 0, indices 1–3 row 1 and 4–6 row 2.
            list.indices.forEach {
                drawCategory(
                    canvas,
                    if (it < ROW_COL_TOP[list.size][2]) {
                        offsetX[0] + (it % 3) * (categorySize + categorySpan)
                    } else {
                        offsetX[1] + ((it - ROW_COL_TOP[list.size][2]) % 3) * (categorySize + categorySpan)
                    },
                    offsetY + (it + 3 - ROW_COL_TOP[list.size][2]) / 3 * (categorySize + categorySpan),
                    categoryRadius,
                    list[it]
                )
            }
        } else {
            // The placeholder sits at the top-left corner and uses the full-size cell that
            // sizeChanged sets for zero items.
            drawCategory(canvas, 0f, 0f, categoryRadius, emptyCategory)
        }

    }

    private fun drawText(canvas: Canvas, text: String, left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        // Horizontal centering treats the glyph as textSize wide, which fits a single square
        // character; the vertical value is the baseline that puts the font's top-to-bottom box in
        // the middle of the cell.
        val centerX = left + (right - left - paint.textSize) / 2
        val centerY = (paint.fontMetrics.bottom - paint.fontMetrics.top) / 2 + top - paint.fontMetrics.bottom + (bottom - top) / 2

        paint.textSize = textSize
        paint.color = SkinManager.textOnBg()
        TLog.e(TAG, "text:$text--color:${paint.color}")
        canvas.drawText(text, centerX, centerY, paint)
    }

    private fun drawCategory(canvas: Canvas, left: Float, top: Float, radius: Float, category: Category) {
        val right = left + categorySize
        val bottom = top + categorySize
        // colorHex is stored without '#'; a value parseColor cannot read makes it throw
        // IllegalArgumentException.
        paint.color = Color.parseColor("#" + category.colorHex)
        paint.colorFilter=null
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint)

        val iconUrl = category.icon?.iconUrl
        // A cached bitmap is drawn tinted with the skin text color; no icon URL or a failed load
        // draws the first character of the name; a load still pending leaves just the colored
        // square.
        if (imageLoadSuccess.containsKey(iconUrl)) {
            imageLoadSuccess[iconUrl]?.let {
                paint.colorFilter = PorterDuffColorFilter(SkinManager.textOnBg(), PorterDuff.Mode.SRC_IN)
                // A new scaled bitmap is created on every draw.
                val temp = changeBitmapSize(it, imageSize)

                canvas.drawBitmap(
                    temp,
                    left + (categorySize - temp.width) / 2,
                    top + (categorySize - temp.height) / 2,
                    paint
                )
            }
        } else if (iconUrl == null || imageLoadFailed.contains(iconUrl)) {
            category.name.takeIf { it.isNotEmpty() }?.let {
                var text = ""
                if (it.isEmpty()) {
                    if (category.iconId == 0L) {
                        text = "字"
                    }
                } else {
                    // Takes one code point rather than one char so a surrogate pair stays whole:
                    // for a leading emoji, offsetByCodePoints returns 2 and the substring keeps
                    // both halves.
                    text = it.substring(0, it.offsetByCodePoints(0, it.codePointCount(0, 1)))
                }
                drawText(canvas, text, left, top, right, bottom, paint)

            }
        }

    }


    /**
     * @param bitmap 图像资源
     * @param mSize 图像的目标大小
     */
    private fun changeBitmapSize(bitmap: Bitmap, mSize: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // 计算缩放比例
        val scaleWidth = mSize.toFloat() / width
        // Width and height are scaled separately to a mSize square, so a 64×32 bitmap going to 110
        // px uses factors of about 1.72 and 3.44 and is stretched.
        val scaleHeight = mSize.toFloat() / height
        // 取得想要缩放的matrix参数
        val matrix2 = Matrix()
        matrix2.postScale(scaleWidth, scaleHeight)
        // 得到新的图片
        val newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix2, true)
        return newbm
    }


    private fun loadBitmap(url: String) {
        // The request goes to the user's iconDomain plus the relative URL, but results are stored
        // under the relative URL so they match category.icon.iconUrl in drawCategory;
        // postInvalidate schedules the redraw and can be called from any thread.
        Glide.with(context).asBitmap().load(UserHelper.getInstance().user.iconDomain + "/" + url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                imageLoadFailed.add(url)

                postInvalidate()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageLoadSuccess[url] = resource
                // Clears an earlier failure for this URL so drawCategory sees only the success.
                imageLoadFailed.takeIf { it.contains(url) }?.remove(url)

                postInvalidate()
            }
        })
    }

}

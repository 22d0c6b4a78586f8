/*
 * Draws a category badge: a rounded rectangle, or a circle in transfer mode, holding either a
 * tinted icon bitmap or the first character of a name. Callers pick the content through
 * setCategory, setTCategory, setTIcon, isNone or transferType. These store paint colors, the
 * placeholder text and the icon URL, start an asynchronous Glide load when there is an icon, and
 * request a redraw. onSizeChanged derives all geometry from the measured width. onDraw then picks
 * a mode from useStaticImg, isNone, iconUrl and bitmap, and scales the loaded bitmap to 75% of the
 * width before drawing it centered.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.DuckImageLoader
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.DuckImageCache
import com.drasatro.duck.util.Res
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.getIcon

class CategoryView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Skinable {

    /**
     * Full view bounds used for the rounded background; refreshed in onSizeChanged.
     */
    val rect = RectF()
    val imageRect = Rect()
    val rectPaint = Paint()
    val textPaint = Paint()
    val bitmapPaint = Paint()

    var cornerRadius = 0f
    var textX = 0f
    var textY = 0f
    var firstStr: String? = null
    var iconUrl: String? = null
    var useStaticImg = false

    /**
     * Start timestamp from System.nanoTime, taken in setCategory and logged in onDraw as elapsed
     * time when text is drawn.
     */
    var st = 0L

    /**
     * Circle centre and radius used only in the static-image branch of onDraw; for a 100px wide
     * view, radius is 50.
     */
    var radius = 0f
    var cx = 0f
    var cy = 0f

    var bitmap: Bitmap? = null
    /**
     * Incremented by each non-null setCategory call; a load callback whose captured value no
     * longer matches is treated as stale and its bitmap is dropped.
     */
    private var loadGeneration = 0

    /**
     * Left and top offset that centres the scaled bitmap; written by changeBitmapSize, so it is
     * only correct after the first scaled draw.
     */
    var imageMargin = 0f
    var isNone = false
        set(value) {
            // Only the true case acts: it paints the background with textLevel8 and sets the
            // placeholder text; assigning false just stores the flag and keeps the current paints.
            field = value
            if (value){
                rectPaint.color = SkinManager.textLevel8()
                firstStr = "无"
                textPaint.color = SkinManager.white()
                postInvalidate()
            }
        }
    var drawBackground = true //置为false时不绘制背景
    var transferType:Int = 0
        set(value) {
            field = value
            if (value == 1) {
                setTransferType(
                    color(R.color.blue_6186FF),
                    R.mipmap.ic_transfer)
            } else if (value == 2) {
                setTransferType(
                    color(R.color.green_64C28C),
                    R.mipmap.ic_transfer_ru)
            } else if (value == 3) {
                setTransferType(
                    color(R.color.blue_6186FF),
                    R.mipmap.ic_transfer_huan)
            } else if (value == 4) {
                setTransferType(
                    color(R.color.orange_FFC479),
                    R.mipmap.ic_transfer_chu)
            } else if (value == 5) {
                setTransferType(
                    color(R.color.blue_6186FF),
                    R.mipmap.ic_transfer_shou)
            }
        }

    /**
     * The default icon filter uses SRC_IN, which keeps the bitmap's alpha shape but replaces its
     * colors with white, so icons render as single-color silhouettes.
     */
    init {
        rectPaint.color = SkinManager.black()
        rectPaint.isAntiAlias = true
        textPaint.color = SkinManager.white()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.DEFAULT_BOLD
        bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.white(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Switches onDraw to the circle branch, which is checked before isNone, and decodes a local
     * resource synchronously instead of loading through Glide.
     */
    fun setTransferType(rectColor: Int, resourceId: Int) {
        useStaticImg = true
        rectPaint.color = rectColor
        bitmap = BitmapFactory.decodeResource(resources, resourceId);
        bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.textOnBg(), PorterDuff.Mode.SRC_IN)
        postInvalidate()
    }

    /**
     * Everything scales with width, so for width 100 the icon box is 75x75, the text size is 48.2
     * and the corner radius is 23.4.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        rect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        imageRect.set(0, 0, (measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO).toInt(), (measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO).toInt())
        textPaint.textSize = measuredWidth * TEXT_WIDTH_WITH_RECT_RATIO
        cornerRadius = measuredWidth * CORNER_RADIUS_WITH_RECT_RATIO
        textX = measuredWidth / 2f
        // Centres the text box vertically: with top -40, bottom 10 and height 100, the baseline is
        // 25 - 10 + 50 = 65.
        textY =
            (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 - textPaint.fontMetrics.bottom + measuredHeight / 2
        cx = measuredWidth/2f
        cy = measuredHeight/2f
        radius = measuredWidth/2f
    }

    override fun loadSkin(skinResId: Int) = Unit

    @JvmOverloads
    fun setCategory(category: Category?, isSelected: Boolean? = null) {
        // A null category shows the none state through the isNone setter and leaves the previous
        // bitmap and iconUrl in place.
        if(category == null) {
            isNone = true
            return
        }
        isNone = false
        // Captured by the load callback below so that a result from an earlier call cannot
        // overwrite this category's icon.
        val gen = ++loadGeneration
        st = System.nanoTime()
        // Cleared up front so that onDraw shows no stale icon while the new one loads.
        bitmap = null
        val formatColor = Res.formatColor(category.colorHex)
        rectPaint.color = formatColor

        // Null selection uses the category color with textOnBg content; false replaces the
        // category color with a translucent black when a background image skin is active, or with
        // the unselected skin colors otherwise.
        isSelected?.let {
            if(it) { // 选中
                bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.textOnBg(), PorterDuff.Mode.SRC_IN)
                textPaint.color = SkinManager.textOnBg()
                rectPaint.color = formatColor
            } else { // 未选中
                if (SkinManager.isBgImageSkin()){ //开启背景图
                    rectPaint.color = color(R.color.black_t2)
                    bitmapPaint.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN) // 图标变白色
                    textPaint.color = Color.WHITE
                }else{
                    rectPaint.color = SkinManager.bgIconUnselected1()
                    bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.iconUnselected1(), PorterDuff.Mode.SRC_IN)
                    textPaint.color = SkinManager.iconUnselected1()
                }
            }
        }?: run { // 未指定选中状态
            bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.textOnBg(), PorterDuff.Mode.SRC_IN)
            textPaint.color = SkinManager.textOnBg()
            rectPaint.color = formatColor
        }
        // Takes the first code point rather than the first char, so a leading surrogate pair stays
        // whole; an empty or null name gives the placeholder character only when iconId is 0, and
        // an empty string otherwise.
        firstStr = when{
            category.name.isNullOrEmpty() -> if(category.iconId == 0L) "字" else ""
            else -> category.name.substring(0,category.name.offsetByCodePoints(0, category.name.codePointCount(0, 1)))
        }
        val icon = category.getIcon()
        iconUrl = icon?.iconUrl
        TLog.e("logcat", "firstStr:${firstStr}  ----iconUrl:${iconUrl}")
        if(icon != null && !iconUrl.isNullOrEmpty()){ //如果icon不为空
            DuckImageLoader.getImageLoader().asBitmap()
                .load(DuckImageCache.getIconPath(icon.iconUrl))
                .disallowHardwareConfig()
                .into(object : CustomTarget<Bitmap>(){
                override fun onLoadCleared(placeholder: Drawable?) {
                    postInvalidate()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap is accepted only if no later setCategory has run and the URL is
                    // still set, but a redraw is posted either way.
                    if(gen == loadGeneration && !iconUrl.isNullOrEmpty()) {
                        bitmap = resource
                    }
                    postInvalidate()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    postInvalidate()
                }

            })
        }else {
            postInvalidate()
        }
    }

    /**
     * A null category returns without changing anything; the name is cut to its first char with
     * take(1), not its first code point.
     */
    fun setTCategory(category: TCategory?) {
        category ?: return
        isNone = false
        bitmap = null
        val color = Res.formatColor("${category.colorHex}")
        rectPaint.color = color
        firstStr = category.name?.take(1)
        val icon = category.getIcon()
        iconUrl = icon?.iconUrl
        if(icon != null && !iconUrl.isNullOrEmpty()){ //如果icon不为空
            DuckImageLoader.getImageLoader().asBitmap()
                .load(DuckImageCache.getIconPath(icon.iconUrl))
                .disallowHardwareConfig()
                .into(object : CustomTarget<Bitmap>(){
                    override fun onLoadCleared(placeholder: Drawable?) {
                        postInvalidate()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        postInvalidate()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        postInvalidate()
                    }

                })

        }else {
            postInvalidate()
        }
    }

    fun setTIcon(icon: TIcon, isSelected: Boolean = false) {
        isNone = false
        bitmap = null

        // Selected icons use bgIconSelected and textOnBg; unselected icons use the unselected skin
        // colors.
        if(isSelected) {
            rectPaint.color = SkinManager.bgIconSelected()
            bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.textOnBg(), PorterDuff.Mode.SRC_IN)
            textPaint.color = SkinManager.textOnBg()
        } else {
            rectPaint.color = SkinManager.bgIconUnselected1()
            bitmapPaint.colorFilter = PorterDuffColorFilter(SkinManager.iconUnselected1(), PorterDuff.Mode.SRC_IN)
            textPaint.color = SkinManager.iconUnselected1()
        }
        val iconUrl: String? = icon.iconUrl
        this.iconUrl = iconUrl
        // With no URL the placeholder character is shown and no load starts.
        if(iconUrl.isNullOrEmpty()) {
            firstStr = "字"
            postInvalidate()
        } else {
            DuckImageLoader.getImageLoader().asBitmap()
                .load(DuckImageCache.getIconPath(icon.iconUrl))
                .disallowHardwareConfig()
                .into(object : CustomTarget<Bitmap>(){
                    override fun onLoadCleared(placeholder: Drawable?) {
                        postInvalidate()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        postInvalidate()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        postInvalidate()
                    }

                })

        }
    }

    override fun onDraw(canvas: Canvas) {

        if (useStaticImg){
            //圆形模式 仅静态底图
            canvas.drawCircle(cx,cy,radius,rectPaint)
            // In circle mode only the bitmap is drawn; no text is drawn even if firstStr is set.
            bitmap?.let{
                bitmap = changeBitmapSize(it)
                canvas.drawBitmap(bitmap!!, imageMargin, imageMargin, bitmapPaint)
            }
        }else {//常规
            // The none state draws the background unconditionally, ignoring drawBackground, and
            // relies on the isNone setter having set firstStr.
            if (isNone){
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, rectPaint)
                canvas.drawText(firstStr!!,textX,textY,textPaint)
                return
            }

            if(drawBackground) canvas.drawRoundRect(rect, cornerRadius, cornerRadius, rectPaint)
            TLog.e(
                TAG, "firstStraaa:${firstStr}" + "  -- $iconUrl" + "  -- $bitmap"
            )

            // Text is drawn only when there is neither a URL nor a bitmap; with a URL still
            // loading, only the background shows until the callback stores the bitmap.
            if(iconUrl.isNullOrEmpty() && bitmap == null) {
                firstStr?.let {
                    canvas.drawText(it, textX, textY, textPaint)
                    TLog.e(TAG, "time:${System.nanoTime()-st}")
                }
            } else {
                bitmap?.let{
                    // The scaled copy replaces the field, so the next draw rescales from an
                    // already scaled bitmap.
                    bitmap = changeBitmapSize(it)
                    canvas.drawBitmap(bitmap!!, imageMargin, imageMargin, bitmapPaint)
                }
            }
        }
    }

    /**
     * 将接收的bitmap缩放后返回
     */
    private fun changeBitmapSize(bitmap:Bitmap) : Bitmap{
        //拿到图片宽和高
        val width = bitmap.width
        // For a 100px wide view and a 150x150 source, the target is 75x75, the margin is 12.5 and
        // both scale factors are 0.5.
        val height = bitmap.height
        val newWidth = measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO
        val newHeight = measuredWidth * IMAGE_WIDTH_WITH_RECT_RATIO
        //图片居中时的边距
        imageMargin = (measuredWidth - newWidth) / 2
        //计算缩放率，新尺寸除原始尺寸
        val scaleWidth = newWidth / width
        val scaleHeight = newHeight / height
        //创建操作图片用的matrix对象
        val matrix = Matrix()
        //缩放图片操作
        matrix.postScale(scaleWidth, scaleHeight)
        //重新构建bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    companion object {

        const val TAG = "CategoryView"
        /**
         * All three ratios are fractions of the measured width, not the height.
         */
        const val IMAGE_WIDTH_WITH_RECT_RATIO = 0.75f
        const val TEXT_WIDTH_WITH_RECT_RATIO = 0.482f
        const val CORNER_RADIUS_WITH_RECT_RATIO = 0.234f

    }

}

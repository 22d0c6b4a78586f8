/*
 * Draws a single jigsaw piece: the part of image under rect, clipped to a 6dp rounded rectangle
 * and stretched to fill the view. rect is given in JigsawView.destRect coordinates and is scaled
 * to bitmap pixels before drawing. Setting image or rect does not invalidate the view here.
 */
package com.drasatro.duck.feature.wish.jigsaw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.util.getDp

class JigsawPartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        const val TAG = "JigsawView"
    }

    //拼图源图
    var image: Bitmap? = null
    //当前拼图
    var rect: Rect? = null

    val dp6 = 6.getDp()
    var clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until both image and rect are set.
        val bitmap = this.image ?: return
        val rect = this.rect ?: return
        //圆角裁剪，每次按当前尺寸重建
        clipPath.reset()
        clipPath.addRoundRect(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            dp6.toFloat(), dp6.toFloat(), Path.Direction.CW
        )
        canvas.clipPath(clipPath)
        //bitmap尺寸与拼图目标区域不同，需要转换缩放比
        val widthZoom = bitmap.width.toFloat() / JigsawView.destRect.width()
        val heightZoom = bitmap.height.toFloat() / JigsawView.destRect.height()
        canvas.drawBitmap(
            bitmap,
            Rect(
                (rect.left * widthZoom).toInt(),
                (rect.top * heightZoom).toInt(),
                (rect.right * widthZoom).toInt(),
                (rect.bottom * heightZoom).toInt()
            ),
            Rect(0, 0, width, height),
            null
        )
    }
}

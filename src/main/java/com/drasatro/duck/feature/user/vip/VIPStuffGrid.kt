/*
 * A bare custom View: setData only calls invalidate to request a redraw, and onDraw adds nothing
 * to the base View drawing.
 */
package com.drasatro.duck.feature.user.vip

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class VIPStuffGrid @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var onClickListener: ((Int) -> Unit)? = null
    fun setData() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}

package com.drasatro.duck.widget.transformer

import android.view.View
import kotlin.math.abs
import kotlin.math.max

/**
 * A [ViewPager.PageTransformer] that zooms out views by sliding.
 */
open class ZoomOutSlideTransformer : ABaseTransformer() {

    override fun onTransform(page: View, position: Float) {
        if (position >= -1 && position <= 1) {
            val height = page.height.toFloat()
            val width = page.width.toFloat()
            // Scale is 1 - |position|, floored at MIN_SCALE. For example, position 0.1 gives 0.9,
            // and position 0.5 gives 0.85. Alpha then maps MIN_SCALE..1 onto MIN_ALPHA..1.
            val scale = max(MIN_SCALE, 1 - abs(position))
            val vertMargin = height * (1 - scale) / 2
            val horzMargin = width * (1 - scale) / 2
            page.pivotY = 0.5f * height
            page.pivotX = 0.5f * width
            // Pulls the shrunken page back toward the centre by its horizontal margin minus half
            // the vertical one.
            page.translationX = if (position < 0) {
                horzMargin - vertMargin / 2
            } else {
                -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.scaleX = scale
            page.scaleY = scale

            //Fade the page relative to its size.
            page.alpha = (MIN_ALPHA +
                    (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))
        }
    }

    // Pages past one page away are left where the pager puts them, hidden by the base class.
    override fun isPagingEnabled(): Boolean {
        return true
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}

/*
 * Pages at or left of center get no translation and full scale, while pages up to one page to the
 * right fade, shrink and are pulled back behind the current page.
 */
package com.drasatro.duck.widget.transformer

import android.view.View
import kotlin.math.abs

open class DepthPageTransformer : ABaseTransformer() {
    override fun onTransform(page: View, position: Float) {
        if (position <= 0f) {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        } else if (position <= 1f) {
            // At position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875 and alpha is 0.5.
            val scaleFactor =
                MIN_SCALE + (1f - MIN_SCALE) * (1f - abs(position))
            page.alpha = 1 - position
            page.pivotY = 0.5f * page.height
            page.translationX = page.width * -position
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        }
    }

    override fun isPagingEnabled(): Boolean {
        return true
    }

    companion object {
        private const val MIN_SCALE = 0.75f

    }
}

/*
 * Enlarges each page about its center as it moves away from the middle, and fades it out
 * completely by one page away.
 */
package com.drasatro.duck.widget.transformer

import android.view.View
import kotlin.math.abs

/**
 * A [ViewPager.PageTransformer] that Zoom out views.
 */
open class ZoomOutTransformer : ABaseTransformer() {

    override fun onTransform(page: View, position: Float) {

        val scale = 1f + abs(position)
        page.scaleX = scale
        page.scaleY = scale
        page.pivotX = page.width * 0.5f
        page.pivotY = page.height * 0.5f
        // Since scale − 1 equals |position|, position 0.5 gives scale 1.5 and alpha 0.5.
        page.alpha =
            if (position < -1f || position > 1f) 0f else 1f - (scale - 1f)
        if (position == -1f) {
            page.translationX = page.width * -1f
        }
    }
}

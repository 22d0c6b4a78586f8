package com.drasatro.duck.widget.transformer

import android.view.View

/**
 * A [ViewPager.PageTransformer] that rotates views backwards upwards out of the screen
 */
open class RotateUpTransformer : ABaseTransformer() {


    protected override fun onTransform(page: View, position: Float) {
        // The pivot is at the top centre, so the page swings around its top edge. Position 1 tilts
        // it by -15 degrees.
        page.pivotX = page.width * 0.5f
        page.pivotY = 0f
        page.translationX = 0f
        page.rotation = ROT_MOD * position
    }

    protected override fun isPagingEnabled(): Boolean {
        return true
    }

    companion object {
        private const val ROT_MOD = -15f
    }
}

package com.drasatro.duck.widget.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Base of the page transformers: each page is first put back to a plain state, then the
 * subclass applies its own effect in onTransform.
 */
abstract class ABaseTransformer : ViewPager.PageTransformer {

    /**
     * The effect of the subclass, applied after the page has been reset.
     */
    protected abstract fun onTransform(page: View, position: Float)

    /**
     * True keeps the pager's own sliding; false holds every page in place, so the subclass alone
     * moves it.
     */
    protected open fun isPagingEnabled(): Boolean {
        return false
    }

    override fun transformPage(page: View, position: Float) {
        onPreTransform(page, position)
        onTransform(page, position)
    }

    /**
     * Clears what an earlier call may have left on the page. Pages wholly off screen are hidden.
     */
    private fun onPreTransform(page: View, position: Float) {
        page.rotation = 0f
        page.rotationX = 0f
        page.rotationY = 0f
        page.scaleX = 1f
        page.scaleY = 1f
        page.pivotX = 0f
        page.pivotY = 0f
        page.translationY = 0f
        page.translationX = if (isPagingEnabled()) 0f else -page.width * position
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f
    }
}

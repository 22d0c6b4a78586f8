package com.drasatro.duck.widget.transformer

import android.view.View

/**
 * A [ViewPager.PageTransformer] that displays views similar to a stack.
 */
open class StackTransformer : ABaseTransformer() {

    override fun onTransform(page: View, position: Float) {
        // Right-hand pages cancel the pager's offset and stay in place underneath the current
        // page.
        page.translationX = if (position < 0) 0f else -page.width * position
    }
}

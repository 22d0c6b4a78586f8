/*
 * Applies no page transform and keeps paging enabled by returning true.
 */
package com.drasatro.duck.widget.transformer

import android.view.View

open class DefaultTransformer : ABaseTransformer() {

    override fun onTransform(page: View, position: Float) {}

    public override fun isPagingEnabled(): Boolean {
        return true
    }

}

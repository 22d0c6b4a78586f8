/*
 * Wraps the received category in CategoryNameText and hands that text producer to toast.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.toast

private object CategoryToastListener : (Category) -> Unit {
    override fun invoke(category: Category) {
        toast(CategoryNameText(category))
    }
}

/*
 * Returns the captured category's name each time it is invoked.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Category

internal class CategoryNameText(private val category: Category) : () -> String {
    override fun invoke(): String {
        return category.name
    }
}

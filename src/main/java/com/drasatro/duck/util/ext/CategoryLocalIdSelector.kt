/*
 * Function object that maps a Category to its localId as CharSequence.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.Category

private object CategoryLocalIdSelector : (Category) -> CharSequence {
    override fun invoke(category: Category) = category.localId
}

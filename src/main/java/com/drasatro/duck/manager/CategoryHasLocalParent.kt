/*
 * A predicate that is true only when localParentId has at least one character; null or empty gives
 * false.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Category

// 判断分类是否有父分类
object CategoryHasLocalParent : (Category) -> Boolean {

    override fun invoke(it: Category): Boolean {
        return !it.localParentId.isNullOrEmpty()
    }
}

/*
 * Removes a category from the owner's collected set, treating item as a parent when localParentId
 * is null or empty and as a child otherwise.
 */
package com.drasatro.duck.feature.data.lead

import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.TLog

class RemoveCategoryLambda(val item: Category, val owner: LeadEditActivity) : () -> Boolean {
    override fun invoke(): Boolean {
        var category: Category?
        if (item.localParentId.isNullOrEmpty()) {
            TLog.e("logcat", "添加的是父类")
            category = owner.leadCategorySet.firstOrNull { it.localId == item.localId }
            if (category != null) {
                TLog.e("logcat", "子类个数:"+category.childShowList?.size)
                // A parent whose copy still has children is not removed: item takes over those
                // children and replaces the entry, and category becomes null so the final remove
                // gets null.
                if (!category.childShowList.isNullOrEmpty()) {
                    item.childShowList = category.childShowList
                    owner.leadCategorySet.remove(item)
                    owner.leadCategorySet.add(item)
                    category = null
                }
            }

        } else {
            TLog.e("logcat", "添加的是子类")
            // the parent is removed as well when it has no children left
            category = owner.leadCategorySet.firstOrNull {
                if (it.localId == item.localParentId) {
                    TLog.e("logcat", "子类个数:"+it.childShowList?.size)
                    if (!it.childShowList.isNullOrEmpty()) {
                        it.childShowList.remove(item)
                        owner.leadCategorySet.add(it)
                        it.childShowList.isNullOrEmpty()
                    } else true
                } else false
            }
            owner.leadCategoryIds.remove(category?.localId)
        }
        return owner.leadCategorySet.remove(category)
    }
}

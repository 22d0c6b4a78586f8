/*
 * Turns a pick of a type code and a category into opening the matching category edit screen, after
 * first storing the callback on the activity.
 */
package com.drasatro.duck.feature.data.lead

import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.category.CategoryChildEditActivity
import com.drasatro.duck.feature.category.CategoryEditActivity
import com.drasatro.duck.util.toast

class CategoryPickHandler(
    private val activity: LeadEditActivity,
    private val parent: Category
) : (Int, Category, () -> Unit) -> Unit {
    override fun invoke(type: Int, category: Category, callback: () -> Unit) {
        activity.dialogListener = callback
        when (type) {
            1 -> {
                CategoryEditActivity.start(activity, category, parent.attribute, parent.accountBookId, true)
            }
            2 -> {
                // A child can be edited only under a parent already in categoryMap; otherwise only
                // a toast shows, and the callback stays stored.
                if (activity.dataManager.categoryMap[parent.localId] == null) {
                    toast { "请先创建大类" }
                } else {
                    CategoryChildEditActivity.start(activity, parent, category, category.attribute, category.accountBookId, true)
                }
            }
        }
    }
}

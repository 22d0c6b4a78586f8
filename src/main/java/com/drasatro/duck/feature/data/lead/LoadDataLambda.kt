package com.drasatro.duck.feature.data.lead

import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.CoroutineScope

class LoadDataLambda(private val owner: LeadEditActivity, private val scope: CoroutineScope) : () -> Unit {
    override fun invoke() {
        // Any exception is only logged, and the remaining bills are then skipped because the whole
        // loop sits inside the try.
        try{
            LeadIntroActivity.billsCan.forEach { bill ->
                if (bill.attribute == 1 || bill.attribute == 2) {
                    val tagListBack =
                        if (bill.attribute == 1) LeadIntroActivity.unCreateETagMap
                        else LeadIntroActivity.unCreateITagMap

                    bill.tagIds.split(",").forEach { tagId ->
                        TLog.e("LeadEditActivity", "tagId:" + tagId + "  contains not:" + !owner.leadTagIds.contains(tagId))
                        if (!owner.leadTagIds.contains(tagId)) {
                            tagListBack.values.forEach { tag ->
                                TLog.e(
                                    "LeadEditActivity",
                                    "tagId: " + " v.localId in it.tagIds：" + tag.localId + " -- " +  bill.tagIds
                                )
                                // Only the tag whose localId equals this tagId is added.
                                if (tag.localId == tagId) {
                                    owner.leadTagSet.add(tag)
                                    owner.leadTagIds.add(tagId)
                                }
                            }
                        }
                    }
                    val categoryListBack: HashMap<String, Category> =
                        if (bill.attribute == 1) LeadIntroActivity.unCreateECategoryMap
                        else LeadIntroActivity.unCreateICategoryMap

                    // A category id already collected, whether parent or child, is skipped, so
                    // bills sharing a category add it only once.
                    if (!owner.leadCategoryIds.contains(bill.categoryId)) {
                        categoryListBack.values.forEach { parent ->
                            if (parent.localId == bill.categoryId) {
                                // The clone starts with an empty child list so that children are
                                // added only as bills reference them.
                                var copy = parent.clone().also { it.childShowList = mutableListOf<Category>() }
                                owner.leadCategorySet.add(copy)
                                owner.leadCategoryIds.add(copy.localId)
                            } else parent.childShowList?.forEach { child ->
                                if (child.localId == bill.categoryId) {
                                    // When the parent was already collected, its existing copy
                                    // gets the child. Otherwise a fresh copy is built, preferring
                                    // the dataManager entry over the uncreated one, and it is
                                    // registered before the child is added.
                                    var copy =
                                        if (owner.leadCategoryIds.contains(parent.localId)) owner.leadCategorySet.firstOrNull { it.localId == parent.localId }!!
                                        else {
                                            TLog.e("logcat", "v:::"+parent)
                                            TLog.e("logcat", "v.clone:::"+parent.clone())
                                            ( owner.dataManager.categoryMap[parent.localId]?.clone() ?: parent.clone())
                                                .also { it.childShowList = mutableListOf<Category>();
                                                    owner.leadCategorySet.add(it)
                                                    owner.leadCategoryIds.add(it.localId)
                                                }
                                        }

                                    copy.childShowList.add(child)
                                    owner.leadCategoryIds.add(child.localId)
                                }
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            TLog.e("logcat", e.stackTraceToString())
        }
    }
}

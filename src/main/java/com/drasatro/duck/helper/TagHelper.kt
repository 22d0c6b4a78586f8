/*
 * Serves bill tags from the in-memory StaticDataManager cache, looked up by category, by book and
 * attribute, or by a comma-separated id string. It also creates new tags and saves them through
 * BillTagDBHelper.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.manager.StaticDataManager

object TagHelper {
  fun getRecommendTagList(categoryId: String): List<BillTag> {
     return StaticDataManager.getInstance().recommendTagMap[categoryId]?: ArrayList()
  }

  fun getTagRespList(bookId: String, attr: Int): List<BillTag> {
     return StaticDataManager.getInstance().tags.filter {
         it.accountBookId == bookId && it.attribute == attr && it.isDelete == 0
     }.toMutableList()
  }

  fun getTagListByBillTagIds(tagIds: String?): List<BillTag> {
    val tags = mutableListOf<BillTag>()
    val data = StaticDataManager.getInstance()
    if (!tagIds.isNullOrEmpty()) {
      // Ids missing from tagMap are skipped, and found tags keep the order of the id string. A
      // null or empty string gives an empty list.
      for (id in tagIds.split(",")) {
        val billTag = data.tagMap[id]
        if (billTag != null) {
            tags.add(billTag)
        }
      }
    }
    return tags
  }

  fun newTag(text: String, bookId: String, attr: Int): BillTag = BillTag().apply {
      localId = Common.uuid()
      name = text
      accountBookId = bookId
      attribute = attr
      BillTagDBHelper.save(this)
  }

}

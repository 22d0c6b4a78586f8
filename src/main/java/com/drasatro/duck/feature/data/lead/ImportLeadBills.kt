/*
 * Writes a prepared lead import inside withDefault: new categories, every child list, new tags,
 * then each bill with progress shown, followed by an import-file record, a per-day quota update
 * and a change dispatch. Input comes from LeadIntroActivity.billsCan and the activity's
 * leadCategorySet, leadTagSet and file, which must be set before calling.
 */
package com.drasatro.duck.feature.data.lead

import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.ImportFile
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.ImportFileDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Saves the new categories, tags and bills of the lead import, records the import file
 * and updates the daily import quota.
 */
suspend fun LeadEditActivity.importLeadBills(scope: CoroutineScope) {
    val billSize = LeadIntroActivity.billsCan.size
    // With nothing to import, the method returns before any dialog or database work.
    if (billSize == 0) {
        toast { "可导入的账单数量为0条" }
        return
    }
    showLoadingDialog("导入中\n0/$billSize")
    withDefault {
        val categoryList = mutableListOf<Category>()
        for (category in leadCategorySet) {
            // Only categories not already in dataManager's categoryMap are inserted; known ones
            // are skipped.
            if (dataManager.categoryMap[category.localId] == null) {
                categoryList.add(category)
            }
        }
        CategoryDBHelper2.insert(categoryList)
        val childList = mutableListOf<Category>()
        // Children are inserted for every category in the set that has any, whether or not that
        // category itself was new.
        for (category in leadCategorySet) {
            if ((category.childShowList?.size ?: 0) > 0) {
                childList.add(category)
            }
        }
        for (category in childList) {
            CategoryDBHelper2.insert(category.childShowList!!)
        }
        val tagList = mutableListOf<BillTag>()
        for (tag in leadTagSet) {
            if (dataManager.tagMap[tag.localId] == null) {
                tagList.add(tag)
            }
        }
        BillTagDBHelper.insert(tagList)
        for ((index, bill) in LeadIntroActivity.billsCan.withIndex()) {
            BillDBHelper2.markInsert(bill)
            // Progress text must be set on the main dispatcher; with 3 bills the dialog shows 1/3,
            // then 2/3, then 3/3.
            scope.launch(Dispatchers.Main) {
                setLoadingText("导入中\n${index + 1}/$billSize")
            }
        }
        val billPairList = mutableMapOf<Boolean, MutableList<Bill>>()
        for (bill in LeadIntroActivity.billsCan) {
            // Bills with attribute 3 go under key true and feed the transfer fields below; all
            // others go under false and feed the ie fields.
            val key = bill.attribute == 3
            val list = billPairList.getOrPut(key) {
                mutableListOf()
            }
            list.add(bill)
        }
        val importFile = ImportFile()
        importFile.localId = Common.uuid()
        importFile.userGuid = UserHelper.getInstance().user.guid
        importFile.importDate = curUTCTime()
        importFile.fileDate = curUTCTime()
        importFile.path = file.absolutePath
        importFile.fileName = file.name
        // If no bill fell under a key, the matching size and id fields keep their ImportFile
        // defaults.
        billPairList[false]?.let {
            importFile.ieBillSize = it.size
            importFile.ieBillIds = it.joinToString(",") { it.localId }
        }
        billPairList[true]?.let {
            importFile.transferBillSize = it.size
            importFile.transferBillIds = it.joinToString(",") { it.localId }
        }
        ImportFileDBHelper.insert(importFile)
        UMUtils.onEvent("check_success_source", UMUtils.getPlatformValue(LeadIntroActivity.platform))
        UMUtils.onEvent("check_success", UMUtils.getIsVIPValue())
        // Remaining import quota per day, stored as "<date>,<remaining>"
        var localLimit = 5000
        val key = appendGuid("lead_limit")
        val curDate = curTime().substring(0, 8)
        // A stored count is reused only when its first field equals today's eight-character
        // curTime() prefix; for example, a stored 4980 for today with 30 bills leaves 4950, while
        // an entry from an earlier day restarts at 5000.
        val value = MMKVUtil.get(key, "$curDate,$localLimit").split(",")
        if (value[0] == curDate) {
            localLimit = value[1].toInt()
        } else {
            MMKVUtil.put(key, "$curDate,$localLimit")
        }
        localLimit -= LeadIntroActivity.billsCan.size
        MMKVUtil.put(key, "${curTime().substring(0, 8)},$localLimit")
        // Flags are combined from zero so bill, category, binding, capital and tag listeners all
        // reload after the import.
        StaticDataManager.getInstance().dispatchData(
            0.addFlags(Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY, Event.FLAG_DISPATCH_BIND, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_TAG)
        )
    }
    // This runs only after withDefault returns, so the success state and finish() come once all
    // inserts are done.
    dismissDialogStatus(1, "导入成功") {
        finish()
    }
}

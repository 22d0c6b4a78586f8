/*
 * Syncs capital-amount update records for the current user between the local greenDAO table and
 * the server. requestList pulls server changes page by page, starting from the newest local
 * syncTimestamp and a delete cursor stored per user. It then writes the updates, removes the
 * deletions and saves that cursor. uploadAmountRecord and deleteAmountRecord push local ADD and
 * DELETE rows, limited by queryAmountRecords to rows whose capital account exists locally with
 * SYNCED or UPDATE status.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.AddCapitalAmountUpdateRecordParams
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper
import com.drasatro.duck.helper.db.CapitalAmountUpdateRecordDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SyncAmountRecord {
    const val TAG = "Sync"

    /**
     * A getter rather than a stored value, so each access reads whichever user UserHelper holds at
     * that moment.
     */
    val user: User get() = UserHelper.getInstance().user

    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">" +
                "╟────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font>" +
                "<font color=\"#FFFFF\">20. 资金记录【更改结果】</font>")
        // The update cursor comes from the newest local row, or an empty string when the user has
        // none; the delete cursor defaults to "0" under a guid-appended key.
        var syncTimestamp = getMaxSyncTimestamp()
        var delSyncTimestamp = MMKVUtil.get(appendGuid("capital_recoder_delete_timestamp"), "0")
        // 接口拉取的结果集合
        val updateList = arrayListOf<CapitalAmountUpdateRecordBean>()
        val deleteList = arrayListOf<CapitalAmountUpdateRecordBean>()
        // Pages are accumulated in memory while the server reports isGetNext == 1; nothing touches
        // the database until every page has been fetched.
        do {
            val result = HttpSync.fetchCapitalAmountUpdateRecordChanges(SyncTimestampParams().apply {
                this.syncTimestamp = syncTimestamp
                this.delSyncTimestamp = delSyncTimestamp
            }, user.guid).result
            result.run {
                updateList.addAll(result.updateList)
                deleteList.addAll(result.deleteList)
                if (result.isGetNext == 1) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" +
                            "递归获取账户资金修改的更改结果")
                }
                // The next page resumes from the newest syncTimestamp on this page; a page with no
                // updates keeps the previous value.
                syncTimestamp = result.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: syncTimestamp
                if (result.deleteList.isNotEmpty()) {
                    // 有新的删除列表…… 无论是递归还是一次同步完都需要更新删除时间戳
                    delSyncTimestamp = result.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: "0"
                    // The delete timestamp is saved only after the deletions are applied because only
                    // this key tracks it, while the update timestamp is re-read from the newest local record.
                }
            }
        } while (result.isGetNext == 1)

        TLog.e(
            TAG, "<font color=\"#FFFFFF\">╟──</font>" +
                    "资金修改更改列表 [${updateList.size}]个"
        )
        // The delete cursor is saved only after the insert and delete return; if either throws,
        // the old cursor stays and the same deletions are fetched again on the next run.
        CapitalAmountUpdateRecordBeanDBHelper.insert(updateList)
        CapitalAmountUpdateRecordBeanDBHelper.delete(deleteList)
        MMKVUtil.put(appendGuid("capital_recoder_delete_timestamp"), delSyncTimestamp)
    }

    suspend fun uploadAmountRecord() {
        val addQueryList: List<CapitalAmountUpdateRecordBean> = queryAmountRecords(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">" +
                "╟────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">" +
                "╟</font><font color=\"#FFFFF\">" +
                "21. 资金记录【新增】 [${addQueryList.size}] 个</font>")
        if (addQueryList.isNotEmpty()) {
            try {
                // Sends the pending rows together with this table's newest syncTimestamp and the
                // capital account table's newest one.
                HttpSync.addCapitalAmountUpdateRecord(AddCapitalAmountUpdateRecordParams().apply {
                    updateRecordList = addQueryList
                    updateRecordTimestamp = getMaxSyncTimestamp()
                    capitalAccountTimestamp = SyncCapital.getMaxSyncTimestamp()
                }, user.guid
                ).result.run {
                    // Inside run, updateList is the response's list, which is written back
                    // locally.
                    CapitalAmountUpdateRecordBeanDBHelper.insert(updateList)
                }
            } catch (e: OverCountException) {
                TLog.e(TAG, e.message)
            }
        }
    }

    suspend fun deleteAmountRecord() {
        val removeQueryList = queryAmountRecords(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">" +
                "╟────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">" +
                "╟</font><font color=\"#FFFFF\">" +
                "22. 资金记录【删除】 [${removeQueryList.size}] 个</font>")
        if (removeQueryList.isNotEmpty()) {
            HttpSync.deleteCapitalAmountUpdateRecord(DeleteIdsParams().apply {
                // Joins the local ids with commas, e.g. two rows "a1" and "b2" give "a1,b2".
                localIds = removeQueryList.joinToString(",") { it.localId }
            }, user.guid)
            // Local rows are removed only once the HTTP call has returned without throwing.
            deleteList(removeQueryList)
        }
    }

    /**
     * A null collection does nothing; otherwise each record is removed one at a time through
     * pureDelete.
     */
    fun deleteList(remodel: Collection<CapitalAmountUpdateRecordBean>?) {
        if (remodel != null) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" +
                    "资金记录删除列表 [${remodel.size}] 个")
            remodel.forEach {
                CapitalAmountUpdateRecordDBHelper2.pureDelete(it)
            }
        }
    }

    /**
     * 获取最大同步时间戳
     */
    suspend fun getMaxSyncTimestamp(): String {
        // Orders by syncTimestamp descending and takes one row, so the result is the user's
        // largest timestamp, or "" when no row exists.
        return withContext(Dispatchers.Default) {
            val data = App.getCapitalAmountUpdateRecordBeanDao().queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.UserGuid.eq(user.guid))
                .orderDesc(CapitalAmountUpdateRecordBeanDao.Properties.SyncTimestamp)
                .limit(1).unique()
            data?.syncTimestamp ?: ""
        }
    }

    /**
     * Matches on capital account id and ADD status only, with no user guid condition.
     */
    suspend fun getAddRecordsByCapitalId(capitalId: String): MutableList<CapitalAmountUpdateRecordBean> {
        return withContext(Dispatchers.Default) {
            App.getCapitalAmountUpdateRecordBeanDao().queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.CapitalAccountId.eq(capitalId))
                .where(CapitalAmountUpdateRecordBeanDao.Properties.DataStatus.eq(DataStatus.ADD))
                .list()
        }
    }

    /**
     * 查询资金记录
     * @param dataStatus Int 需要查询的 data_status 类型
     */
    suspend fun queryAmountRecords(dataStatus: Int): MutableList<CapitalAmountUpdateRecordBean> =
        withContext(Dispatchers.Default) {
            // The user filter reads its guid from SyncBook.user rather than this object's user.
            val list = App.getCapitalAmountUpdateRecordBeanDao().queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.UserGuid.eq(SyncBook.user.guid))
                .where(CapitalAmountUpdateRecordBeanDao.Properties.DataStatus.eq(dataStatus))
                .list()

            val removeList = mutableListOf<CapitalAmountUpdateRecordBean>()
            // Caches accounts by id so rows that share an account need one lookup; ids with no
            // account are not cached and are looked up again for each row.
            val accountCache = HashMap<String, CapitalAccount>()
            for (item in list) {
                var model = accountCache[item.capitalAccountId]
                if (model == null) {
                    model = CapitalAccountDBHelper.queryById(item.capitalAccountId)
                    model?.let {
                        accountCache[item.capitalAccountId] = it
                    }
                }
                //可能存在 没有的资金账户 跳过
                if (model != null && (model.dataStatus == DataStatus.SYNCED || model.dataStatus == DataStatus.UPDATE)) {
                    // Example: rows on account A (SYNCED), account B (ADD) and a missing account
                    // id yield only A's row.
                    removeList.add(item)
                }
            }
            // Despite its name, removeList holds the rows that passed the filter, and it is what
            // callers upload or delete.
            return@withContext removeList
        }
}

/*
 * Synchronizes the current user's bill tags between the local greenDAO table and the server.
 * requestList pulls pages of server changes. uploadTags, updateTags and deleteTags push local rows
 * selected by DataStatus, in groups. Every server reply passes through deleteList and then
 * updateList, which match rows by localId and decide whether the local copy or the server copy
 * survives. getMaxSyncTimestamp supplies the syncTimestamp cursor that requests carry, so any
 * local write that raises a row's syncTimestamp also moves the cursor for later calls.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BillTagDao
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.ChangesResult
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.EditDeleteBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.curUTCTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton; the only things shared between calls are the database and the current user.
 */
object SyncTag {

    const val TAG = "Sync"

    /**
     * Maximum upload batch size used by the three push methods.
     */
    val groupSize = 50

    /**
     * Read from UserHelper on every access rather than cached, so each request uses whichever user
     * is current at that moment.
     */
    val user: User
        get() = UserHelper.getInstance().getUser()

    /**
     * 从服务器请求标签
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestList() {
        var isGetNext: Int
        var result: ChangesResult<BillTag>
        var updateList: LinkedHashSet<BillTag>
        var deleteList: LinkedHashSet<BillTag>
        // An empty table gives an empty-string cursor on the first request.
        var timestamp: String = getMaxSyncTimestamp()
        // Runs at least once and repeats while the server reports isGetNext == 1, one page per
        // pass.
        do {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">2. 标签【更改结果】</font>")
            // Fresh sets each pass, so a page only applies its own changes.
            updateList = LinkedHashSet()
            deleteList = LinkedHashSet()
            // The cursor is read from the database once before the loop. Each later pass uses
            // the largest syncTimestamp of the previous page's updates, or of its deletions when
            // it has no updates.
            val params = SyncTimestampParams().apply {
                syncTimestamp = timestamp
            }
            // Any exception from the fetch ends the loop, and pages already applied stay written
            // locally.
            val resultBean = HttpSync.fetchTagChanges(params, user.guid)
            result = resultBean.result
            updateList.addAll(result.updateList)
            deleteList.addAll(result.deleteList)
            isGetNext = result.isGetNext
            if (isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取标签更改结果")
            }
            timestamp = result.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp
                ?: result.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: timestamp
            // Within a page, deletions are applied before updates.
            deleteList(deleteList)
            updateList(updateList)
        } while (isGetNext == 1)
    }

    /**
     * 上传新增状态（dataStatus = 2）的标签
     */
    @Throws(ForcedUpdatingException::class, UserException::class)
    suspend fun uploadTags() {
        // Includes rows that deleteList re-marked as ADD with isDelete = 1.
        val addTags = queryTags(DataStatus.ADD)
        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────────────────────────</font>"
        )
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">11. 标签【新增】 [${addTags.size}] 个</font>")
        try {
            val groupMap = LinkedHashMap<Int, MutableList<BillTag>>()
            var groupIndex = 0
            addTags.forEach {
                // The counter is incremented before the division. With 120 tags, indices 1..49 map
                // to key 0 (49 tags), 50..99 to key 1 (50 tags) and 100..120 to key 2 (21 tags).
                groupIndex++
                groupMap.getOrPut(groupIndex / groupSize) {
                    mutableListOf()
                }.add(it)
            }
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${groupSize}条，拆分成了 [${groupMap.size}] 组</font>")
            // Computed once, so every group carries the same cursor even though updateList inside
            // the loop can raise the stored maximum.
            val lastModifyTimestamp = getMaxSyncTimestamp()
            groups@ for ((_, data) in groupMap) {
                for (item in data) {
                    // For non-VIP users, one item whose account book and attribute are over the
                    // limit drops its whole group from this run. Those rows keep ADD status and
                    // are retried on a later call.
                    if (!VIPHelper.isVIP()
                        && BillTagDBHelper.isOverCount(item.accountBookId, item.attribute)
                    ) {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">标签超上限</font>")
                        // 超出上限时跳过整组
                        continue@groups
                    }
                }
                val editBean = EditBean<BillTag>().apply {
                    // 1 marks an add request here, while updateTags sends 2 through the same
                    // endpoint.
                    type = 1
                    syncTimestamp = lastModifyTimestamp
                    targetList = data
                }
                // Groups are sent one after another. An exception other than OverCountException
                // aborts the remaining groups, with earlier groups already reconciled.
                val resultBean = HttpSync.editTag(editBean, user.guid)
                val resultData = resultBean.result
                // editList echoes the tags the server accepted. Rows no longer present locally are
                // skipped.
                for (item in resultData.editList) {
                    val local = BillTagDBHelper.queryById(item.localId)
                    if (local == null) continue
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>当前编辑标签 [${item.name}]，比较修改时间大小")
                    // Example: local updateDate 120 and server 100 means the tag was edited while
                    // the request was in flight.
                    if (local.updateDate > item.updateDate) {
                        TLog.e(
                            TAG,
                            "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE"
                        )
                        // Marking the row UPDATE makes the next updateTags call resend it.
                        local.dataStatus = DataStatus.UPDATE
                        BillTagDBHelper.pureUpdate(local)
                    } else {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地")
                        // On equal or newer server time, the server row replaces the local one.
                        BillTagDBHelper.pureUpdate(item)
                    }
                }
                // The reply can also carry other changes, which are reconciled like a pull page.
                deleteList(resultData.deleteList)
                updateList(resultData.updateList)
            }
        } catch (e: OverCountException) {
            // Only catches OverCountException raised inside this method. The over-limit check
            // itself skips groups rather than throwing.
            TLog.e(TAG, e.message)
        }
    }

    /**
     * 上传修改状态（dataStatus = 3）的标签
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateTags() {
        // Same grouping and over-limit skipping as uploadTags. Unlike uploadTags, the edit echo is
        // not examined, and an OverCountException propagates to the caller.
        val updateTags = queryTags(DataStatus.UPDATE)
        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────────────────────────</font>"
        )
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">15. 标签【修改】 [${updateTags.size}] 个</font>")
        val groupMap = LinkedHashMap<Int, MutableList<BillTag>>()
        var groupIndex = 0
        updateTags.forEach {
            groupIndex++
            groupMap.getOrPut(groupIndex / groupSize) {
                mutableListOf()
            }.add(it)
        }
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${groupSize}条，拆分成了 [${groupMap.size}] 组</font>")
        // Fixed before the loop, as in uploadTags.
        val lastModifyTimestamp = getMaxSyncTimestamp()
        groups@ for ((_, data) in groupMap) {
            for (item in data) {
                if (!VIPHelper.isVIP()
                    && BillTagDBHelper.isOverCount(item.accountBookId, item.attribute)
                ) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">标签超上限</font>")
                    // 超出上限时跳过整组
                    continue@groups
                }
            }
            val editBean = EditBean<BillTag>().apply {
                // 2 marks a modify request on the shared edit endpoint.
                type = 2
                syncTimestamp = lastModifyTimestamp
                targetList = data
            }
            val resultBean = HttpSync.editTag(editBean, user.guid)
            val resultData = resultBean.result
            // Only the reply's delete and update lists are applied to local rows.
            deleteList(resultData.deleteList)
            updateList(resultData.updateList)
        }
    }

    /**
     * 上传删除状态（dataStatus = 4）的标签
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteTags() {
        // queryTags first hands rows flagged isDelete = 1 to BillTagDBHelper.delete before
        // selecting DELETE rows.
        val tags = queryTags(DataStatus.DELETE)
        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────────────────────────</font>"
        )
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">20. 标签【删除】 [${tags.size}] 个</font>")
        // Skips the grouping and any request when nothing is pending.
        if (tags.isEmpty()) return
        val groupMap = LinkedHashMap<Int, MutableList<BillTag>>()
        var groupIndex = 0
        tags.forEach {
            groupIndex++
            groupMap.getOrPut(groupIndex / groupSize) {
                mutableListOf()
            }.add(it)
        }
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${groupSize}条，拆分成了 [${groupMap.size}] 组</font>")
        // Groups are processed in insertion order. A failed deleteTag call stops the loop before
        // that group's local cleanup.
        groupMap.forEach { (_, data) ->
            val params = EditDeleteBean<BillTag>().apply {
                delInfoList = data
            }
            // The server response is not inspected.
            HttpSync.deleteTag(params, user.guid)
            // The local rows just sent are cleaned up through the same path as server deletions,
            // so a tag still used by bills is kept and re-marked rather than removed.
            deleteList(data)
        }
    }

    /**
     * [ChangesResult.deleteList]中的标签的处理
     *
     * 未被账单使用的本地标签直接删除，否则改为新增状态并标记isDelete
     */
    suspend fun deleteList(list: Collection<BillTag>?) {
        // Database work runs on the Default dispatcher. The null check makes a missing server list
        // a no-op.
        withContext(Dispatchers.Default) {
            if (list == null) return@withContext
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>标签删除列表 [${list.size}] 个")
            list.forEach { netTag ->
                val currentDB = BillTagDBHelper.queryById(netTag.localId)
                if (currentDB != null) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>删除本地标签 [${currentDB.name}]")
                    // Both checks must be false for a physical delete. A bill using the tag itself
                    // or one of its children keeps the row.
                    val isChildIsInUse = BillTagDBHelper.inChildUse(currentDB)
                    val isInUse = BillDBHelper.inUse(currentDB)
                    if (!isInUse && !isChildIsInUse) {
                        TLog.e(
                            TAG,
                            "<font color=\"#FFFFFF\">╟──────</font>没有被未删除的账单使用，直接删除本地"
                        )
                        BillTagDBHelper.pureDelete(currentDB)
                    } else {
                        if (isChildIsInUse)
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟──────</font>该标签的子类有被未删除的账单使用：" +
                                        "把标签的状态改为ADD，isDelete改为1"
                            )
                        else
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟──────</font>该标签有被未删除的账单使用：" +
                                        "把标签的状态改为ADD，isDelete改为1"
                            )
                        // Re-marked as a local addition with isDelete = 1 and a fresh updateDate.
                        // uploadTags can then resend it, and queryTags(DELETE) will pass it to
                        // BillTagDBHelper.delete.
                        currentDB.dataStatus = DataStatus.ADD
                        currentDB.isDelete = 1
                        currentDB.updateDate = curUTCTime()
                        BillTagDBHelper.pureUpdate(currentDB)
                    }
                }
            }
        }
    }

    /**
     * [ChangesResult.updateList]中的标签的处理
     * @param netList 网络请求到的标签列表
     */
    suspend fun updateList(netList: Collection<BillTag>?) {
        // A null list does nothing. Otherwise each server tag is matched against a snapshot of the
        // user's local rows taken once.
        withContext(Dispatchers.Default) {
            if (netList == null) return@withContext
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>标签更改列表 [${netList.size}] 个")
            // The snapshot is taken before any writes, so duplicate localIds in netList are both
            // judged against the original local state.
            val currentDBList = BillTagDBHelper.queryTagsByUser()
            val map = hashMapOf<String, BillTag>().apply {
                currentDBList.run {
                    forEach { put(it.localId, it) }
                }
            }
            // Local rows are keyed by localId; when two local rows share an id, the later one in
            // the query wins.
            netList.forEach { net ->
                val currentDB = map[net.localId]
                if (currentDB != null) {
                    TLog.e(
                        TAG,
                        "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改"
                    )
                    // Only SYNCED, UPDATE and DELETE rows are handled. Any other status, such as
                    // ADD, leaves the local row untouched and drops the server copy.
                    when (currentDB.dataStatus) {
                        DataStatus.SYNCED -> {
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地"
                            )
                            BillTagDBHelper.pureUpdate(net)
                        }
                        DataStatus.UPDATE -> {
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟──────</font>本地是修改状态，比较修改时间大小"
                            )
                            // Ties go to the server. Example: server 100 against local 100
                            // overwrites the local row, while local 120 keeps the local edit.
                            if (net.updateDate >= currentDB.updateDate) {
                                TLog.e(
                                    TAG,
                                    "<font color=\"#FFFFFF\">╟────────</font>服务器大或相等，网络覆盖本地"
                                )
                                BillTagDBHelper.pureUpdate(net)
                            } else {
                                TLog.e(
                                    TAG,
                                    "<font color=\"#FFFFFF\">╟────────</font>本地大，保存网络时间戳"
                                )
                                // The local edit survives but adopts the server syncTimestamp,
                                // which also advances getMaxSyncTimestamp.
                                currentDB.syncTimestamp = net.syncTimestamp
                                BillTagDBHelper.pureUpdate(currentDB)
                            }
                        }
                        // A pending local delete wins over the server edit and only takes the new
                        // syncTimestamp.
                        DataStatus.DELETE -> {
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，保存网络时间戳"
                            )
                            currentDB.syncTimestamp = net.syncTimestamp
                            BillTagDBHelper.pureUpdate(currentDB)
                        }
                    }
                } else {
                    TLog.e(
                        TAG,
                        "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络标签 [${net.name}] [${net.localId}]"
                    )
                    // Server tags unknown locally are inserted as received.
                    BillTagDBHelper.pureInsert(net)
                }
            }
        }
    }

    /**
     * 获取账本下新增的标签
     */
    suspend fun getAddTagsByBookId(bookId: String): List<BillTag> {
        // Unlike the other queries, this one is not limited to the current user; it filters only
        // by book id and ADD status.
        return withContext(Dispatchers.Default) {
            App.billTagDao
                .queryBuilder()
                .where(BillTagDao.Properties.AccountBookId.eq(bookId))
                .where(BillTagDao.Properties.DataStatus.eq(DataStatus.ADD))
                .list()
        }
    }

    suspend fun queryTags(dataStatus: Int): List<BillTag> {
        return withContext(Dispatchers.Default) {
            // The extra pass runs only for DELETE requests and before the main select, so whatever
            // BillTagDBHelper.delete changes is visible to that select.
            if (dataStatus == DataStatus.DELETE) {
                // 已标记isDelete但状态不是删除的标签，先走删除流程
                App.billTagDao.queryBuilder()
                    .where(BillTagDao.Properties.UserGuid.eq(SyncBook.user.guid))
                    .where(BillTagDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                    .where(BillTagDao.Properties.IsDelete.eq(1))
                    .list()
                    .forEach {
                        BillTagDBHelper.delete(it)
                    }
            }
            // Returns every row of the given status for the user, with no paging. The push methods
            // do their own batching.
            App.billTagDao.queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(SyncBook.user.guid))
                .where(BillTagDao.Properties.DataStatus.eq(dataStatus))
                .list()
        }
    }

    suspend fun getMaxSyncTimestamp(): String {
        return withContext(Dispatchers.Default) {
            // Takes the single row with the highest syncTimestamp for the user after a descending
            // sort. With no rows, the result falls back to an empty string.
            App.billTagDao
                .queryBuilder()
                .where(BillTagDao.Properties.UserGuid.eq(user.guid))
                .orderDesc(BillTagDao.Properties.SyncTimestamp).limit(1)
                .unique()
                ?.syncTimestamp
                ?: ""
        }
    }

}

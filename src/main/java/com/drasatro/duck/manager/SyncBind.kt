/*
 * Keeps the current user's capital bind book rows in step with the server through HttpSync.
 * requestList pulls server changes page by page and applies them to the local table. uploadBinds
 * pushes rows marked ADD one at a time and applies each response's extra deletions and updates.
 * deleteBinds sends rows marked DELETE in one request and then removes them locally. Every query
 * and request is scoped to the guid from the user getter, and getMaxSyncTimestamp supplies the
 * timestamp that both pulling and uploading send.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CapitalBindBookDao
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.ChangesResult
import com.drasatro.duck.data.model.SyncEditResult
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.helper.CapitalBindBookDBHelper
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description 关联同步管理器
 *
 */
object SyncBind {
    const val TAG = "Sync"

    /**
     * Applies all fetched updates first, then all deletions, after every page has been read.
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">4. 关联【更改结果】</font>")

        // 准备好更改Bind - 可以直接批量写
        val readyToUpdate = mutableSetOf< CapitalBindBook>()

        // 准备好删除Bind - 可以直接批量写
        val readyToDelete = mutableSetOf< CapitalBindBook>()

        // 准备请求的时间点
        var maxSyncTimestamp: String = SyncBind.getMaxSyncTimestamp()

        // Pages until the server stops setting isGetNext to 1; each request resumes from the
        // newest syncTimestamp in the previous page's updates, or in its deletions when it has no
        // updates. Changes are only collected here, so a failed request leaves the local table
        // untouched.
        do {
            // 请求同步更改
            val param = SyncTimestampParams()
            // The first page starts from the newest local timestamp, which is an empty string when
            // this user has no rows.
            param.syncTimestamp = maxSyncTimestamp
            val result = HttpSync.fetchCapitalBookChanges(param, user.guid).result as ChangesResult

            // 写到各自的列表
            readyToUpdate.addAll(result.updateList)
            // Sets gather rows across all pages, and updates are applied before deletions, so a
            // row found in both is synced and then deleted.
            readyToDelete.addAll(result.deleteList)

            // 是否还要继续请求
            if (result.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取关联更改结果")
            }
            // 更新请求的时间点
            maxSyncTimestamp = result.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp
                ?: result.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: maxSyncTimestamp

        } while (result.isGetNext == 1)

        // 统一执行更改
        updateList(readyToUpdate)

        // 统一执行删除
        deleteList(readyToDelete)

    }

    /**
     * Stamps each ADD row with the local max timestamp before upload. The value is read again for
     * every row, so it includes rows synced by earlier iterations. The returned editModel replaces
     * the local row, then the response's deletions run before its updates.
     */
    @Throws(ForcedUpdatingException::class, UserException::class)
    suspend fun uploadBinds() {
        val binds = queryBinds(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">8. 关联【新增】 [${binds.size}] 个</font>")
        try {
            binds.forEach { bind ->
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传关联 [${bind.localId}]")

                // 写入最新timestamp
                bind.capitalBookTimestamp = getMaxSyncTimestamp()
                val result = HttpSync.addBind(bind, user.guid).result as SyncEditResult
                val editModel = result.editModel as CapitalBindBook
                CapitalBindBookDBHelper.sync(editModel)

                // 执行服务端返回的删除和更改
                deleteList(result.deleteList)
                updateList(result.updateList)
            }
        } catch (e: OverCountException) {
            TLog.e(TAG, e.message)
        }
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteBinds() {
        val binds = queryBinds(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">19. 关联【删除】 [${binds.size}] 个</font>")
        // Returning here avoids a request with an empty id list.
        if (binds.isEmpty()) return

        val param = DeleteIdsParams()
        // Rows with localIds a, b and c are sent as "a,b,c".
        param.localIds = binds.joinToString(",") { it.localId }
        HttpSync.deleteBind(param, user.guid)
        // Local rows are removed only after deleteBind returns. If it throws, they stay marked
        // DELETE and are picked up by the next run.
        deleteList(binds)
    }

    /**
     * A null list is a no-op. Otherwise each row is removed with its own pureDelete call.
     */
    fun deleteList(list: Collection< CapitalBindBook>?) {
        list?.let {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>关联删除列表 [${list.size}] 个")
            it.forEach { change ->
                CapitalBindBookDBHelper.pureDelete(change)
            }
        }
    }

    /**
     * A null list is a no-op. Otherwise each row is written with its own sync call.
     */
    fun updateList(list: Collection< CapitalBindBook>?) {
        list?.let {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>关联更改列表 [${list.size}] 个")
            it.forEach { change ->
                CapitalBindBookDBHelper.sync(change)
            }
        }
    }

    /**
     * Read on every access, so the guid always follows whichever user UserHelper currently holds.
     */
    val user: User get() = UserHelper.getInstance().user

    /**
     * Runs on the Default dispatcher, and both where clauses must match.
     */
    suspend fun queryBinds(dataStatus: Int): List<CapitalBindBook> = withContext(Dispatchers.Default) {
            App.getCapitalBindBookDao().queryBuilder()
                    .where(CapitalBindBookDao.Properties.UserGuid.eq(user.guid))
                    .where(CapitalBindBookDao.Properties.DataStatus.eq(dataStatus))
                    .list()
        }

    /**
     * Sorts descending and takes one row to get the highest syncTimestamp. Because it is a String,
     * the comparison is lexical, like maxByOrNull in requestList.
     */
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
            App.getCapitalBindBookDao().queryBuilder()
                    .where(CapitalBindBookDao.Properties.UserGuid.eq(user.guid))
                    .orderDesc(CapitalBindBookDao.Properties.SyncTimestamp)
                    .limit(1)
                    .unique()?.syncTimestamp ?: ""
        }
}

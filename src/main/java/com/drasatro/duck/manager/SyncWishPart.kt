/*
 * Keeps the current user's wish-part records in the local greenDAO store in step with the server,
 * using each record's dataStatus to mark local work that is still pending. requestList pages
 * through server changes, starting from the largest local syncTimestamp, and then writes the
 * collected updates and deletions locally. uploadList sends ADD rows in groups and reconciles the
 * server's reply. deleteList() sends the ids of DELETE rows in groups and then removes those rows
 * locally. Both read-side helpers, getMaxSyncTimestamp and queryList, filter by user.guid and run
 * on Dispatchers.Default.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.WishPartBeanDao
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.helper.db.WishPartDBHelper
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同步
 */
object SyncWishPart {
    const val TAG = "Sync"
    /**
     * Batch size for both uploads and deletions.
     */
    val groupSize = 20

    /**
     * A getter, so each user.guid access fetches the user from UserHelper again instead of reading
     * a cached value.
     */
    val user: User get() = UserHelper.getInstance().user

    /**
     * 2. 从网络请求碎片，处理增量，返回结果
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">2. 碎片【更改结果】</font>")
        // Insertion-ordered sets: pages are applied in the order they arrived, and entries that
        // are equal under WishPartBean's equality are kept once.
        val newList: LinkedHashSet<WishPartBean> = linkedSetOf()
        val delList: LinkedHashSet<WishPartBean> = linkedSetOf()
        // The cursor starts at the newest syncTimestamp stored locally for this user.
        var netChangeTimestamp = getMaxSyncTimestamp()

        var changesResult = HttpWish.fetchFragmentChanges(params = SyncTimestampParams().apply {
            syncTimestamp = netChangeTimestamp
        }, guid = user.guid).result

        // Every page is accumulated before anything is written, and only then are updates applied,
        // followed by deletions.
        while (true) {
            newList.addAll(changesResult.updateList)
            delList.addAll(changesResult.deleteList)
            if (changesResult.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取碎片更改结果")
            }
            // The next page is requested from the largest syncTimestamp among this page's updates,
            // or among its deletions when it has no updates; a page with neither keeps the cursor.
            netChangeTimestamp = changesResult.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp
                ?: changesResult.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: netChangeTimestamp

            // Any isGetNext value other than 1 ends paging after the current page.
            if (changesResult.isGetNext == 1) {
                changesResult = HttpWish.fetchFragmentChanges(params = SyncTimestampParams().apply {
                    syncTimestamp = netChangeTimestamp
                }, guid = user.guid).result
            } else {
                break
            }
        }
        // 更新本地列表
        updateList(newList)
        // 删除网络删除列表对应的本地数据
        deleteList(delList)
    }

    /**
     * 【删除】本地中与列表对应的数据
     */
    suspend fun deleteList(list: Collection<WishPartBean>?) = withContext(Dispatchers.Default) {
        // A null collection does nothing, and server entries with no local row of the same localId
        // are skipped.
        list?.let { collection ->
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>愿望列表 [${collection.size}] 个")
            collection.forEach {
                WishPartDBHelper.queryById(it.localId)?.let { local ->
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>直接删除本地：${local.fragmentIndex}")
                    // A hard removal of the row, whatever its dataStatus, including rows with
                    // unsent local edits.
                    WishPartDBHelper.pureDelete(local)
                }
            }
        }
    }

    /**
     * 【更新】本地 + 插入本地缺失的网络数据
     */
    suspend fun updateList(netList: Collection<WishPartBean>?) = withContext(Dispatchers.Default) {
        netList?.let { list ->
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>愿望更改列表 [${list.size}] 个")
            // The local rows are indexed by localId once, before the loop, so rows inserted during
            // this loop are not in the map.
            val localMap = WishPartDBHelper.queryByUser().associateBy { it.localId }
            list.forEach {
                localMap[it.localId]?.let { local ->
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改")
                    // A local status other than SYNCED, UPDATE or DELETE, such as ADD, matches no
                    // branch and the local row is left as it is.
                    when (local.dataStatus) {
                        DataStatus.SYNCED -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地")
                            WishPartDBHelper.pureUpdate(it)
                        }
                        DataStatus.UPDATE -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是修改状态，比较修改时间大小")
                            // Ties go to the server. For example, equal updateDate values
                            // overwrite the local row, while a local updateDate one unit newer
                            // keeps the local edit.
                            if (it.updateDate >= local.updateDate) {
                                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>服务器大或相等，网络覆盖本地")
                                WishPartDBHelper.pureUpdate(it)
                            } else {
                                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>本地大，保存网络时间戳")
                                // The pending edit stays in UPDATE status for a later upload, but
                                // it takes the server timestamp so the cursor from
                                // getMaxSyncTimestamp still advances.
                                local.syncTimestamp = it.syncTimestamp
                                WishPartDBHelper.pureUpdate(local)
                            }
                        }
                        DataStatus.DELETE -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，保存网络时间戳")
                            // The local delete stays pending, and only the timestamp is advanced.
                            local.syncTimestamp = it.syncTimestamp
                            WishPartDBHelper.pureUpdate(local)
                        }
                    }
                } ?: run {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络碎片 [${it.fragmentIndex}] [${it.localId}]")
                    // Rows known only to the server are inserted as the server sent them.
                    WishPartDBHelper.pureInsert(it)
                }
            }
        }
    }

    /**
     * 11. 【新增】请求网络批量新增接口
     */
    @Throws(ForcedUpdatingException::class, UserException::class)
    suspend fun uploadList() {
        val list = queryList(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">11. 碎片【新增】 [${list.size}] 个</font>")
        // An OverCountException from any group is only logged. Groups already sent keep their
        // applied results, and later groups are not sent. Other exceptions propagate.
        try {
            // 按顺序计数，每 groupSize 条分为一组
            var index = 0
            // index is incremented before the division, so the first key covers items 1 to 19.
            // With 45 rows, the groups are 19, 20 and 6 items long (keys 0, 1 and 2).
            val listMap = list.groupBy { ++index / groupSize }
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${groupSize}条，拆分成了 [${listMap.size}] 组</font>")
            // Read once before any group, so every request carries the same value even after
            // updateList raises the local maximum.
            val syncTimestamp = getMaxSyncTimestamp()

            listMap.forEach { (_, value) ->
                val uploadBean = EditBean<WishPartBean>().apply {
                    type = 1
                    this.syncTimestamp = syncTimestamp // 当前的网络同步时间戳，请求接口前从本地拿一次，不随请求返回变化
                    targetList = value
                }
                val changesResult = HttpWish.addFragments(uploadBean, guid = user.guid).result
                // A local updateDate newer than the echoed copy means the row was edited while the
                // upload was in flight, so it is marked UPDATE to be sent again. Echoed entries
                // with no local row are ignored.
                changesResult.editList.forEach { net ->
                    WishPartDBHelper.queryById(net.localId)?.let { local ->
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>当前编辑碎片 [${net.fragmentIndex}]，比较修改时间大小")
                        if (local.updateDate > net.updateDate) {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                            local.dataStatus = DataStatus.UPDATE
                            WishPartDBHelper.pureUpdate(local)
                        } else {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地")
                            WishPartDBHelper.pureUpdate(net)
                        }
                    }
                }
                // In this path, deletions are applied before updates, unlike the order in
                // requestList.
                deleteList(changesResult.deleteList)
                updateList(changesResult.updateList)
            }
        } catch (e : OverCountException) {
            TLog.e(TAG, e.message)
        }
    }

    /**
     * 20. 【删除】批量删除
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteList() {
        // With DELETE, queryList first runs its duplicate clean-up.
        val list = queryList(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">20. 碎片【删除】 [${list.size}] 个</font>")
        // Returns before any request is made when nothing is pending.
        if (list.isEmpty()) return

        var index = 0
        val listMap = list.groupBy { ++index / groupSize }
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${SyncTag.groupSize}条，拆分成了 [${listMap.size}] 组</font>")

        listMap.forEach { (_, value) ->
            val deleteParam = DeleteIdsParams().apply {
                // The ids are sent as one comma-separated string, for example "a,b,c".
                localIds = value.joinToString(separator = ",") {
                    it.localId
                }
            }
            // The response is not read. If this call throws, the exception leaves the loop, so
            // this group and later groups keep their DELETE rows for the next run.
            HttpWish.delFragments(params = deleteParam, guid = user.guid)
            // Resolves to the collection overload, which hard-deletes these rows by localId.
            deleteList(value)
        }
    }

    //============================= 基本操作 ===========================
    suspend fun queryList(dataStatus: Int) = withContext(Dispatchers.Default) {
        // 数据修复：删除某一个碎片的多余重复数据，留一条
        if (dataStatus == DataStatus.DELETE) {
            // Only rows that are not already in DELETE status and whose fragmentIndex is not 0
            // take part. The grouping key is the expression localWishId + fragmentIndex. In each
            // group with more than one row, the first row in query order survives and the rest go
            // through WishPartDBHelper.delete.
            App.getWishPartBeanDao().queryBuilder()
                .where(WishPartBeanDao.Properties.UserGuid.eq(user.guid))
                .where(WishPartBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .where(WishPartBeanDao.Properties.FragmentIndex.notEq(0))
                .list()
                // 1. 以愿望ID和碎片序号分组
                .groupBy { item ->
                    item.localWishId + item.fragmentIndex
                }
                // 2. 只保留分组大于1的数据
                .filter { it.value.size > 1 }
                // 3. 同一个愿望ID、同一个fragmentIndex有多条时，只保留第一条
                .forEach { item ->
                    item.value.forEachIndexed { i, wishPartBean ->
                        if (i > 0) WishPartDBHelper.delete(wishPartBean)
                    }
                }
        }

        // Returns the user's rows whose dataStatus equals the argument exactly.
        App.getWishPartBeanDao().queryBuilder()
            .where(WishPartBeanDao.Properties.UserGuid.eq(user.guid))
            .where(WishPartBeanDao.Properties.DataStatus.eq(dataStatus))
            .list()
    }

    // 获取最大的时间戳
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
        // Takes the single row with the highest SyncTimestamp in the database's ordering, falling
        // back to an empty string when the user has no rows.
        App.getWishPartBeanDao().queryBuilder()
            .where(WishPartBeanDao.Properties.UserGuid.eq(user.guid))
            .orderDesc(WishPartBeanDao.Properties.SyncTimestamp)
            .limit(1)
            .unique()?.syncTimestamp ?: ""
    }
}

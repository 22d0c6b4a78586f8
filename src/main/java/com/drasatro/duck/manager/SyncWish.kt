/*
 * Keeps the current user's wish records in the local greenDAO database in step with the server.
 * Pulling starts at requestList, which pages through server changes from the newest locally stored
 * sync timestamp and then hands them to updateList and deleteList to merge. Pushing uses editList
 * for rows marked ADD or UPDATE and the no-argument deleteList for rows marked DELETE; both send
 * rows in groups and then apply the server's answer locally. queryList and getMaxSyncTimestamp
 * filter by the current user's guid, and database work is switched to Dispatchers.Default.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.WishBeanDao
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless apart from constants; every call reads the current user again, so a user switch
 * between calls changes which rows are queried.
 */
object SyncWish {
    const val TAG = "Sync"
    /**
     * Used as a divisor in the grouping loops below, so it must stay non-zero.
     */
    val groupSize = 20
    val user: User
        get() = UserHelper.getInstance().user


    // region 1.服务器所有标签
    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">2. 标签【更改结果】</font>")
        val updateSet = mutableSetOf<WishBean>()
        val deleteSet = mutableSetOf<WishBean>()
        // The first page is requested from the newest timestamp already saved locally, so only
        // changes after it are expected back.
        var time = getMaxSyncTimestamp()
        val params = SyncTimestampParams().apply {
            syncTimestamp = time
        }
        var result = HttpWish.fetchWishTodoChanges(params, SyncTag.user.guid)

        // isGetNext == 1 时，用本页最大的同步时间戳继续拉取下一页
        while (true) {
            // Changes from every page are collected first and merged only after paging stops, so a
            // failed request partway through leaves the database untouched.
            updateSet.addAll(result.result.updateList)
            deleteSet.addAll(result.result.deleteList)

            if (result.result.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取标签更改结果")
            }

            // Timestamps are Strings, so the next page starts from the lexicographic maximum of
            // this page's updates, or of its deletions when it has no updates. An empty page
            // keeps the previous timestamp.
            time = result.result.updateList.maxWithOrNull(Comparator { o1, o2 ->
                o1.syncTimestamp.compareTo(o2.syncTimestamp)
            })?.syncTimestamp ?: result.result.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: time

            // Paging continues only while the server reports isGetNext == 1; each later request
            // starts from the timestamp picked just above.
            if (result.result.isGetNext == 1) {
                val params = SyncTimestampParams().apply {
                    syncTimestamp = time
                }
                result = HttpWish.fetchWishTodoChanges(params, SyncTag.user.guid)

            } else {
                break
            }

        }

        // Updates run before deletes, so a wish updated on one page and deleted on a later one
        // ends up deleted.
        updateList(updateSet)
        deleteList(deleteSet) // 服务器返回的时候就删掉，所以这里遍历删除列表
    }
    // endregion : 1.服务器所有标签


    suspend fun deleteList(list: Collection<WishBean>?) =
        withContext(Dispatchers.Default) {
            list?.let { deleteSet ->
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>愿望列表 [${deleteSet.size}] 个")
                deleteSet.forEach {
                    val localId = it.localId
                    // A wish the server deleted but that is not stored locally is skipped without
                    // error.
                    val entity = WishDBHelper.queryById(localId)
                    entity?.let {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>直接删除本地：${it.name}")
                        WishDBHelper.pureDelete(it)
                    }
                }
            }
        }

    suspend fun updateList(netList: Collection<WishBean>?) =
        withContext(Dispatchers.Default) {
            netList?.let { updateSet ->
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>愿望更改列表 [${updateSet.size}] 个")

                // 按本地数据状态决定用网络数据覆盖本地，还是只保存网络时间戳
                val localMap = WishDBHelper.queryByUser().map { it.localId to it }.toMap()
                updateSet.forEach { netEntity: WishBean ->
                    val localEntity = localMap[netEntity.localId]

                    localEntity?.let {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改")

                        // Any status not handled here, such as ADD, leaves the local row untouched
                        // for that server entry.
                        when (localEntity.dataStatus) {
                            DataStatus.SYNCED -> {
                                TLog.e(
                                    TAG,
                                    "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地"
                                )
                                // A SYNCED row has no pending local change, so the server copy
                                // replaces it outright.
                                WishDBHelper.pureUpdate(netEntity)
                            }

                            DataStatus.UPDATE -> {
                                TLog.e(
                                    TAG,
                                    "<font color=\"#FFFFFF\">╟──────</font>本地是修改状态，比较修改时间大小"
                                )
                                // Ties go to the server: equal updateDate values overwrite the
                                // local edit.
                                if (netEntity.updateDate >= localEntity.updateDate) {
                                    TLog.e(
                                        TAG,
                                        "<font color=\"#FFFFFF\">╟────────</font>服务器大或相等，网络覆盖本地"
                                    )
                                    WishDBHelper.pureUpdate(netEntity)

                                } else {
                                    TLog.e(
                                        TAG,
                                        "<font color=\"#FFFFFF\">╟────────</font>本地大，保存网络时间戳"
                                    )
                                    // Keeping only the server's timestamp leaves the local edit
                                    // pending in UPDATE status while the stored sync point moves
                                    // forward.
                                    localEntity.syncTimestamp = netEntity.syncTimestamp
                                    WishDBHelper.pureUpdate(localEntity)

                                }
                            }

                            DataStatus.DELETE -> {
                                TLog.e(
                                    TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，保存网络时间戳"
                                )
                                // The row stays in DELETE status so the delete push still sends
                                // it, while its timestamp records that this server change was
                                // seen.
                                localEntity.syncTimestamp = netEntity.syncTimestamp
                                WishDBHelper.pureUpdate(localEntity)
                            }
                        }
                        // Returning Unit keeps the let result non-null, so the insert branch below
                        // runs only when no local row exists.
                        Unit
                    } ?: run {
                        TLog.e(
                            TAG,
                            "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络愿望 [${netEntity.name}] [${netEntity.localId}]"
                        )
                        WishDBHelper.pureInsert(netEntity)

                    }
                }
            }
        }


    suspend fun editList(type: Int) {
        // Type 1 pushes ADD rows; any other value pushes UPDATE rows, and the same type is sent to
        // the server.
        val dataStatus = if (type == 1) DataStatus.ADD else DataStatus.UPDATE

        val list = queryList(dataStatus)

        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>"
        )
        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">11. 愿望【新增】 [${list.size}] 个</font>"
        )

        try {
            // 按 groupSize 分组提交
            var count = 0
            var map = mutableMapOf<Int, MutableList<WishBean>>()
            // Because count is incremented before the division, 45 rows give keys 0 for rows 1 to
            // 19, 1 for rows 20 to 39 and 2 for rows 40 to 45, so the groups hold 19, 20 and 6
            // rows.
            list.forEach {
                count++
                val key = count / groupSize

                map[key] = map[key] ?: mutableListOf()
                map[key]?.add(it)
            }

            TLog.e(
                TAG,
                "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组$groupSize" + "条，拆分成了 [${map.size}] 组</font>"
            )
            // Read once before any group is sent, so every group carries the same timestamp even
            // though the merges below may store newer ones.
            val maxSyncTimestamp: String = SyncWish.getMaxSyncTimestamp()

            map.entries.forEach {
                val params = EditBean<WishBean>().apply {
                    this.type = type
                    this.syncTimestamp = maxSyncTimestamp
                    this.targetList = it.value
                }

                val result = HttpWish.editWishTodo(params, user.guid)

                // **** 比较更改结果，修改时间大的为准
                result.result.editList.forEach { netEntity: WishBean ->
                    val localEntity = WishDBHelper.queryById(netEntity.localId)

                    localEntity?.let {

                        TLog.e(
                            TAG,
                            "<font color=\"#FFFFFF\">╟──</font>当前编辑愿望 [${netEntity.name}]，比较修改时间大小"
                        )

                        // A strictly newer local updateDate means the row was edited while the
                        // request was running, so it is marked UPDATE to be pushed on a later
                        // UPDATE run.
                        if (localEntity.updateDate > netEntity.updateDate) {

                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE"
                            )
                            localEntity.dataStatus = DataStatus.UPDATE
                            WishDBHelper.pureUpdate(localEntity)

                        } else {
                            TLog.e(
                                TAG,
                                "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地"
                            )
                            WishDBHelper.pureUpdate(netEntity)
                        }
                    }
                }

                // Deletions are applied before updates for each group, and both use the same merge
                // rules as a pull.
                deleteList(result.result.deleteList)
                updateList(result.result.updateList)
            }

        } catch (e: OverCountException) {
            // When this exception is thrown, the groups that are left are not sent, while groups
            // already processed stay written.
            TLog.e(TAG, e.message)
        }
    }

    suspend fun deleteList() {

        val list = queryList(DataStatus.DELETE)

        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>"
        )
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">20. 愿望【删除】 [${list.size}] 个</font>")

        // Returns before grouping or any network call when nothing is marked for deletion.
        if (list.isEmpty()) {
            return
        }

        var count = 0
        var map = mutableMapOf<Int, MutableList<WishBean>>()
        list.forEach {
            count++
            val key = count / groupSize

            map[key] = map[key] ?: mutableListOf()
            map[key]?.add(it)
        }

        TLog.e(
            TAG,
            "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">每组${SyncTag.groupSize}" + "条，拆分成了 [${map.size}] 组</font>"
        )

        map.entries.forEach {
            val params = DeleteIdsParams().apply {
                // The server receives the group's localIds as one comma-joined string.
                localIds = it.value.joinToString(separator = ",") { it.localId }
            }
            HttpWish.delWishTodo(params, user.guid)
            // Local rows are removed only after the server call for their group returns; if it
            // throws, this group and later groups stay in DELETE status.
            deleteList(it.value)
        }

    }

    /**
     * Returns every row of the current user with the given status; the ADD, UPDATE and DELETE
     * values above all come through here.
     */
    suspend fun queryList(dataStatus: Int): List<WishBean> {
        return withContext(Dispatchers.Default) {
            App.getWishBeanDao().queryBuilder()
                .where(WishBeanDao.Properties.UserGuid.eq(user.guid))
                .where(WishBeanDao.Properties.DataStatus.eq(dataStatus))
                .list()
        }
    }

    // 获取本地已保存的网络最晚的同步时间
    suspend fun getMaxSyncTimestamp(): String {
        return withContext(Dispatchers.Default) {
            // Sorts the user's rows by SyncTimestamp, newest first, and keeps only the first one.
            val entity = App.getWishBeanDao().queryBuilder()
                .where(WishBeanDao.Properties.UserGuid.eq(user.guid))
                .orderDesc(WishBeanDao.Properties.SyncTimestamp)
                .limit(1)
                .unique()

            // When the user has no stored rows, an empty string is returned and used as the
            // starting timestamp.
            entity?.syncTimestamp ?: ""
        }
    }
}

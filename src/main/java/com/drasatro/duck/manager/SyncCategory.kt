/*
 * Synchronizes the current user's categories between the local greenDAO table and the server
 * through HttpSync. requestList pulls server changes page by page, using two cursors: the largest
 * syncTimestamp stored locally, and a separate delete timestamp saved in MMKV under a key built by
 * appendGuid. uploadCategories, updateCategories and deleteCategories push local rows selected by
 * their DataStatus. Each server reply carries update and delete lists, which go through deleteList
 * and updateList; these decide per row whether the server copy overwrites, the local copy is kept,
 * or the row is inserted or flagged deleted. Database work runs on Dispatchers.Default.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CategoryDao
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 分类-同步
 */
object SyncCategory {
    const val TAG = "Sync"
    /**
     * A getter, so each access reads the user from UserHelper again and is never cached here.
     */
    val user get() = UserHelper.getInstance().user

    /**
     * 分类-请求网络分类变化的列表
     * 注意：删除时间戳为空时，从syncTimestamp获取
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestList() {
        // The loop repeats while the server reports isGetNext == 1. Each pass reads its cursors
        // from the table and MMKV again, so a pass only moves forward if the previous one saved
        // newer timestamps.
        do {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">1. 分类【更改结果】</font>")
            val updateList = mutableSetOf<Category>()
            val deleteList = mutableSetOf<Category>()

            var syncTimestamp = getMaxSyncTimestamp()
            var deleteTimestamp = MMKVUtil.get(appendGuid("category_delete_timestamp"), "")
            // With no saved delete cursor, the update cursor is used for both. On an empty table
            // both are "", because getMaxSyncTimestamp falls back to "".
            if (deleteTimestamp.isEmpty()) deleteTimestamp = syncTimestamp

            val data =
                HttpSync.fetchCategoryChanges(SyncTimestampParams().apply {
                    this.syncTimestamp = syncTimestamp
                    this.delSyncTimestamp = deleteTimestamp
                }, user.guid).result
            updateList.addAll(data.updateList)
            deleteList.addAll(data.deleteList)
            if (data.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取分类更改结果")
            }
            syncTimestamp = data.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: ""
            // The delete cursor moves only when this page has deletes. maxByOrNull picks the row
            // whose syncTimestamp sorts highest, and that value is persisted for the next pass.
            if (data.deleteList.isNotEmpty()) {
                deleteTimestamp = data.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: ""
                MMKVUtil.put(appendGuid("category_delete_timestamp"), deleteTimestamp)
            }

            // Deletes are merged before updates, so a row in both lists is still checked by the
            // update rules afterwards.
            deleteList(deleteList)
            updateList(updateList)
        } while (data.isGetNext == 1)
    }

    /**
     * 分类-上传本地-新增
     */
    @Throws(ForcedUpdatingException::class, UserException::class)
    suspend fun uploadCategories() {
        val uploadData = queryCategories(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">9. 分类【新增】 [${uploadData.size}] 个</font>")
        try {
            for (category in uploadData) {
                //不是VIP，超过上限数量，下一个
                if (!VIPHelper.isVIP() && CategoryDBHelper.isOverSyncCount(category.accountBookId, category.attribute)) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">分类超上限</font>")
                    continue
                }

                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传分类：${category.toHtmlString()}")
                // The server returns its stored copy as editModel, plus change lists that are
                // merged below.
                val data = HttpSync.addCategory(category, user.guid).result
                val editCategory = data.editModel
                val localCategory = CategoryDBHelper.queryById(category.localId)

                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>当前编辑分类 [${editCategory.name}]，比较修改时间大小")
                // Only a strictly newer local updateDate keeps the local row; it is switched to
                // UPDATE so updateCategories sends it later. For example, local 120 against server
                // 100 keeps the local row, while 100 against 100 takes the server copy.
                if (localCategory.updateDate > editCategory.updateDate) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                    localCategory.dataStatus = DataStatus.UPDATE
                    CategoryDBHelper.pureUpdate(localCategory)
                } else {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地")
                    CategoryDBHelper.pureUpdate(editCategory)
                }

                deleteList(data.deleteList)
                updateList(data.updateList)
            }
        } catch (e: OverCountException) {
            TLog.e(TAG, e.message)
        }
    }

    /**
     * 分类-上传本地-修改
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateCategories() {
        // Local statuses change here only through the reply lists merged by deleteList and
        // updateList. If the reply does not echo a row, it stays in UPDATE.
        val uploadData = queryCategories(DataStatus.UPDATE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">12. 分类【修改】 [${uploadData.size}] 个</font>")
        for (category in uploadData) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传：${category.toHtmlString()}")
            val data = HttpSync.updateCategory(category, user.guid).result
            deleteList(data.deleteList)
            updateList(data.updateList)
        }
    }

    /**
     * 分类-上传本地-删除
     * 1、没有被未删除的账单使用（含子分类），直接删除本地
     * 2、有被使用到时：状态改为ADD，isDelete改为1
     * 3、子分类有被使用到时：状态改为ADD，isDelete改为1
     */
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteCategories() {
        val uploadData = queryCategories(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">16. 分类【删除】 [${uploadData.size}] 个</font>")
        // With nothing to delete, no request is sent.
        if (uploadData.isEmpty()) return
        HttpSync.deleteCategory(DeleteIdsParams().apply {
            // The ids are sent as one comma-joined string, for example three rows give "a,b,c".
            localIds = uploadData.joinToString(",") { it.localId }
        }, user.guid)
        // After the server call, the same rows go through the local delete rules. Unused rows are
        // removed; rows still used by bills, directly or through children, become ADD with
        // isDelete = 1.
        deleteList(uploadData)
    }

    /**
     * 删除候选
     */
    suspend fun deleteList(deleteList: Collection<Category>?) = withContext(Dispatchers.Default) {
        // A null list does nothing.
        deleteList?.let {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>分类删除列表 [${deleteList.size}] 个")
            for (category in deleteList) {
                // Rows that no longer exist locally are skipped.
                val delCategory = CategoryDBHelper.queryById(category.localId) ?: continue
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>删除本地分类 [${delCategory.name}]")
                // The children check is done first because it decides the branch below, together
                // with the category's own usage.
                val inChildUse = CategoryDBHelper2.inChildUse(delCategory)   //子分类是否被使用

                if (!BillDBHelper.inUse(delCategory) && !inChildUse) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>没有被未删除的账单使用，直接删除本地")
                    CategoryDBHelper.pureDelete(delCategory)
                } else if (inChildUse) {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>该分类的子类有被未删除的账单使用：把分类的状态改为ADD，isDelete改为1")
                    delCategory.dataStatus = DataStatus.ADD
                    delCategory.isDelete = 1
                    delCategory.updateDate = curUTCTime()
                    CategoryDBHelper.pureUpdate(delCategory)
                } else {
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>该分类有被未删除的账单使用：把分类的状态改为ADD，isDelete改为1")
                    delCategory.dataStatus = DataStatus.ADD
                    delCategory.isDelete = 1
                    delCategory.updateDate = curUTCTime()
                    CategoryDBHelper.pureUpdate(delCategory)
                }
            }
        }
    }

    /**
     * 修改列表候选
     * 1、本地不存在：插入
     * 2、本地存在：判断状态、更新下数据
     */
    suspend fun updateList(updateList: Collection<Category>?) = withContext(Dispatchers.Default) {
        updateList?.let {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>分类更改列表 [${updateList.size}] 个")
            // All of the user's categories are loaded once into a map keyed by localId. If two
            // rows share a localId, toMap keeps the last one.
            val localAll = CategoryDBHelper2.queryCategoriesByUser().map { Pair(it.localId, it) }.toMap()
            for (netCategory in updateList) {
                val localCategory = localAll[netCategory.localId]

                if (localCategory != null) {// 本地存在
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改")
                    // Only three statuses are handled. A local row in any other status, such as
                    // ADD, is left untouched by the server copy.
                    when (localCategory.dataStatus) {
                        DataStatus.SYNCED -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地")
                            CategoryDBHelper.pureUpdate(netCategory)
                        }
                        DataStatus.UPDATE -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是修改状态，比较修改时间大小")
                            // Ties go to the server. For example, net 100 against local 100
                            // overwrites, while net 90 against local 100 keeps local edits.
                            if (netCategory.updateDate >= localCategory.updateDate) {
                                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>服务器大或相等，网络覆盖本地")
                                CategoryDBHelper.pureUpdate(netCategory)
                            } else {
                                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>本地大，保存网络时间戳")
                                // The local edits are kept, but the row takes the server's
                                // syncTimestamp so getMaxSyncTimestamp advances past this change.
                                localCategory.syncTimestamp = netCategory.syncTimestamp
                                CategoryDBHelper.pureUpdate(localCategory)
                            }
                        }
                        DataStatus.DELETE -> {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，保存网络时间戳")
                            // A pending local delete survives. Only the server timestamp is
                            // adopted, which advances the cursor.
                            localCategory.syncTimestamp = netCategory.syncTimestamp
                            CategoryDBHelper.pureUpdate(localCategory)
                        }
                    }
                } else {            // 本地不存在，直接插入即可
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络分类 [${netCategory.name}] [${netCategory.localId}]")
                    // A row absent locally is inserted exactly as the server sent it.
                    CategoryDBHelper.pureInsert(netCategory)
                }
            }
        }
    }

    /**
     * 获取账本下add状态的分类
     */
    suspend fun getAddCategoriesByBookId(bookId: String?): List<Category> = withContext(Dispatchers.Default) {
        // The filter is by book id and ADD status only; no user guid condition is applied.
        App.getCategoryDao().queryBuilder()
            .where(CategoryDao.Properties.AccountBookId.eq(bookId))
            .where(CategoryDao.Properties.DataStatus.eq(DataStatus.ADD))
            .list()
    }

    /**
     * Both queries filter by SyncBook.user's guid, not by this object's user getter.
     */
    suspend fun queryCategories(dataStatus: Int) = withContext(Dispatchers.Default) {

        // 查询删除状态前，先把已标记删除但状态不是删除的分类做删除处理
        if (dataStatus == DataStatus.DELETE) {
            // This pre-pass runs only for DELETE queries. It picks rows with isDelete = 1 whose
            // status is not yet DELETE and hands each to CategoryDBHelper2.delete before the final
            // query.
            val categories =
                App.getCategoryDao().queryBuilder()
                    .where(CategoryDao.Properties.UserGuid.eq(SyncBook.user.guid))
                    .where(CategoryDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                    .where(CategoryDao.Properties.IsDelete.eq(1))
                    .list()
            for (category in categories) {
                CategoryDBHelper2.delete(category)
            }
        }

        // 查询要上传的数据

        App.getCategoryDao().queryBuilder()
            .where(CategoryDao.Properties.UserGuid.eq(SyncBook.user.guid))
            .where(CategoryDao.Properties.DataStatus.eq(dataStatus))
            .list()
    }

    /**
     * 获取分类最大的同步时间戳
     */
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
        // Descending order with limit 1 gives the row with the highest stored syncTimestamp.
        // unique returns null when the user has no categories.
        val category =
            App.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.UserGuid.eq(user.guid))
                .orderDesc(CategoryDao.Properties.SyncTimestamp)
                .limit(1)
                .unique()
        // No local rows gives "", which requestList sends as an empty cursor.
        category?.syncTimestamp ?: ""
    }
}

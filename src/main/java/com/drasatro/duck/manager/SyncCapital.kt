/*
 * Keeps the current user's capital accounts in the local greenDAO database in step with the
 * server. requestList pages through server-side changes, starting from the newest local
 * syncTimestamp. uploadCapitals, updateCapitals and deleteCapitals push rows whose dataStatus is
 * ADD, UPDATE or DELETE. The server's returned lists are merged through deleteList and updateList,
 * which are the shared write path. updateList decides each row from its local dataStatus and
 * updateDate. The object holds no state besides TAG, so calls share only the database, and
 * getUser() is read again on every call.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CapitalAccountDao
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedHashSet

/**
 * Stateless singleton, so concurrent callers are coordinated only through the rows they read and
 * write.
 */
object SyncCapital {
    const val TAG = "Sync"

    /**
     * The user is re-read on each call and never cached, so a user change between steps changes
     * which rows later queries and requests use.
     */
    fun getUser(): User = UserHelper.getInstance().user


    /**
     * Every page is gathered into the two sets before anything is written, so local rows change
     * only after the last page arrives. Updates are then applied before deletes. LinkedHashSet
     * keeps arrival order and drops entries equal under CapitalAccount.equals.
     */
    suspend fun requestList() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">" + "2. 账户【更改结果】" + "</font>")

        val localUpdateList = LinkedHashSet<CapitalAccount>()
        val localDeleteList = LinkedHashSet<CapitalAccount>()

        // The cursor starts at the newest stored syncTimestamp, or the empty string when the user
        // has no local rows.
        var maxSyncTimestamp = getMaxSyncTimestamp()

        // The loop runs at least once and repeats while the server reports isGetNext == 1. Any
        // exception from the request leaves both sets unapplied.
        do {
            val reqParam = SyncTimestampParams()
            reqParam.syncTimestamp = maxSyncTimestamp
            val capitalAccountChangeResult =
                HttpSync.fetchCapitalAccountChanges(reqParam, getUser().guid).result
            localUpdateList.addAll(capitalAccountChangeResult.updateList)
            localDeleteList.addAll(capitalAccountChangeResult.deleteList)
            if (capitalAccountChangeResult.isGetNext == 1) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "递归获取账户更改结果")
            }
            // The next page starts after the largest syncTimestamp in this page's updateList, or in
            // its deleteList when it has no updates. An empty page keeps the current cursor.
            maxSyncTimestamp =
                capitalAccountChangeResult.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp
                    ?: capitalAccountChangeResult.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp
                    ?: maxSyncTimestamp
        } while (capitalAccountChangeResult.isGetNext == 1)

        //修改的去修改
        updateList(localUpdateList)

        //要删除的去删除
        deleteList(localDeleteList)
    }

    //新增账户
    suspend fun uploadCapitals() {
        // Only rows still marked ADD are sent, one request per account.
        val capitals = queryCapitals(DataStatus.ADD)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">" + "7. 账户【新增】 [${capitals.size}] 个" + "</font>")
        try {
            for (item in capitals) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "正在上传账户 [${item.name}]")

                // For each account, its pending amount records and both sync cursors are attached
                // before upload. The server's reply then carries other changes as well as the
                // saved account.
                val capitalId = item.localId
                //查出对应的账户变更记录
                val records = SyncAmountRecord.getAddRecordsByCapitalId(capitalId)
                item.updateRecordList = records//设置创建变更记录
                item.updateRecordTimestamp = SyncAmountRecord.getMaxSyncTimestamp()
                item.capitalAccountTimestamp = getMaxSyncTimestamp()//设置同步时间戳

                //新增账户
                val userGuid = getUser().guid
                val addCapitalResult = HttpSync.addCapital(item, userGuid)

                //先对比 updateDate 大小，修改同步状态再存
                val returnResult = addCapitalResult.result

                //当前编辑的账户
                val currentEditModel = returnResult.editModel

                // The row is re-read after the request returns, so edits made while the upload was
                // in flight are seen here rather than in the stale item.
                val dbCapital = CapitalAccountDBHelper.queryById(item.localId)
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "当前编辑账户 [${currentEditModel.name}]，比较修改时间大小")
                // The local copy wins only when strictly newer. It is then re-marked UPDATE, so a
                // later updateCapitals run uploads it. Equal or older dates let the server's
                // editModel replace the row.
                if (dbCapital.updateDate.compareTo(currentEditModel.updateDate) > 0)  {
                    //本地端大，代表当前时刻，客户端已经对账户做了修改，需要保存当前对象，状态改成3
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>" + "本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                    dbCapital.dataStatus = DataStatus.UPDATE
                    CapitalAccountDBHelper.pureUpdate(dbCapital)
                } else {
                    //服务器端大或者相等，代表没变化，那么网络实体覆盖本地实体
                    TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>" + "服务器大或相等，网络覆盖本地")
                    CapitalAccountDBHelper.pureUpdate(currentEditModel)
                }

                //处理返回数据集删除更新
                deleteList(returnResult.deleteList)
                updateList(returnResult.updateList)

                //插入金额变更记录
                CapitalAmountUpdateRecordBeanDBHelper.insert(returnResult.updateRecordList)
            }
        } catch (e: OverCountException) {
            // The try wraps the whole loop, so an OverCountException skips every remaining
            // account, not just the current one. Other exceptions propagate.
            TLog.e(TAG, e.message)
        }
    }


    //修改账户
    suspend fun updateCapitals() {
        // The uploaded row itself changes locally only if the server includes it in the returned
        // updateList.
        val capitals = queryCapitals(DataStatus.UPDATE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">" + "13. 账户【修改】 [${capitals.size}] 个" + "</font>")
        // There is no try here, so a failed request abandons the remaining accounts and
        // propagates.
        for (item in capitals) {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "正在上传：${item.name}")

            val userGuid = getUser().guid
            val updateCapitalResult = HttpSync.updateCapital(item, userGuid)
            val deleteList = updateCapitalResult.result.deleteList
            val updateList = updateCapitalResult.result.updateList
            deleteList(deleteList)
            updateList(updateList)
        }
    }


    //删除账户
    suspend fun deleteCapitals() {
        // All DELETE-marked rows go in a single request.
        val capitals = queryCapitals(DataStatus.DELETE)
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">" + "17. 账户【删除】 [${capitals.size}] 个" + "</font>")

        // Returning early avoids sending a request with an empty id list.
        if (capitals.isEmpty()) return

        val deleteIdsParams = DeleteIdsParams()
        // Ids are comma-joined, so accounts with localIds a1 and b2 are sent as "a1,b2".
        deleteIdsParams.localIds = capitals.joinToString(",") { it.localId }

        //通知网络删除
        val userGuid = getUser().guid
        // The response is ignored. Local rows are removed only if this call returns without
        // throwing.
        HttpSync.deleteCapital(deleteIdsParams, userGuid)

        //删除本地
        deleteList(capitals)
    }

    /**
     * 本地实体删除
     */
    fun deleteList(list: Collection<CapitalAccount>?) {
        // A null list is a no-op. An empty list only logs a count of 0.
        if (list == null) return

        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "账户删除列表 [${list.size}] 个")
        for (capital in list) {
            // Each entry is matched by localId against the database. Ids with no local row are
            // skipped, so repeated or already-removed entries are harmless.
            val dbCapital = CapitalAccountDBHelper.queryById(capital.localId)
            if (dbCapital != null) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>" + "删除本地账户 [${dbCapital.name}]")
                CapitalAccountDBHelper.pureDelele(dbCapital)
            }
        }
    }

    /**
     * 网络账户写入本地
     */
    fun updateList(netList: Collection<CapitalAccount>?) {
        if (netList == null) return
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>" + "账户修改列表 [${netList.size}] 个")
        // All local accounts are loaded once and indexed by localId, instead of issuing one query
        // per server row. With duplicate localIds, associateBy keeps the last.
        val localAllCapitals = CapitalAccountDBHelper.queryCapitalListByUser()
        val localAllCapitalMap = localAllCapitals.associateBy { it.localId }
        for (fetchCapital in netList) {
            val dbCapital = localAllCapitalMap[fetchCapital.localId]
            if (dbCapital != null) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>" + "本地存在,根据状态判断修改")
                // The when has no else branch, so a local row in any other status, such as ADD,
                // causes no write and the server copy is dropped.
                when (dbCapital.dataStatus) {
                    DataStatus.SYNCED -> {     //本地是同步状态，直接保存
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>" + "本地是已同步状态，网络覆盖本地")
                        CapitalAccountDBHelper.pureUpdate(fetchCapital)
                    }
                    DataStatus.UPDATE -> {   //本地是修改状态，比较修改时间
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>" + "本地是修改状态，比较修改时间大小")
                        // Ties go to the server. A server updateDate equal to the local one
                        // overwrites the local edit.
                        if (fetchCapital.updateDate.compareTo(dbCapital.updateDate) >= 0) {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>" + "服务器大或相等，网络覆盖本地")
                            CapitalAccountDBHelper.pureUpdate(fetchCapital)
                        } else {
                            TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────</font>" + "本地大，保存网络时间戳")
                            // The local edit is kept but takes the server's syncTimestamp.
                            // getMaxSyncTimestamp then starts the next requestList after this
                            // change, instead of fetching it again.
                            dbCapital.syncTimestamp = fetchCapital.syncTimestamp
                            CapitalAccountDBHelper.pureUpdate(dbCapital)
                        }
                    }
                    DataStatus.DELETE -> {   //本地是删除状态，仅保存网络时间戳
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────</font>" + "本地是删除状态，仅保存网络时间戳")
                        // The pending delete is kept for deleteCapitals. Only the cursor value
                        // advances, for the same reason as in the UPDATE branch.
                        dbCapital.syncTimestamp = fetchCapital.syncTimestamp
                        CapitalAccountDBHelper.pureUpdate(dbCapital)
                    }
                }
            } else {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟────</font>" + "本地不存在，插入网络账户 [${fetchCapital.name}] ")
                //当前不存在本地，保存当前网络数据进去
                CapitalAccountDBHelper.pureInsert(fetchCapital)
            }
        }
    }

    /**
     * The database read runs on Dispatchers.Default, off the caller's thread. Rows are filtered by
     * both the current user's guid and the given status.
     */
    suspend fun queryCapitals(dataStatus: Int): List<CapitalAccount> = withContext(Dispatchers.Default) {
        App.getCapitalAccountDao().queryBuilder()
            .where(CapitalAccountDao.Properties.UserGuid.eq(getUser().guid))
            .where(CapitalAccountDao.Properties.DataStatus.eq(dataStatus))
            .list()
    }

    /**
     * This is the newest syncTimestamp among the user's rows, as ordered by the database on the
     * stored String value. limit(1) keeps unique() from seeing more than one row, and an empty
     * table yields the empty string.
     */
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
        App.getCapitalAccountDao().queryBuilder()
            .where(CapitalAccountDao.Properties.UserGuid.eq(getUser().guid))
            .orderDesc(CapitalAccountDao.Properties.SyncTimestamp)
            .limit(1)
            .unique()?.syncTimestamp ?: ""
    }
}

/*
 * Synchronizes the current user's bills between the local greenDAO database and the server. The
 * upload methods pick local bills by DataStatus (ADD, UPDATE or DELETE) and stamp each with the
 * newest synced bill and capital-account timestamps. They send the bills through HttpSync and pass
 * the update and delete lists the server returns to deleteList and updateList. requestList pulls
 * server changes page by page, starting from the largest local sync timestamp and from a separate
 * delete timestamp kept in MMKV under a guid-scoped key. Conflicts are resolved in updateList: a
 * local row is overwritten, merged or only re-stamped, depending on its status.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.BillDao
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.data.params.DeleteBillsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton with no fields of its own; every call reads the user and the database fresh, so each
 * method works on whoever is logged in at the time of the call.
 */
object SyncBill {

    const val TAG: String = "Sync"
    /**
     * A getter rather than a stored value, so the guid follows the user who is signed in now
     * instead of the one signed in when the object was first used.
     */
    val user
        get() = UserHelper.getInstance().user

    /**
     *  3. 账单【更改结果】
     */
    suspend fun requestList() {
        // Each pass re-runs getMaxSyncTimestamp after the previous page was written to the
        // database, so the next request starts after what that page delivered. The loop keeps
        // going while the server reports isGetNext == 1.
        do {
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟──────────────────────────────────────────────────────────────────────────────────────────────────────────</font>")
            TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">3. 账单【更改结果】</font>")

            val updateSet = mutableSetOf<Bill>()
            val deleteSet = mutableSetOf<Bill>()

            // 上次同步最大账单时间戳
            var lastSyncBillTimestamp = this.getMaxSyncTimestamp()
            // 上次同步最大删除账单时间戳
            var lastSyncDelBillTimestamp = MMKVUtil.get(appendGuid("bill_delete_timestamp"), "")

            // 没有删除记录时间戳时，取账单的时间戳
            if (lastSyncDelBillTimestamp.isEmpty()) {
                lastSyncDelBillTimestamp = lastSyncBillTimestamp
            }
            val syncTimestampParams = SyncTimestampParams().apply {
                this.syncTimestamp = lastSyncBillTimestamp
                this.delSyncTimestamp = lastSyncDelBillTimestamp
            }
            val response = HttpSync.fetchBillChanges(syncTimestampParams, this.user.guid).result
            updateSet.addAll(response.updateList)
            deleteSet.addAll(response.deleteList)

            if (response.isGetNext == 1) TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>递归获取账单更改结果")
            lastSyncBillTimestamp = response.updateList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: ""
            // The delete timestamp moves forward only when the page contains deletions; a page
            // without deletions leaves the stored MMKV value as it was for the next pass or sync.
            if (response.deleteList.isNotEmpty()) {
                lastSyncDelBillTimestamp = response.deleteList.maxByOrNull { it.syncTimestamp }?.syncTimestamp ?: ""
                MMKVUtil.put(appendGuid("bill_delete_timestamp"), lastSyncDelBillTimestamp)
            }

            // Deletions are applied before updates within each page.
            this.deleteList(deleteSet)
            this.updateList(updateSet)

        } while (response.isGetNext == 1)
    }

    /**
     * 10. 账单【新增】
     */
    suspend fun uploadBills() {
        val list = this.queryBills(DataStatus.ADD)
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────────────────────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">10. 账单【新增】 [${list.size}] 个</font>")

        try {
            for (bill in list) {
                // Non-VIP users skip a bill once its account book has reached the sync limit. That
                // bill stays in ADD status locally and is picked up again on the next run.
                if (VIPHelper.isVIP().not() && BillDBHelper.isOverSyncCount(bill.accountBookId)) {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>非会员超过同步账单限制！")
                    continue
                }
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>正在上传账单：${bill.toHtmlString()}")

                // Sending the newest bill and capital-account sync timestamps lets the server
                // reply with the changes this client has not yet seen; the reply is applied at the
                // end of each iteration.
                bill.billTimestamp = this.getMaxSyncTimestamp()
                bill.capitalAccountTimestamp = SyncCapital.getMaxSyncTimestamp()

                val response = HttpSync.addBill(bill, this.user.guid).result
                val editModel = response.editModel

                // 本地最新修改时间晚于服务器返回
                val localBill = BillDBHelper.queryById(bill.localId)
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>当前编辑账单${bill.toHtmlString()}，比较修改时间大小")
                if (localBill.updateDate > editModel.updateDate) {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>本地大，代表同步时本地已做修改，本地状态改为UPDATE")
                    localBill.dataStatus = DataStatus.UPDATE
                    BillDBHelper.pureUpdate(localBill)
                } else {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>服务器大或相等，网络覆盖本地")
                    BillDBHelper.pureUpdate(editModel)
                }
                this.deleteList(response.deleteList)
                this.updateList(response.updateList)
            }
        } catch (e: OverCountException) {
            TLog.e(TAG, e.message)
        }
    }

    /**
     * 11. 账单【修改】
     */
    suspend fun updateBills() {
        // Unlike uploadBills, there is no conflict check here: the server's reply is passed
        // straight to deleteList and updateList.
        val list = this.queryBills(DataStatus.UPDATE)
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────────────────────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">11. 账单【修改】 [${list.size}] 个</font>")

        for (bill in list) {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>正在上传：${bill.toHtmlString()}")

            bill.billTimestamp = this.getMaxSyncTimestamp()
            bill.capitalAccountTimestamp = SyncCapital.getMaxSyncTimestamp()

            val result = HttpSync.updateBill(bill, this.user.guid).result
            this.deleteList(result.deleteList)
            this.updateList(result.updateList)
        }
    }

    /**
     * 15. 账单【删除】
     */
    suspend fun deleteBills() {
        val list = this.queryBills(DataStatus.DELETE)
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────────────────────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e("Sync", "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">15. 账单【删除】 [${list.size}] 个</font>")

        // Deletions are sent in batches of 300 comma-joined localIds. Each batch is removed
        // locally only after its request returns; for example, 650 bills make three requests.
        if (list.isEmpty()) return
        for (bills in this.splitBills(list)) {
            HttpSync.deleteBill(
                DeleteBillsParams().apply {
                    localIds = bills.joinToString(",") { it.localId }
                }, this.user.guid
            ).result
            this.deleteList(bills)
        }
    }

    /**
     * Runs on Dispatchers.Default. A null list does nothing, and ids with no local row are
     * skipped, so deleting the same bill twice is harmless.
     */
    suspend fun deleteList(list: Collection<Bill>?) = withContext(Dispatchers.Default) {
        list?.run {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>账单删除列表 [${this.size}] 个")
            this.forEach {
                BillDBHelper.queryById(it.localId)?.run { BillDBHelper.pureDelete(this) }
            }
        }
    }

    /**
     * Applies the server's bills to the local database and resolves conflicts by the local row's
     * dataStatus.
     */
    suspend fun updateList(netList: Collection<Bill>?) = withContext(Dispatchers.Default) {
        netList?.run {
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>账单更改列表 [${this.size}] 个")

            // All of the user's bills are loaded once into a map keyed by localId, so each network
            // bill needs one map lookup instead of a query; if localIds repeat, the last row wins.
            val localMap = BillDBHelper2.queryBillsByUser().map { it.localId to it }.toMap()
            this.forEach { it ->
                TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font>网络账单 ${it.toHtmlString()}")

                val local = localMap[it.localId]
                if (local != null) {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>本地存在,根据状态判断修改")
                    when (local.dataStatus) {
                        DataStatus.SYNCED -> {
                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>本地是已同步状态，网络覆盖本地")
                            BillDBHelper.pureUpdate(it)
                        }
                        DataStatus.UPDATE -> {
                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>本地是修改状态，比较修改时间大小")
                            // The server wins ties: an equal updateDate counts as the server being
                            // newer.
                            if (it.updateDate.compareTo(local.updateDate) >= 0) {
                                TLog.e("Sync", "<font color=\"#FFFFFF\">╟────────</font>服务器大或相等，网络覆盖本地")
                                BillDBHelper.pureUpdate(it)
                            } else {
                                TLog.e("Sync", "<font color=\"#FFFFFF\">╟────────</font>本地大，保存网络时间戳，判断附件合并")
                                // Merges the image attachments. If both sides are empty, or both
                                // strings are identical, the result is empty, and the local images
                                // are left untouched further down.
                                val imageJson =
                                    if (it.images.isNullOrEmpty() && local.images.isNullOrEmpty()) ""
                                    else if (it.images != local.images) {
                                        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>开始合并附件")
                                        val netList = Gson().fromJson<List<Enclosure>>(it.images, object : TypeToken<List<Enclosure>>() {}.type)
                                        val localList = Gson().fromJson<List<Enclosure>>(local.images, object : TypeToken<List<Enclosure>>() {}.type)

                                        // 1. 把网络字段加入集合
                                        val unionList = mutableListOf<Enclosure>()
                                        if (netList.isNullOrEmpty()) TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>服务器图片数量：0")
                                        else {
                                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>服务器图片数量：${netList.size}")
                                            unionList.addAll(netList)
                                        }
                                        // 2. 遍历本地字段，筛选未被服务器删除的图片，筛选结果加入集合
                                        if (localList.isNullOrEmpty()) TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>本地图片数量：0")
                                        else {
                                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>开始遍历本地，数量：${localList.size}")
                                            // A local image is kept only if the server list lacks
                                            // it and it was created on or after the server bill's
                                            // updateDate, that is, added locally after the
                                            // server's last edit. Older missing images count as
                                            // deleted on the server, and images already in netList
                                            // are dropped to avoid duplicates.
                                            localList.forEach { local ->
                                                var isDelete = false
                                                netList?.apply {
                                                    if (!this.contains(local) && local.createDate < it.updateDate) {
                                                        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>服务器图片删除过滤：${local.fileName}")
                                                        isDelete = true
                                                    }
                                                    if (this.contains(local)) {
                                                        TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>相同地址过滤：${local.fileName}")
                                                        isDelete = true
                                                    }
                                                }

                                                if (!isDelete) {
                                                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────────</font>无需过滤，追加到合并集：${local.fileName}")
                                                    unionList.add(local)
                                                }
                                            }
                                        }
                                        // 3. 对集合按照时间排序，筛选3条
                                        unionList.sortedWith { o, o1 -> compareValues(o.createDate, o1.createDate) }.let { sortedList ->
                                            Gson().toJson(EnclosureDBHelper.getJsonArray(sortedList.subList(0, if (unionList.size > 3) 3 else unionList.size)))
                                        }
                                    } else ""
                                // The local content and UPDATE status are kept, so the edit is
                                // still uploaded, but the server's syncTimestamp is adopted so
                                // that getMaxSyncTimestamp advances past this change.
                                local.syncTimestamp = it.syncTimestamp
                                // 4. 把合并集替换本地字段
                                if (imageJson.isNotEmpty()) {
                                    TLog.e("Sync", "合并集有值，把合并集覆盖本地imageJson")
                                    local.images = imageJson
                                }
                                BillDBHelper.pureUpdate(local)
                            }
                        }
                        // A locally deleted bill takes only the new timestamp and stays DELETE for
                        // deleteBills. A local row in any other status falls through the when and
                        // is not changed.
                        DataStatus.DELETE -> {
                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──────</font>本地是删除状态，仅保存网络时间戳")
                            local.syncTimestamp = it.syncTimestamp
                            BillDBHelper.pureUpdate(local)
                        }
                    }
                } else {
                    TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>本地不存在，插入网络账单 [${it.localId}]")
                    // A bill not known locally is inserted as the server sent it.
                    BillDBHelper.pureInsert(it)
                }
            }
        }
    }

    /**
     * 获取最大同步的账单【时间戳】
     */
    suspend fun getMaxSyncTimestamp(): String = withContext(Dispatchers.Default) {
        // Returns the largest syncTimestamp among the user's bills, found by a descending sort
        // limited to one row, or an empty string when the user has no bills.
        App.billDao.queryBuilder()
            .where(BillDao.Properties.UserGuid.eq(this@SyncBill.user.guid))
            .orderDesc(BillDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
    }

    /**
     * 查询需要同步的账单
     */
    suspend fun queryBills(dataStatus: Int) = withContext(Dispatchers.Default) {
        // Returns the user's bills in the given status, minus those whose capital accounts have
        // not been uploaded yet.
        val list = App.billDao.queryBuilder()
            .where(BillDao.Properties.UserGuid.eq(SyncBook.user.guid))
            .where(BillDao.Properties.DataStatus.eq(dataStatus)).list()

        // For deletions, child bills in other statuses whose localParentId points to a bill no
        // longer found locally are added as well, so orphaned children go to the server together
        // with the deletions.
        if (dataStatus == DataStatus.DELETE) {
            val deleteChildList = App.billDao.queryBuilder().where(BillDao.Properties.UserGuid.eq(SyncBook.user.guid))
                .where(BillDao.Properties.DataStatus.notEq(dataStatus))
                .where(BillDao.Properties.LocalParentId.isNotNull())
                .where(BillDao.Properties.LocalParentId.notEq("")).list()

            deleteChildList.forEach {
                if (BillDBHelper2.queryById(it.localParentId) == null) {
                    list.add(it)
                }
            }
        }

        val returnList = mutableListOf<Bill>()
        // Caches account lookups by id within this call, so bills that share an account mostly
        // query it once.
        val accountMap = mutableMapOf<String, CapitalAccount?>()

        // 属性 3 为转账，按转出/转入账户判断；1、2、4 按资金账户判断
        list.forEach { bill ->
            when (bill.attribute) {
                // Attributes 1, 2 and 4 check a single capitalAccountId. A bill without an account
                // is always returned. A bill whose account is still ADD is skipped, so the server
                // never gets a bill pointing at an account it does not have yet; it keeps its
                // status and is tried again on a later sync.
                1, 2, 4 -> {
                    if (bill.capitalAccountId.isNullOrEmpty()) returnList += bill
                    else {
                        accountMap[bill.capitalAccountId] =
                            accountMap[bill.capitalAccountId] ?: CapitalAccountDBHelper.queryById(bill.capitalAccountId)
                        if (accountMap[bill.capitalAccountId]?.dataStatus == DataStatus.ADD)
                            TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>对应的账户未上传完成，跳过账单 ${bill.toHtmlString()}")
                        else returnList += bill
                    }
                }
                // A transfer is held back if either the source or the target account is still ADD;
                // an empty id does not block it. Attributes other than 1 to 4 match no branch and
                // are never returned.
                3 -> {
                    val transferFrom = if (bill.transferFrom.isNullOrEmpty()) null
                    else accountMap.getOrPut(bill.transferFrom) { CapitalAccountDBHelper.queryById(bill.transferFrom) }
                    val transferTo = if (bill.transferTo.isNullOrEmpty()) null
                    else accountMap.getOrPut(bill.transferTo) { CapitalAccountDBHelper.queryById(bill.transferTo) }
                    if (transferFrom?.dataStatus == DataStatus.ADD || transferTo?.dataStatus == DataStatus.ADD)
                        TLog.e("Sync", "<font color=\"#FFFFFF\">╟────</font>对应的账户未上传完成，跳过转账账单 ${bill.toHtmlString()}")
                    else returnList += bill
                }
            }
        }

        returnList
    }

    suspend fun checkJunkData() {
    }

    /**
     * 分批，每批 300 个
     */
    suspend fun splitBills(list: List<Bill>): List<List<Bill>> = withContext(Dispatchers.Default) {
        // For 650 bills the loop yields slices [0,300), [300,600) and [600,650). The end index is
        // clamped to list.size, and each slice is a subList view backed by the input list.
        val batchSize = 300
        val batchList = mutableListOf<List<Bill>>()
        var startIndex = 0
        while (startIndex < list.size) {
            val endIndex = startIndex + batchSize
            val subList = list.subList(startIndex, if (endIndex > list.size) startIndex + (list.size - startIndex) else endIndex)
            batchList.add(subList)
            startIndex += subList.size
        }
        if (batchList.size > 0)
            TLog.e("Sync", "<font color=\"#FFFFFF\">╟──</font><font color=\"#FFFFF\">分批数量 [${batchList.size}] 个</font>")
        return@withContext batchList
    }
}

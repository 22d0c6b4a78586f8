/*
 * Uploads pending image attachments for the current user and clears or resets their local records
 * based on the upload result. Each upload method calls its own query for one EnclosureType, keeps
 * rows whose status is ADD or UPLOADING, and checks that the owning record exists. Each sent row
 * is marked UPLOADING before QiniuManager.syncPutEnclosure runs. On success the row is deleted; on
 * failure it returns to ADD for the next pass. Every query filters by the guid of the user from
 * UserHelper, so the methods need a signed-in user.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.enums.EnclosureType
import com.drasatro.duck.data.greendao.EnclosureDao
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.data.model.User
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.util.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.greendao.query.QueryBuilder

/**
 * Holds no state of its own; all progress lives in each Enclosure row's dataStatus in the
 * database.
 */
object SyncEnclosure {

    /**
     * Tag for the cycle-bill and bill-attachment log lines; the book and skin uploads log under
     * "logcat" only.
     */
    const val TAG = "Sync"

    //用户
    val user: User get() = UserHelper.getInstance().user

    /**
     * Handles IMAGE attachments of ordinary bills and checks each owning bill through
     * BillDBHelper.queryById rather than a prebuilt map.
     */
    suspend fun uploadEnclosures() {
        val list = queryEnclosures()
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟────────────────────────────────────────────────────────────────────────────────────────────────────────────────</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">22. 附件【新增】 [${list.size}] 个</font>")
        list.forEach { enclosure ->
            val bill = BillDBHelper.queryById(enclosure.billId)
            // Uploads only when the bill exists and its status is not DELETE, ADD or LOCAL.
            // Otherwise the attachment keeps its ADD or UPLOADING status and is queried again on
            // the next run.
            if (bill != null && bill.dataStatus != DataStatus.DELETE && bill.dataStatus != DataStatus.ADD && bill.dataStatus != DataStatus.LOCAL) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传附件，状态改为UPLOADING：${enclosure.fileName}")
                // The UPLOADING state is saved before the upload starts. A row left in this state
                // is still matched by queryEnclosures and is retried later.
                enclosure.dataStatus = DataStatus.UPLOADING
                EnclosureDBHelper.pureUpdate(enclosure)
                QiniuManager.syncPutEnclosure(enclosure, object : QiniuManager.OnUploadListener {
                    override fun success() {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>上传成功，删除本地数据库：${enclosure.fileName}")
                        // The local row is removed once the upload succeeds, so it drops out of
                        // later queries.
                        EnclosureDBHelper.pureDelete(enclosure)
                    }

                    override fun failed() {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>上传失败，状态改为ADD：${enclosure.fileName}")
                        // Resetting the status to ADD keeps the attachment in the pending set for
                        // the next pass.
                        enclosure.dataStatus = DataStatus.ADD
                        EnclosureDBHelper.pureUpdate(enclosure)
                    }
                })
            } else {
                // Here the local row is kept, unlike in the cycle, book and skin methods, which
                // delete attachments that have no owner.
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>所属账单未同步，跳过：${enclosure.fileName}")
            }
        }
    }

    /**
     * Runs on Dispatchers.Default and returns the result of distinct(), which drops equal
     * Enclosure entries from the list.
     */
    suspend fun queryEnclosures() = withContext(Dispatchers.Default) {
        App.enclosureDao.queryBuilder()
                .whereOr(EnclosureDao.Properties.DataStatus.eq(DataStatus.ADD), EnclosureDao.Properties.DataStatus.eq(DataStatus.UPLOADING))
                .where(EnclosureDao.Properties.Type.eq(EnclosureType.IMAGE))
                .where(EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
                .list().distinct()
    }

    /**
     * 上传周期账单附件
     */
    suspend fun suspendUploadCycleBillEnclosures(netList: List<CycleBill>) {
        // The owners are checked against netList, the cycle bills passed in by the caller, not
        // against local storage.
        val list = queryCycleBillEnclosures()

        // Maps each cycle bill's localId to the bill. With netList ids "a" and "b", an attachment
        // with billId "a" is uploaded, while one with billId "c" is deleted locally.
        val cycleBillMap = netList.associate { it.localId to it }
        TLog.e("logcat", "上传图片队列-->")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">23. 账本附件【新增】 [${list.size}] 个</font>")
        list.forEach { enclosure ->
            if (cycleBillMap[enclosure.billId] == null) {
                // An attachment whose cycle bill is absent from netList is dropped without any
                // upload attempt.
                EnclosureDBHelper.pureDelete(enclosure)
            } else {
                TLog.e("logcat", "上传图片:${enclosure.fileName}")
                enclosure.dataStatus = DataStatus.UPLOADING
                EnclosureDBHelper.pureUpdate(enclosure)
                QiniuManager.syncPutEnclosure(enclosure, object : QiniuManager.OnUploadListener {
                    override fun success() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t成功")
                        EnclosureDBHelper.pureDelete(enclosure)
                    }

                    override fun failed() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t失败")
                        enclosure.dataStatus = DataStatus.ADD
                        EnclosureDBHelper.pureUpdate(enclosure)
                    }
                })
            }
        }
    }


    /**
     * 查询周期账单附件
     */
    suspend fun queryCycleBillEnclosures() = withContext(Dispatchers.Default) {
        // Matches CYCLE_IMAGE attachments in ADD or UPLOADING status for the current user.
        App.enclosureDao.queryBuilder()
                .whereOr(EnclosureDao.Properties.DataStatus.eq(DataStatus.ADD), EnclosureDao.Properties.DataStatus.eq(DataStatus.UPLOADING))
                .where(EnclosureDao.Properties.Type.eq(EnclosureType.CYCLE_IMAGE))
                .where(EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
                .list().distinct()
    }

    /**
     * Works like the cycle-bill upload, but the owners come from the user's books in local
     * storage.
     */
    suspend fun uploadBookEnclosures() {
        val list = queryBookEnclosures()

        // Keys the books by localId, since an attachment's billId holds the owning book's localId.
        val bookMap = BookDBHelper2.queryBooksByUser().associate { it.localId to it }
        TLog.e("logcat", "上传图片队列-->")
        list.forEach { enclosure ->
            if (bookMap[enclosure.billId] == null) {
                // An attachment whose book is not among the user's books is deleted without being
                // uploaded.
                EnclosureDBHelper.pureDelete(enclosure)
            } else {
                TLog.e("logcat", "上传图片:${enclosure.fileName}")
                enclosure.dataStatus = DataStatus.UPLOADING
                EnclosureDBHelper.pureUpdate(enclosure)
                QiniuManager.syncPutEnclosure(enclosure, object : QiniuManager.OnUploadListener {
                    override fun success() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t成功")
                        EnclosureDBHelper.pureDelete(enclosure)
                    }

                    override fun failed() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t失败")
                        enclosure.dataStatus = DataStatus.ADD
                        EnclosureDBHelper.pureUpdate(enclosure)
                    }
                })
            }
        }
    }

    /**
     * Matches BOOK_IMAGE attachments in ADD or UPLOADING status for the current user.
     */
    suspend fun queryBookEnclosures() = withContext(Dispatchers.Default) {
        App.enclosureDao.queryBuilder()
                .whereOr(EnclosureDao.Properties.DataStatus.eq(DataStatus.ADD), EnclosureDao.Properties.DataStatus.eq(DataStatus.UPLOADING))
                .where(EnclosureDao.Properties.Type.eq(EnclosureType.BOOK_IMAGE))
                .where(EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
                .list().distinct()
    }


    /**
     * Only the attachments of the one skin given by localId are considered.
     */
    suspend fun uploadSkinEnclosures(localId: String) {
        // querySkinEnclosures returns an unexecuted QueryBuilder, so the list is fetched here.
        val list = querySkinEnclosures(localId).list().distinct()

        // Keys the user's skins by localId. If the skin given by localId is not among them, all of
        // its pending attachments are deleted.
        val skinMap = SkinDBHelper.queryByUser().associate { it.localId to it }
        TLog.e("logcat", "上传图片队列-->")
        list.forEach { enclosure ->
            if (skinMap[enclosure.billId] == null) {
                EnclosureDBHelper.pureDelete(enclosure)
            } else {
                TLog.e("logcat", "上传图片:${enclosure.fileName}")
                enclosure.dataStatus = DataStatus.UPLOADING
                EnclosureDBHelper.pureUpdate(enclosure)
                QiniuManager.syncPutEnclosure(enclosure, object : QiniuManager.OnUploadListener {
                    override fun success() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t成功")
                        EnclosureDBHelper.pureDelete(enclosure)
                    }

                    override fun failed() {
                        TLog.e("logcat", "上传图片:${enclosure.fileName}\t失败")
                        enclosure.dataStatus = DataStatus.ADD
                        EnclosureDBHelper.pureUpdate(enclosure)
                    }
                })
            }
        }
    }

    /**
     * Builds the query on Dispatchers.Default but does not run it; the caller must call list().
     * The filters are combined as: status ADD or UPLOADING, type SKIN_IMAGE, billId equal to
     * localId, and the current user's guid.
     */
    suspend fun querySkinEnclosures(localId: String): QueryBuilder<Enclosure> = withContext(Dispatchers.Default) {
        App.enclosureDao.queryBuilder()
                .whereOr(EnclosureDao.Properties.DataStatus.eq(DataStatus.ADD), EnclosureDao.Properties.DataStatus.eq(DataStatus.UPLOADING))
                .where(EnclosureDao.Properties.Type.eq(EnclosureType.SKIN_IMAGE))
                .where(EnclosureDao.Properties.BillId.eq(localId))
                .where(EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid))
    }


}

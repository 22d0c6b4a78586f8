/*
 * Uploads the current user's pending wish-image attachments, then deletes or resets their local
 * rows. uploadEnclosures first calls queryEnclosures, which reads matching rows on the Default
 * dispatcher. It uploads an attachment only when its owning wish, looked up through WishDBHelper,
 * passes the sync check. Each uploaded row moves from ADD to UPLOADING before the upload call. The
 * listener then either deletes the row or sets it back to ADD.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.enums.EnclosureType
import com.drasatro.duck.data.greendao.EnclosureDao
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.data.model.User
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.util.TLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SyncWishEnclosure {

    const val TAG = "Sync"
    /**
     * Read from UserHelper on every access, so it always reflects whichever user is signed in at
     * that moment.
     */
    val user: User
        get() = UserHelper.getInstance().user

    /**
     * 异步查询当前用户所有新增或上传中的附件（类型 6）
     */
    suspend fun queryEnclosures(): List<Enclosure> = withContext(Dispatchers.Default) {
        // Matches rows of type WISH_IMAGE that belong to the current user's guid and have status
        // ADD or UPLOADING, so rows left in UPLOADING by an earlier pass are returned again.
        val queryBuilder = App.getEnclosureDao().queryBuilder()
            .whereOr(EnclosureDao.Properties.DataStatus.eq(DataStatus.ADD),
                EnclosureDao.Properties.DataStatus.eq(DataStatus.UPLOADING)).where(EnclosureDao.Properties.Type.eq(EnclosureType.WISH_IMAGE)).where(
                EnclosureDao.Properties.UserGuid.eq(UserHelper.getInstance().user.guid) )
        // distinct() drops rows that are equal by equals before the list is returned.
        queryBuilder.list().distinct()
    }

    /**
     * 上传所属心愿已同步的附件，成功后删除本地记录，失败则状态改回 ADD
     */
    suspend fun uploadEnclosures() {
        // 8. 附件表同步
        val enclosures = queryEnclosures()
        TLog.e(TAG, "<font color=\"#FFFFFF\">\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500</font>")
        TLog.e(TAG, "<font color=\"#FFFFFF\">╟</font><font color=\"#FFFFF\">8. 附件【新增】 [${enclosures.size}] 个</font>")
        enclosures.forEach { enclosure ->
            // 仅当所属心愿已同步时上传附件
            val bean = WishDBHelper.queryById(enclosure.billId)
            // A missing wish, or one whose status is DELETE, ADD or LOCAL, counts as not synced;
            // its attachment keeps its status and is picked up again on a later pass.
            if (bean != null
                && bean.dataStatus != DataStatus.DELETE
                && bean.dataStatus != DataStatus.ADD
                && bean.dataStatus != DataStatus.LOCAL) {
                // 状态变为正在传图中
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>正在上传附件，状态改为UPLOADING：${enclosure.fileName}")
                // The row is saved as UPLOADING before the upload begins, so the stored status
                // shows that a transfer is in progress.
                enclosure.dataStatus = DataStatus.UPLOADING
                EnclosureDBHelper.pureUpdate(enclosure)

                // 上传附件
                QiniuManager.syncPutEnclosure(enclosure, object : QiniuManager.OnUploadListener {
                    override fun success() {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>上传成功，删除本地数据库：${enclosure.fileName}")
                        EnclosureDBHelper.pureDelete(enclosure)
                    }

                    override fun failed() {
                        TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>上传失败，状态改为ADD：${enclosure.fileName}")
                        // Setting the status back to ADD makes the row match queryEnclosures
                        // again, so the next uploadEnclosures pass retries it.
                        enclosure.dataStatus = DataStatus.ADD
                        EnclosureDBHelper.pureUpdate(enclosure)
                    }

                })
            } else {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╟──</font>所属心愿未同步，跳过：${enclosure.fileName}")
            }
        }
    }

}

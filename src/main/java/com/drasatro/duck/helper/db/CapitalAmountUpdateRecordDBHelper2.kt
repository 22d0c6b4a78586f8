/*
 * Keeps capital amount update records for the current user, each tagged with a DataStatus. insert
 * stamps a new id, creation time, owner and ADD status. delete removes a record outright if it was
 * only local or newly added, but marks it DELETE if it was synced or updated, so that deletion
 * stays recorded. getMD5 hashes creation dates of the records not marked DELETE.
 */
package com.drasatro.duck.helper.db

import com.drasatro.duck.App
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.helper.BaseDBHelper
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.curUTCTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CapitalAmountUpdateRecordDBHelper2 : BaseDBHelper() {

    suspend fun getMD5(): String = withContext(Dispatchers.Default) {
        val dataList = App.getCapitalAmountUpdateRecordBeanDao().queryBuilder()
                .where(CapitalAmountUpdateRecordBeanDao.Properties.UserGuid.eq(getUser().guid))
                .where(CapitalAmountUpdateRecordBeanDao.Properties.DataStatus.notEq(DataStatus.DELETE))
                .list()
        val sb = StringBuilder()
        dataList.forEach {
            // Throws if any live record has a null createDate; adding or removing a record changes
            // the hash, an edit that keeps createDate does not.
            sb.append(it.createDate!!)
        }
        MD5.getMD5(sb.toString())
    }

    fun delete(bean: CapitalAmountUpdateRecordBean) {
        // Decides from the stored row's status, not the passed bean's; an unknown localId is
        // ignored.
        val local = App.getCapitalAmountUpdateRecordBeanDao().load(bean.localId)
        if (local == null) {
            return
        }
        TLog.e("logcat", "getCapitalAmountUpdateRecordBeanDao  ${bean.dataStatus} -- ${local.dataStatus}")
        // A row already DELETE, or with any other status, is left unchanged.
        when (local.dataStatus) {
            DataStatus.SYNCED,
            DataStatus.UPDATE -> {
                markDelete(local)
            }
            DataStatus.LOCAL,
            DataStatus.ADD -> {
                pureDelete(local)
            }
            else -> {
            }
        }
    }

    fun markDelete(bean: CapitalAmountUpdateRecordBean) {
        // The row stays in the table with DELETE status, hidden from getMD5.
        bean.dataStatus = DataStatus.DELETE
        pureUpdate(bean)
    }

    fun insert(bean: CapitalAmountUpdateRecordBean) {
        // Replaces any localId the caller set with a fresh uuid.
        bean.localId = Common.uuid()
        bean.createDate = curUTCTime()
        bean.userGuid = getUser().guid
        bean.dataStatus = DataStatus.ADD
        pureInsert(bean)
    }

    fun pureInsert(bean: CapitalAmountUpdateRecordBean) {
        App.getCapitalAmountUpdateRecordBeanDao().insert(bean)
    }

    fun pureDelete(bean: CapitalAmountUpdateRecordBean) {
        App.getCapitalAmountUpdateRecordBeanDao().delete(bean)
    }

    fun pureUpdate(bean: CapitalAmountUpdateRecordBean) {
        App.getCapitalAmountUpdateRecordBeanDao().update(bean)
    }

}

package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.greendao.SkinBeanDao
import com.drasatro.duck.data.greendao.TBankDao
import com.drasatro.duck.data.greendao.TBookDao
import com.drasatro.duck.data.greendao.TCategoryDao
import com.drasatro.duck.data.greendao.TIconDao
import com.drasatro.duck.data.params.IBCParams
import com.drasatro.duck.event.Event
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.feature.dialog.dialogs.ForcedUpdatingActivity
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.toast
import com.drasatro.duck.util.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 账本数据同步
 * One pass fetches the server changes of every table, then uploads the local rows added
 * (dataStatus 2), edited (3) and deleted (4), in the order the Sync* workers number their steps,
 * and last the images. Every change to the screens' data (DispatchData) calls put(), so local
 * edits reach the server a moment later; a change made while a pass runs gets a further pass.
 * Event 100 is posted when syncing starts and when it ends.
 */
object SyncManager2 {
    const val TAG = "Sync"

    /** put() 后等待的时间，连续的改动合并成一次同步 */
    private const val PUT_DELAY = 2000L

    @Volatile
    private var syncing = false

    /** 同步进行中又有改动，本轮结束后再同步一轮 */
    @Volatile
    private var again = false

    /** 同步结果刷新本地数据时的改动来自同步本身，不再触发同步 */
    @Volatile
    private var dispatching = false

    private var job: Job? = null
    private var putJob: Job? = null
    private var ifcJob: Job? = null

    /** 是否正在同步 */
    fun syncing(): Boolean = syncing

    /**
     * 开始同步. showError: tell the user when the pass fails (pull to refresh, explicit actions);
     * otherwise a failure is only logged and the rows stay pending for the next pass.
     */
    @JvmOverloads
    @Synchronized
    fun start(showError: Boolean = false) {
        putJob?.cancel()
        putJob = null
        if (syncing) {
            again = true
            return
        }
        if (!UserHelper.getInstance().isLogin) {
            // Listeners waiting for the end of a sync (pull to refresh) are released.
            Event(Event.TYPE_SYNC_DATA).post()
            return
        }
        syncing = true
        again = false
        Event(Event.TYPE_SYNC_DATA).post()
        job = GlobalScope.launch(Dispatchers.IO) {
            try {
                do {
                    again = false
                    syncOnce()
                } while (again && isActive && UserHelper.getInstance().isLogin)
            } catch (e: CancellationException) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╚══</font>同步已停止")
            } catch (e: ForcedUpdatingException) {
                withContext(Dispatchers.Main) {
                    ForcedUpdatingActivity.start(App.currentActivity(), e.message ?: "")
                }
            } catch (e: UserException) {
                // 用户已注销或密码被修改：退出登录
                withContext(Dispatchers.Main) {
                    e.message?.let { toast { it } }
                    UserHelper.getInstance().logout()
                    GuideActivity.start(App.getContext())
                }
            } catch (e: Exception) {
                TLog.e(TAG, "<font color=\"#FFFFFF\">╚══</font>同步失败：${e.message}")
                if (showError) {
                    withContext(Dispatchers.Main) { e.toast() }
                }
            } finally {
                finish()
            }
        }
    }

    /**
     * 数据有改动：a pass starts PUT_DELAY after the last change, or after the running one.
     */
    @Synchronized
    fun put() {
        if (dispatching) return
        if (syncing) {
            again = true
            return
        }
        if (!UserHelper.getInstance().isLogin) return
        putJob?.cancel()
        putJob = GlobalScope.launch {
            delay(PUT_DELAY)
            start(false)
        }
    }

    /**
     * 停止同步 (logout, bulk deletes): the running pass is cancelled at its next request and no
     * queued pass runs.
     */
    @Synchronized
    fun stop() {
        putJob?.cancel()
        putJob = null
        again = false
        job?.cancel()
    }

    @Synchronized
    private fun finish() {
        syncing = false
        job = null
        Event(Event.TYPE_SYNC_DATA).post()
        if (again) {
            again = false
            put()
        }
    }

    private suspend fun syncOnce() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">╔══</font>开始同步")
        // 1-5, 20 拉取服务器更改
        SyncCategory.requestList()
        SyncTag.requestList()
        SyncCapital.requestList()
        SyncBill.requestList()
        SyncBind.requestList()
        SyncBook.requestList()
        SyncAmountRecord.requestList()
        // 6-11 新增
        SyncBook.uploadBooks()
        SyncCapital.uploadCapitals()
        SyncBind.uploadBinds()
        SyncCategory.uploadCategories()
        SyncBill.uploadBills()
        SyncTag.uploadTags()
        SyncAmountRecord.uploadAmountRecord()
        // 11-15 修改
        SyncBill.updateBills()
        SyncCategory.updateCategories()
        SyncCapital.updateCapitals()
        SyncBook.updateBooks()
        SyncTag.updateTags()
        // 15-20 删除
        SyncBill.deleteBills()
        SyncCategory.deleteCategories()
        SyncCapital.deleteCapitals()
        SyncBook.deleteBooks()
        SyncBind.deleteBinds()
        SyncTag.deleteTags()
        SyncAmountRecord.deleteAmountRecord()
        // 22-23 附件
        SyncEnclosure.uploadEnclosures()
        SyncEnclosure.uploadBookEnclosures()

        // 同步写入的数据刷新到内存和界面
        dispatching = true
        try {
            StaticDataManager.getInstance().dispatchData(false, 0, true, null)
        } finally {
            dispatching = false
        }
        TLog.e(TAG, "<font color=\"#FFFFFF\">╚══</font>同步完成")
    }

    /**
     * 同步系统数据：图标、分类模板、账本模板、银行和系统皮肤 (Bill/PostSysIFC). Each list is asked
     * for from the newest syncTimestamp stored locally; the answer is stored by id and the
     * in-memory maps are reloaded (event 51).
     */
    @Synchronized
    fun startIFC() {
        if (ifcJob?.isActive == true) return
        ifcJob = GlobalScope.launch(Dispatchers.IO) {
            val params = IBCParams().apply {
                iconTimestamp = App.getTIconDao().queryBuilder()
                    .orderDesc(TIconDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
                sysCategoryTimestamp = App.getTCategory().queryBuilder()
                    .orderDesc(TCategoryDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
                formworkTimestamp = App.getTBookDao().queryBuilder()
                    .orderDesc(TBookDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
                bankTimestamp = App.getTBankDao().queryBuilder()
                    .orderDesc(TBankDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
                // 系统皮肤没有用户
                sysSkinBeanTimestamp = App.getSkinBeanDao().queryBuilder()
                    .whereOr(SkinBeanDao.Properties.UserGuid.isNull, SkinBeanDao.Properties.UserGuid.eq(""))
                    .orderDesc(SkinBeanDao.Properties.SyncTimestamp).limit(1).unique()?.syncTimestamp ?: ""
            }
            val ibc = HttpSync.sysIFC(params) ?: return@launch
            ibc.iconList?.let { App.getTIconDao().insertOrReplaceInTx(it) }
            ibc.sysCategoryList?.let { App.getTCategory().insertOrReplaceInTx(it) }
            ibc.formworkList?.let { App.getTBookDao().insertOrReplaceInTx(it) }
            ibc.bankList?.let { App.getTBankDao().insertOrReplaceInTx(it) }
            ibc.sysSkinBeanList?.let { App.getSkinBeanDao().insertOrReplaceInTx(it) }
            TLog.e(TAG, "系统数据同步完成")
            StaticDataManager.getInstance().initTData()
        }
    }
}

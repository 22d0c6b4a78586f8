package com.drasatro.duck.manager

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 心愿数据同步: wishes, their saving parts and wish images, on their own endpoints. WishDataManager
 * calls put() for each changed table and then start(); a change during a pass gets a further pass.
 */
object WishSyncManager {
    const val TAG = "Sync"

    @Volatile
    private var syncing = false

    @Volatile
    private var again = false

    /** 心愿数据有改动 */
    @Synchronized
    fun put() {
        if (syncing) {
            again = true
        }
    }

    /**
     * 开始同步. showError: tell the user when the pass fails; otherwise it is only logged.
     */
    @JvmOverloads
    @Synchronized
    fun start(showError: Boolean = false) {
        if (syncing) {
            again = true
            return
        }
        if (!UserHelper.getInstance().isLogin) return
        syncing = true
        again = false
        GlobalScope.launch(Dispatchers.IO) {
            var synced = false
            try {
                do {
                    again = false
                    syncOnce()
                    synced = true
                } while (again && isActive && UserHelper.getInstance().isLogin)
            } catch (e: CancellationException) {
            } catch (e: UserException) {
                // SyncManager2 runs beside this one and handles a signed-out user.
                TLog.e(TAG, "心愿同步失败：${e.message}")
            } catch (e: Exception) {
                TLog.e(TAG, "心愿同步失败：${e.message}")
                if (showError) {
                    withContext(Dispatchers.Main) { e.toast() }
                }
            } finally {
                synchronized(this@WishSyncManager) {
                    syncing = false
                    if (again) start(showError)
                }
            }
            // 同步写入的数据刷新到心愿列表
            if (synced) {
                WishDataManager.getInstance().dispatchData()
            }
        }
    }

    private suspend fun syncOnce() {
        TLog.e(TAG, "<font color=\"#FFFFFF\">╔══</font>开始同步心愿")
        SyncWish.requestList()
        SyncWishPart.requestList()
        // 新增、修改
        SyncWish.editList(1)
        SyncWish.editList(2)
        SyncWishPart.uploadList()
        // 删除
        SyncWishPart.deleteList()
        SyncWish.deleteList()
        SyncWishEnclosure.uploadEnclosures()
        TLog.e(TAG, "<font color=\"#FFFFFF\">╚══</font>心愿同步完成")
    }
}

/*
 * Wraps the skin endpoints of ApiService2 as suspend calls. Each call builds a fresh service and
 * attaches a cookie made from the current user's guid; the share operations also add the share
 * code or the skin's localId to that cookie. Each reply is passed through dataConvert. A failure
 * is caught and the call returns null instead of throwing. useShareSkinBean, shareSkinBean and
 * delShareSkinBean also toast the exception, while the other calls fail silently.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.model.SkinFreeBean
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.DeleteIdParams
import com.drasatro.duck.data.params.ShareCodeParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.ext.dataConvert
import com.drasatro.duck.util.ext.toast

object HttpSkin {

    private fun service() = HttpHelper.getService(ApiService2::class.java)

    suspend fun userSkinBean(): ResultBean<List<SkinFreeBean>>? {
        try {
            val service = service()
            // Sends the highest sync timestamp already stored locally, so the request names the
            // point the list is synced from.
            val params = SyncTimestampParams().apply {
                syncTimestamp = SkinDBHelper.getMaxSyncTimestamp()
            }
            // The ?. lets a null reply become a null result, the same outcome as a caught
            // exception.
            return service.userSkinBean(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid))?.dataConvert()
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun useShareSkinBean(params: ShareCodeParams): ResultBean<SkinBean>? {
        try {
            return service().useShareSkinBean(
                    params,
                    CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.shareCode)
            ).dataConvert()
        } catch (e: Exception) {
            // The user sees the error through a toast; the caller still gets only null.
            e.toast()
        }
        return null
    }

    suspend fun shareSkinBean(params: SkinBean): ResultBean<String>? {
        try {
            return service().shareSkinBean(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.localId)).dataConvert()
        } catch (e: Exception) {
            e.toast()
        }
        return null
    }

    suspend fun userShareSkinBean(): ResultBean<List<SkinBean>>? {
        try {
            // An empty VersionParams is sent, and errors are swallowed without a toast, so callers
            // cannot tell a failure from a null reply.
            return service().userShareSkinBean(VersionParams(), CookieHelper.getCookie(UserHelper.getInstance().user.guid)).dataConvert()
        } catch (e: Exception) {
        }
        return null
    }

    suspend fun updateShareSkinBean(params: SkinBean): ResultBean<SkinBean>? {
        try {
            return service().updateShareSkinBean(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.localId)).dataConvert()
        } catch (e: Exception) {
        }
        return null
    }

    suspend fun delShareSkinBean(localId: String): ResultBean<*>? {
        try {
            // The same localId goes into both the DeleteIdParams body and the cookie.
            return service().delShareSkinBean(DeleteIdParams().apply { this.localId = localId }, CookieHelper.getCookie(UserHelper.getInstance().user.guid, localId)).dataConvert()
        } catch (e: Exception) {
            e.toast()
        }
        return null
    }
}

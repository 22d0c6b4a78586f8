/*
 * Sends add, update, delete and list requests for cycle bills through ApiService2. Each request
 * carries a cookie built from the current user's guid; update and delete also add the bill's
 * localId. Each method suspends on the service call and passes the response to dataConvert. The
 * @Throws annotations declare the forced-update, over-count and user exceptions.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.ext.dataConvert

object HttpCycleBill {

    /**
     * Reads the user on every call, so each cookie follows the user who is currently signed in.
     */
    fun getUser(): User {
        return UserHelper.getInstance().user
    }

    /**
     * Fetches the service from HttpHelper on every request.
     */
    private fun service() = HttpHelper.getService(ApiService2::class.java)

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addCycleBill(entity: CycleBill): ResultBean<*> {
        return dataConvert(service().addCycleBill(entity, CookieHelper.getCookie(getUser().guid)))
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun updateCycleBill(entity: CycleBill): ResultBean<*> {
        return dataConvert(service().updateCycleBill(entity, CookieHelper.getCookie(getUser().guid, entity.localId)))
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun deleteCycleBill(entity: CycleBill): ResultBean<*> {
        return dataConvert(service().deleteCycleBill(entity, CookieHelper.getCookie(getUser().guid, entity.localId)))
    }

    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun requestCycleBillList(): ResultBean<List<CycleBill>> {
        // Sends VersionParams instead of an entity, and the result is typed as a list of bills.
        return dataConvert(service().requestCycleBillList(VersionParams(), CookieHelper.getCookie(getUser().guid)))
    }

}

/*
 * Wraps the remote calls for wish lists and fragment cards. Each suspend function gets the
 * ApiService2 instance from HttpHelper and sends the given params or edit body with a cookie that
 * CookieHelper builds from the caller's guid. It then passes the raw response through dataConvert
 * to return a ResultBean. This object keeps no state between calls: the fetch calls take
 * sync-timestamp params for incremental changes, and the delete calls return an untyped
 * ResultBean<*>.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.ChangesResult
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.ext.dataConvert

object HttpWish {
    /**
     * Looked up on every call rather than kept in a field, so each request goes through
     * HttpHelper.getService with the ApiService2 class.
     */
    private fun service() = HttpHelper.getService(ApiService2::class.java)

    // 增量获取心愿单
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchWishTodoChanges(params: SyncTimestampParams, guid: String): ResultBean<ChangesResult<WishBean>> =
        service().fetchWishTodoChanges(params, CookieHelper.getCookie(guid)).dataConvert()

    // 编辑心愿单
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun editWishTodo(editBean: EditBean<WishBean>, guid: String): ResultBean<ChangesResult<WishBean>> =
        service().editWishTodo(editBean, CookieHelper.getCookie(guid)).dataConvert()

    // 删除心愿单
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun delWishTodo(params: DeleteIdsParams, guid: String): ResultBean<*> =
        service().delWishTodo(params, CookieHelper.getCookie(guid)).dataConvert()

    // 增量获取碎片卡片
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun fetchFragmentChanges(params: SyncTimestampParams, guid: String): ResultBean<ChangesResult<WishPartBean>> =
        service().fetchFragmentChanges(params, CookieHelper.getCookie(guid)).dataConvert()

    // 新增碎片卡片
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun addFragments(editBean: EditBean<WishPartBean>, guid: String): ResultBean<ChangesResult<WishPartBean>> =
        service().addFragments(editBean, CookieHelper.getCookie(guid)).dataConvert()

    // 删除碎片卡片
    @Throws(ForcedUpdatingException::class, OverCountException::class, UserException::class)
    suspend fun delFragments(params: DeleteIdsParams, guid: String): ResultBean<*> =
        service().delFragments(params, CookieHelper.getCookie(guid)).dataConvert()
}

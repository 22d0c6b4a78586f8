/*
 * Wraps the app's HTTP calls through ApiService2, and every method follows the same steps. It gets
 * the service from HttpHelper and fills a params object. It builds a cookie with CookieHelper from
 * the current user's guid, sometimes with a second value taken from the request. Then it sends the
 * call and, in most methods, passes the response through dataConvert before returning its result.
 * Any exception becomes a null return, and some methods also show a toast. The only state kept
 * across calls is an MMKV flag for the IDFA upload, and announcement() calls setReading() before
 * it returns.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.ActiveBean
import com.drasatro.duck.data.model.Amount
import com.drasatro.duck.data.model.Announcement
import com.drasatro.duck.data.model.HelperBean
import com.drasatro.duck.data.model.Notification
import com.drasatro.duck.data.model.Order
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.UnreadCount
import com.drasatro.duck.data.model.VersionCheck
import com.drasatro.duck.data.params.AlipayParmParams
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.DataToParams
import com.drasatro.duck.data.params.DeleteNoticeParams
import com.drasatro.duck.data.params.IDFAParams
import com.drasatro.duck.data.params.OpinionParams
import com.drasatro.duck.data.params.RedeemCodeParams
import com.drasatro.duck.data.params.RewardParams
import com.drasatro.duck.data.params.SetReadingParams
import com.drasatro.duck.data.params.UsefulParams
import com.drasatro.duck.data.params.VersionCheckParams
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.dataConvert
import com.drasatro.duck.util.ext.toast

/**
 * description :  接口
 *               ApiService2.kt
 */
object HttpSysSetting {

    /**
     * Looked up again on every request. Each caller calls this inside its own try, so a failure
     * here also ends in a null return rather than an exception.
     */
    private fun service(): ApiService2 {
        return HttpHelper.getService(
            ApiService2::class.java
        )
    }

    /**
     * 插入idfa
     */
    suspend fun checkInsertIDFA() {
        // The flag is kept in MMKV, so once an upload has succeeded, every later call returns here
        // without sending a request.
        if (MMKVUtil.get("install_upload_idfa", false)) return
        try {
            val service = service()
            val params = IDFAParams()
            val bean = service.insertIDFA(params)
            // If the request or dataConvert throws, the flag below is never set, so the next call
            // tries again; the exception is swallowed without any message.
            dataConvert(bean)
            MMKVUtil.put("install_upload_idfa", true)
        } catch (e: Exception) {
        }
    }

    /** 版本检测 */
    suspend fun checkVersion(): VersionCheck? {
        return try {
            val service = service()
            val params = VersionCheckParams()
            val bean = service.versionCheck(params)
            // A failed check and a response with no result both come back as null, so callers
            // cannot tell them apart.
            val convert = dataConvert(bean)
            convert.result
        } catch (e: Exception) {
            null
        }
    }

    /** 公告 */
    suspend fun announcement(): Announcement? {
        // Created outside the try so that params.dataTo can go into the cookie; an exception from
        // this constructor would reach the caller uncaught.
        val params = DataToParams()
        return try {
            val service = service()
            // The cookie combines the user's guid with the same dataTo value sent in params;
            // unreadCount() and activity() do the same.
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.dataTo)
            val bean = service.announcement(params, cookie = cookie)
            val convert = dataConvert(bean)
            (convert.result as Announcement).apply {
                // Marks the announcement as read, type 2, and waits for that before returning.
                // setReading() catches its own errors, so a failure there still returns the
                // announcement.
                setReading(this.id, 2)
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 意见反馈 */
    suspend fun opinion(email: String, content: String, type: Int): ResultBean<*>? {
        return try {
            val service = service()
            val params = OpinionParams()
            params.contactEmail = email
            params.content = content
            params.opinionType = type
            // Here the feedback type is the cookie's second value.
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid, type)
            val bean = service.opinion(params, cookie = cookie)
            dataConvert(bean)
        } catch (e: Exception) {
            // Unlike the silent getters, user actions show the exception as a toast before
            // returning null.
            e.toast()
            null
        }
    }

    /** 下单 */
    suspend fun toAlipayParm(orderType: Int, payFrom: Int): String? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = AlipayParmParams()
            params.orderType = orderType
            params.payFrom = payFrom
            params.expansionId = params.expansionId

            // The guid is passed as both cookie values here.
            val cookie = CookieHelper.getCookie(user.guid, user.guid)
            val bean = service.toAlipayParm(params, cookie = cookie)
            val convert = dataConvert(bean)
            // The result is cast to a nullable String, so a null result is returned as null, not
            // as an error.
            convert.result as String?
        } catch (e: Exception) {
            e.toast()
            null
        }
    }

    /** 余额 */
    suspend fun amount(): Amount? {
        return try {
            val service = service()
            val params = VersionParams()
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid)
            val bean = service.amount(params, cookie = cookie)
            val convert = dataConvert(bean)
            convert.result as Amount?
        } catch (e: Exception) {
            e.toast()
            null
        }
    }

    /** 余额邀请 */
    suspend fun toAlipayParmInvite(orderType: Int, payFrom: Int, expansionId: Int): Order? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = AlipayParmParams()
            params.orderType = orderType
            params.payFrom = payFrom
            params.expansionId = expansionId

            // The order type is the cookie's second value, unlike toAlipayParm(), which uses the
            // guid.
            val cookie = CookieHelper.getCookie(user.guid, orderType)
            val bean = service.toAlipayParmInvite(params, cookie = cookie)
            val convert = dataConvert(bean)
            convert.result as Order?
        } catch (e: Exception) {
            e.toast()
            null
        }
    }

    /** 邀请奖励 */
    suspend fun inviteReward(id: Int): ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = RewardParams()
            // The Int id is widened to Long to fit RewardParams.
            params.expansionId = id.toLong()
            val cookie = CookieHelper.getCookie(user.guid)
            val bean = service.inviteReward(params, cookie = cookie)
            dataConvert(bean)
        } catch (e: Exception) {
            e.toast()
            null
        }
    }

    /** 兑换码 */
    suspend fun redeemCode(code: String): ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = RedeemCodeParams()
            params.code = code
            // The redeem code itself is the cookie's second value.
            val cookie = CookieHelper.getCookie(user.guid, code)
            val bean = service.redeemCode(params, cookie = cookie)
            dataConvert(bean)
        } catch (e: Exception) {
            e.toast()
            null
        }
    }

    /** 标记已读 */
    suspend fun setReading(id: Long, type: Int): ResultBean<*>? {
        return try {
            val service = service()
            val params = SetReadingParams()
            params.readedId = id
            params.type = type
            // The id being marked goes into the cookie.
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid, id)
            // The service response is returned as it is, without dataConvert, and a failure
            // returns null with no toast.
            service.setReading(params, cookie = cookie)
        } catch (e: Exception) {
            null
        }
    }

    /** 删除消息 */
    suspend fun deleteNotice(id: Int): ResultBean<*>? {
        return try {
            val service = service()
            // The cookie is built from the guid alone, as it is in amount(), inviteReward(),
            // notification(), helper() and useful().
            val params = DeleteNoticeParams(id)
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid)
            val bean = service.deleteNotice(params, cookie = cookie)
            dataConvert(bean)
        } catch (e: Exception) {
            e.toast()
            null
        }
    }
    /** 通知列表 */
    suspend fun notification(): List<Notification>? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = DataToParams()

            val cookie = CookieHelper.getCookie(user.guid)
            val bean = service.notification(params, cookie = cookie)
            val convert = dataConvert(bean)
            // A failure returns null silently. Callers must handle null as well as an empty list.
            convert.result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取未读消息总数
     */
    suspend fun unreadCount(): UnreadCount? {
        // Same pattern as announcement(): params comes before the try so dataTo can go into the
        // cookie.
        val params = DataToParams()
        return try {
            val service = service()
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.dataTo)
            val bean = service.unreadCount(params, cookie = cookie)
            val convert = dataConvert(bean)
            convert.result
        } catch (e: Exception) {
            null
        }
    }

    /** 获取助手数据 */
    suspend fun helper(): List<HelperBean>? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            val params = VersionParams()
            val cookie = CookieHelper.getCookie(user.guid)
            val bean = service.helper(params, cookie = cookie)
            val convert = dataConvert(bean)
            convert.result
        } catch (e: Exception) {
            null
        }
    }

    /** 助手条目标记为有用 */
    suspend fun useful(helperId: Int): ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val service = service()
            // Failures here return null with no toast, so a mark that did not go through gives the
            // user no feedback.
            val params = UsefulParams(helperId)
            val cookie = CookieHelper.getCookie(user.guid)
            val bean = service.useful(params, cookie = cookie)
            dataConvert(bean)
        } catch (e: Exception) {
            null
        }
    }

    /** 活动列表 */
    suspend fun activity(): List<ActiveBean>? {
        // Built like unreadCount(); any failure, including a null list, gives null without a
        // message.
        val params = DataToParams()
        return try {
            val service = service()
            val cookie = CookieHelper.getCookie(UserHelper.getInstance().user.guid, params.dataTo)
            val bean = service.activity(params, cookie = cookie)
            val convert = dataConvert(bean)
            convert.result
        } catch (e: Exception) {
            null
        }
    }


}

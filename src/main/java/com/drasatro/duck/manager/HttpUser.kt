/*
 * Wraps the app's account server calls in one singleton: each suspend function builds a params
 * object, attaches a cookie from CookieHelper, calls an ApiService2 method and usually passes the
 * reply through dataConvert. Most calls go through service(), while register and login use
 * signService() and first fill device-check fields from Verify. Request failures are caught inside
 * each suspend function, which then returns null (checkUploadAAD just returns), most of them after
 * toast(e), so callers test for null instead of catching. Most calls read the current user from
 * UserHelper for its guid and so expect a logged-in user; register and login save the returned
 * user into UserHelper, and checkUploadAAD keeps a day stamp in MMKV.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.UserSwitchType
import com.drasatro.duck.data.model.FeatherBean
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.SignInInfo
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.params.BindParams
import com.drasatro.duck.data.params.BindSendCodeParams
import com.drasatro.duck.data.params.ChangeEmailParams
import com.drasatro.duck.data.params.ChangePhoneParams
import com.drasatro.duck.data.params.ClearDataParams
import com.drasatro.duck.data.params.ConfigParams
import com.drasatro.duck.data.params.CookieHelper
import com.drasatro.duck.data.params.FeatherRecordParams
import com.drasatro.duck.data.params.FinishActivityParams
import com.drasatro.duck.data.params.InviteParams
import com.drasatro.duck.data.params.MedalParams
import com.drasatro.duck.data.params.OpenBudgetParams
import com.drasatro.duck.data.params.PhoneCodeParams
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.data.params.ResetPasswordParams
import com.drasatro.duck.data.params.SignParams
import com.drasatro.duck.data.params.TestSignInParams
import com.drasatro.duck.data.params.UnbindParams
import com.drasatro.duck.data.params.UpdateAvatarUrlParams
import com.drasatro.duck.data.params.UpdateCapitalSortParams
import com.drasatro.duck.data.params.UpdateGesturePwdParams
import com.drasatro.duck.data.params.UpdateIsOpenCapitalParams
import com.drasatro.duck.data.params.UpdateIsTouchIDParams
import com.drasatro.duck.data.params.UpdateNicknameParams
import com.drasatro.duck.data.params.UpdateNumberPwdParams
import com.drasatro.duck.data.params.UpdatePasswordParams
import com.drasatro.duck.data.params.UserCancelParams
import com.drasatro.duck.data.params.UserSwitchParams
import com.drasatro.duck.data.params.VerifyCodeParams
import com.drasatro.duck.data.params.VerifyPasswordParams
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.net.ApiService2
import com.drasatro.duck.net.HttpHelper
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.reverse
import com.drasatro.duck.util.ext.dataConvert
import com.drasatro.duck.util.ext.toast
import com.haibin.verify.Verify
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.drasatro.duck.manager.userInfo as userInfoBody
import com.drasatro.duck.manager.userInfo2 as userInfo2Body

/**
 * Holds no state of its own; the user comes from UserHelper on every call and the services come
 * from HttpHelper each time one is needed.
 */
object HttpUser {

    /**
     * Public, so other code can reach ApiService2 endpoints that have no wrapper here.
     */
    fun service() = HttpHelper.getService(ApiService2::class.java)
    /**
     * Used only by register and login in this object.
     */
    private fun signService() = HttpHelper.getSignService(ApiService2::class.java)

    /**
     * eventType defaults to 0 and listener to null; both go unchanged to the top-level userInfo
     * function imported as userInfoBody.
     */
    fun userInfo(eventType : Int = 0, listener : (() -> Unit)? = null){
        // Runs on GlobalScope, so the call returns at once and is not cancelled when the caller
        // goes away; listener is handed on to userInfoBody.
        GlobalScope.launch { userInfoBody(eventType,listener) }
    }

    /**
     * Same pattern as userInfo, but launches the top-level userInfo2 function imported as
     * userInfo2Body.
     */
    fun userInfo2(eventType : Int = 0, listener : (() -> Unit)? = null){
        GlobalScope.launch { userInfo2Body(eventType,listener) }
    }

    // 注册
    suspend fun register(params: RegisterParams) : ResultBean<User>? {
        return try {
            // The four Verify values are written into the caller's params object, so that object
            // still holds them after the call returns.
            params.hash = Verify.getToken(App.getApp())
            params.md5 = Verify.getMD5(App.getApp())
            params.sha1 = Verify.getSha1(App.getApp())
            params.sign = Verify.getSign(App.getApp())
            // The cookie is taken from params.cookie and the token is the fixed
            // Constants.VERSION_APP_TOKEN, not anything derived from a stored user.
            val result = signService().register(params, cookie = params.cookie, token = Constants.VERSION_APP_TOKEN)
            // apply returns the converted ResultBean itself, so the caller gets the whole reply
            // while its result field is saved as the current user.
            result.dataConvert().apply {
                UserHelper.getInstance().saveUser(this.result)
            }
        }catch (e : Exception){
            // Any exception, including one thrown by saveUser, is shown to the user and turned
            // into a null return.
            toast(e)
            null
        }
    }

    // 登陆
    suspend fun login(params: RegisterParams) : ResultBean<User>? {
        return try {
            params.hash = Verify.getToken(App.getApp())
            params.md5 = Verify.getMD5(App.getApp())
            params.sha1 = Verify.getSha1(App.getApp())
            params.sign = Verify.getSign(App.getApp())
            // Same sequence as register against the login endpoint: fill Verify fields, send
            // through signService(), save the returned user.
            val result = signService().login(params, cookie = params.cookie, token = Constants.VERSION_APP_TOKEN)
            result.dataConvert().apply {
                UserHelper.getInstance().saveUser(this.result)
            }
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 获取/写入配置
    suspend fun getConfig(params: ConfigParams) : ResultBean<*>? {
        return try {
            // Unlike most calls here, a failure is not toasted; the caller only sees null.
            service().getConfig(params).dataConvert()
        }catch (e : Exception){
            return null
        }
    }

    suspend fun writeConfig(params: ConfigParams) : ResultBean<*>? {
        return try {
            // Shares ConfigParams with getConfig and, like it, fails silently with null.
            service().writeConfig(params).dataConvert()
        }catch (e : Exception){
            return null
        }
    }

    //判断手机是否绑定过账号
    suspend fun isBindPhone(phone : String) : ResultBean<*>?{
        return try {
            // The cookie is built from the phone number, not a user guid, so this works before
            // anyone is logged in.
            service().isBindPhone(params = VersionParams(), CookieHelper.getCookie(phone)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    suspend fun isPhoneUsed(phone : String) : ResultBean<*>?{
        return try {
            // Hits the same endpoint as isBindPhone but treats the reply status as the answer and
            // skips dataConvert: status 10 returns the bean, any other status (say 0) throws
            // inside the try, so the message is toasted and null is returned.
            service().isBindPhone(params = VersionParams(), CookieHelper.getCookie(phone)).run {
                if (this.status != 10){
                    throw Exception("该手机号还未注册")
                }
                return@run this
            }
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    /**
     * 上传AAD数据
     */
    suspend fun checkUploadAAD() {
        // Reads the stamp of the last successful upload; "" means none has been stored yet.
        val installUploadAAD = MMKVUtil.get("upload_aad_time","")
        // Returns early only when a stored value exists and equals the first eight
        // characters of curTime(); an empty stored value never blocks the upload.
        if ( installUploadAAD.isNotEmpty() && curTime().substring(0,8) == installUploadAAD ){
            return
        }

        // Without a login there is no guid for the cookie, so nothing is sent.
        if (!UserHelper.getInstance().isLogin()) return

        val user = UserHelper.getInstance().user

        try {
            val params = SignParams()
            // userHead carries the MD5 of DuckUtils.getSHA1(), not any user field.
            params.userHead = MD5.getMD5(DuckUtils.getSHA1())
            service().updateLogUserInfo(params, CookieHelper.getCookie(user.getGuid())).dataConvert()
            // Written only after the request returns without an exception, so a failed upload
            // leaves the stamp as it was and the next call tries again.
            MMKVUtil.put("upload_aad_time", curTime().substring(0,8))
        }catch (e : Exception){
        }
    }

    //更新资产排序
    suspend fun updateCapitalSort(params: UpdateCapitalSortParams) : ResultBean<*>? {
        return try {
            // Returns the service reply as is, without dataConvert, and fails silently with null.
            service().updateCapitalSort(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid))
        }catch (e : Exception){
            null
        }
    }

    // 资产是否开启
    suspend fun updateIsOpenCapital() : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val params = UpdateIsOpenCapitalParams().apply {
                // Sends the opposite of the cached flag: 0 becomes 1 and any other value, such as
                // 1 or 2, becomes 0; the cached user is not changed here.
                isOpenCapital = if (user.isOpenCapital == 0){ 1 } else{ 0 }
            }
            service().updateIsOpenCapital(params, CookieHelper.getCookie(UserHelper.getInstance().user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更新预算是否开启
    suspend fun updateOpenBudget() : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val params = OpenBudgetParams().apply {
                isOpenBudget = if (user.isOpenBudget == 0){ 1 } else{ 0 }
            }
            // The analytics event fires before the request, so it is recorded even when the
            // request then fails.
            UMUtils.onEvent("setting_budget",UMUtils.getSwitch(params.isOpenBudget == 1))
            service().updateOpenBudget(params, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 邀请奖励信息
    suspend fun userInviteInfo() : InviteInfo? {
        return try {
            val user = UserHelper.getInstance().user
            // Only the result field is handed back, so a reply without one and a failed call both
            // give null.
            service().userInviteInfo(VersionParams(), CookieHelper.getCookie(user.guid)).dataConvert().result
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 邀请码
    suspend fun invite(code : String) : String? {
        return try {
            val user = UserHelper.getInstance().user
            // The invite carries the user's wxUnionId along with the code.
            service().invite(InviteParams().apply {
                this.inviteCode = code
                this.wxUnionId = user.wxUnionId
            }, CookieHelper.getCookie(user.guid)).dataConvert().result
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    suspend fun isClearData(type : Int) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            service().isClearData(ClearDataParams(type), CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    suspend fun phoneCode(phone : String, code : String = "") : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // An empty code selects type 1 and puts the phone into the cookie; a non-empty code
            // selects type 2 and puts the code there instead, so phoneCode(p) and phoneCode(p, c)
            // build different requests.
            service().phoneCode(PhoneCodeParams(phone, code, if (code.isEmpty()){1}else{2}), CookieHelper.getCookie(user.guid, if (code.isEmpty() ){phone}else{code})).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 消息中心 签到信息
    suspend fun signInInfo() : ResultBean<SignInInfo>? {
        return try {
            val user = UserHelper.getInstance().user
            // The day key is the first eight characters of curTime(), the same slice
            // checkUploadAAD stores.
            service().signInInfo(TestSignInParams(curTime().substring(0,8)), CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 消息中心 签到
    suspend fun signIn() : ResultBean<Int>? {
        return try {
            val user = UserHelper.getInstance().user
            // Sends the same day key as signInInfo.
            service().signIn(TestSignInParams(curTime().substring(0,8)), CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更新是否开启
    suspend fun updateIsOpen(switchType : UserSwitchType) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The when is an expression with no else branch, so a new UserSwitchType entry will
            // not compile until it gets a branch here.
            val (type,status) = when(switchType){
                UserSwitchType.SECONDARY -> {
                    // reverse flips the cached switch value, and that flipped value is both logged
                    // and sent.
                    val status = reverse(user.isOpenSecondary)
                    UMUtils.onEvent("setting_child", UMUtils.getSwitch(status == 1))
                    switchType.type to status
                }
                UserSwitchType.WISH -> {
                    val status = reverse(user.isOpenWish)
                    UMUtils.onEvent("setting_wish", UMUtils.getSwitch(status == 1))
                    switchType.type to status
                }
            }
            // UserSwitchParams takes status first and type second, the reverse of the pair built
            // above.
            service().updateIsOpen(UserSwitchParams(status,type), CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更新昵称
    suspend fun updateNickname(_nickname : String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The nickname is sent as given, with no trimming or length check here.
            service().updateNickname(
                UpdateNicknameParams().apply {
                    this.nickname = _nickname
                }, CookieHelper.getCookie(user.guid)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 修改密码
    suspend fun updatePassword(params : UpdatePasswordParams) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The caller fills the params; this only adds the user's cookie.
            service().updatePassword(
                params, CookieHelper.getCookie(user.guid)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 验证密码
    suspend fun verifyPassword(_password : String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The password goes into the params as given; any hashing is left to
            // VerifyPasswordParams or the caller.
            service().verifyPassword(
                VerifyPasswordParams().also { it.password = _password }, CookieHelper.getCookie(user.guid)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 修改隐私区密码
    suspend fun updatePrivacyPwd(password : String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The privacy password is put into privacyPwd as passed in.
            service().updatePrivacyPwd(UpdateNumberPwdParams().also {
                it.privacyPwd = password
            }, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 移除隐私区密码
    suspend fun removePrivacyPwd() : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The body carries only VersionParams; the cookie decides whose privacy password is
            // removed.
            service().removePrivacyPwd(VersionParams(), CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 设置/清除手势密码
    suspend fun updateGesturePwd(password : String? = null) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // With the default null, gesturePwd is sent as null, which the comment above treats as
            // clearing the gesture password.
            service().updateGesturePwd(UpdateGesturePwdParams().also {
                it.gesturePwd = password
            }, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 开启/关闭指纹验证
    suspend fun updateIsTouchID() : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            val params = UpdateIsTouchIDParams().also {
                // Flips the cached fingerprint setting; as with the budget switch, the event is
                // logged before the request.
                it.isTouchId = reverse(user.isTouchId)
            }
            UMUtils.onEvent("password_fingerprint_switch",UMUtils.getSwitch(params.isTouchId == 1))
            service().updateIsTouchID(params, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 注销账号
    suspend fun userCancel(params : UserCancelParams) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // Nothing local is cleared here; the caller handles logout after a successful reply.
            service().userCancel(params, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更新头像URL
    suspend fun updateAvatarUrl(url : String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            service().updateAvatarUrl(
                UpdateAvatarUrlParams().also {
                    it.avatarUrl = url
                },
                CookieHelper.getCookie(user.guid)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 绑定第三方
    suspend fun bind(params : BindParams) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // params.type goes into the cookie as well as the body.
            service().bind(params, CookieHelper.getCookie(user.guid, params.type)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 解绑
    suspend fun unbind(params : UnbindParams) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // Builds its cookie like bind, from the guid plus params.type.
            service().unbind(params, CookieHelper.getCookie(user.guid, params.type)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 绑定邮箱发送验证码
    suspend fun bindSendCode(email : String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The cookie uses the guid only; the email travels in the body.
            service().bindSendCode(
                BindSendCodeParams().also {
                    it.email = email
                },
                CookieHelper.getCookie(user.guid)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 发送验证码
    suspend fun sendCode(email : String) : ResultBean<*>? {
        return try {
            // Keyed by the email, not a user, so this can run before login.
            service().sendCode(VersionParams(), CookieHelper.getCookie(email)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 验证验证码
    suspend fun verifyCode(email : String,code : String) : ResultBean<*>? {
        return try {
            // The cookie pairs the email with the code, while the body carries the code alone.
            service().verifyCode(
                VerifyCodeParams().also { it.code = code },
                CookieHelper.getCookie(email, code)
            ).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更换邮箱
    suspend fun changeEmail(email: String, code: String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // The code goes both into the body and, with the guid, into the cookie.
            service().changeEmail(ChangeEmailParams().also {
                it.email = email
                it.code = code
            }, CookieHelper.getCookie(user.guid, code)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 更换手机
    suspend fun changePhone(phone: String) : ResultBean<*>? {
        return try {
            val user = UserHelper.getInstance().user
            // No verification code is sent here; only the new phone goes in the body.
            service().changePhone(ChangePhoneParams().also {
                it.phone = phone
            }, CookieHelper.getCookie(user.guid)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 重置密码
    suspend fun resetPassword(params: ResetPasswordParams,account : String) : ResultBean<*>? {
        return try {
            // The cookie comes from the account the caller passes and params.type, so no login is
            // needed.
            service().resetPassword(params, CookieHelper.getCookie(account, params.type)).dataConvert()
        }catch (e : Exception){
            toast(e)
            null
        }
    }

    // 积分记录
    suspend fun pointRecord(lastId: Long, size: Int) : List<FeatherBean>? {
        return try {
            val user = UserHelper.getInstance().user
            // Pages by lastId and size and returns only the list; failures are silent with null.
            service().pointRecord(FeatherRecordParams().also { it.lastId = lastId; it.size = size }, CookieHelper.getCookie(user.guid)).dataConvert().result
        }catch (e : Exception){
            null
        }
    }

    suspend fun pushMedal(wayType: String,count : String) : ResultBean<*>? {
        return try {
            // The reply is returned without any toast, and a failure gives null silently.
            service().userGetMedal(MedalParams().also {
                it.wayType = wayType
                it.count = count
            }, CookieHelper.getCookie(UserHelper.getInstance().user.guid)).dataConvert()
        }catch (e: Exception){
            null
        }
    }

    suspend fun userBehaviorCount(wayType: String,count : String) : ResultBean<*>? {
        return try {
            // count goes into the cookie as well as the body; failures are logged through TLog
            // rather than toasted.
            service().userBehaviorCount(MedalParams().also {
                it.wayType = wayType
                it.count = count
            }, CookieHelper.getCookie(UserHelper.getInstance().user.guid, count)).dataConvert()
        }catch (e: Exception){
            TLog.e("logcat","userBehaviorCount error:${e.localizedMessage}")
            null
        }
    }

    suspend fun finishActivity(activityId: String) : ResultBean<*>? {
        return try {
            // activityId goes into both the body and the cookie; errors go to TLog only.
            service().finishActivity(FinishActivityParams().also {
                it.activityId = activityId
            }, CookieHelper.getCookie(UserHelper.getInstance().user.guid, activityId)).dataConvert()
        }catch (e: Exception){
            TLog.e("logcat","finishActivity error:${e.localizedMessage}")
            null
        }
    }
}

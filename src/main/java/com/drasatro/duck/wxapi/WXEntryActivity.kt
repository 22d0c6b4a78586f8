/*
 * WeChat SDK callback activity for login. On creation or on a new intent, it registers the app and
 * passes the intent to the SDK, which calls onReq or onResp. A successful auth response gives a
 * code. HttpThirdParty exchanges the code for an access token and openid, then for user info,
 * which is posted on the default EventBus. Each failure shows a toast and finishes; a request from
 * WeChat simply finishes.
 */
package com.drasatro.duck.wxapi

import android.content.Intent
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.manager.HttpThirdParty
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : BaseActivity2(), IWXAPIEventHandler {

    lateinit var api: IWXAPI

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_entry
    }

    override fun loadData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        api.registerApp("YOUR_WX_APP_ID")
        // onResp dismisses this dialog.
        showLoadingDialog("正在授权")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onResp reads the code from the activity's intent extras, so the new intent must replace
        // the old one first.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {

        dismissLoadingDialog()

        // For any other error code, this method only dismisses the dialog and does not finish the
        // activity.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

            if (resp is SendAuth.Resp) {

                // Rebuilds the auth response from the intent extras rather than casting resp.
                val authResp = SendAuth.Resp(intent.extras)
                val code = authResp.code
                if (code.isNullOrEmpty()) {
                    toast { "授权失败" }
                    finish()
                    return
                }

                // Both network calls run inside this coroutine, and each early exit finishes the
                // activity.
                launch {
                    val wxOauthInfo = HttpThirdParty.wxOauthInfo(code) ?: run { toast { "授权失败" }; finish(); return@launch }
                    val access_token = wxOauthInfo.accessToken
                    if (access_token.isNullOrEmpty()) {
                        toast { "授权失败" }
                        finish()
                        return@launch
                    }
                    TLog.e("logcat","token received")
                    val openid = wxOauthInfo.openid
                    val wxUserInfo = HttpThirdParty.wxUserInfo(access_token, openid) ?: run { toast { "授权失败" }; finish(); return@launch }
                    toast { "微信登录成功" }
                    // Subscribers receive the user-info object by its type.
                    EventBus.getDefault().post(wxUserInfo)
                    finish()
                    // Passing zero for both animations closes the activity without a transition.
                    overridePendingTransition(0,0)
                }

            } else {
                finish()
            }
        }
    }
}

/*
 * Shows a web invite page inside an AgentWeb WebView and bridges that page to native dialogs,
 * toasts, the clipboard and sharing. initView builds the page URL from the current user's guid,
 * loads it, then reconfigures the WebView and registers JSHandle as the JavaScript object
 * "duckHandle". Page scripts call JSHandle on the WebView's bridge thread, and every handler posts
 * its UI work through runMainThread. The invite-code dialog calls back into the page's
 * commitInviteCode through the WebView reference that initView stores in jsHandle. The lifecycle
 * overrides forward resume, pause and destroy to AgentWeb.
 */
package com.drasatro.duck.feature.user.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Share2Dialog
import com.drasatro.duck.feature.dialog.dialogs.UserDialog2
import com.drasatro.duck.feature.dialog.dialogs.VIP2Dialog
import com.drasatro.duck.feature.user.account.AccountActivity
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.AES
import com.drasatro.duck.util.MD5
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.encode
import com.drasatro.duck.util.runMainThread
import com.drasatro.duck.util.toast
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import org.json.JSONObject

class InviteActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, InviteActivity::class.java))
        }
    }

    override fun isSkinable(): Boolean {
        return true
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite2
    }

    /**
     * Stays null until initView runs, so the lifecycle overrides use safe calls and do nothing
     * before then.
     */
    var agentWeb: AgentWeb? = null
    /**
     * Created on first access in initView and holds this activity for its dialogs and loading
     * indicator.
     */
    val jsHandle by lazy { JSHandle(this) }

    override fun initView() {
        val guid = UserHelper.getInstance().user.guid
        // Each value goes through encode before it is joined into the query, so Base64 characters
        // such as '+', '/' and '=' in the AES output cannot break the parameters; token is the
        // 32-character MD5 of the same guid.
        val dataString = "data=" + AES.encryptByBase64(guid).encode() + "&platform=2&token=" + MD5.get32MD5Str(guid).encode() + "&versionNum=" + "4.0.2".encode() + "&versionGuid=" + "861D946EB49228CBF4CFB7F15C9D38C3".encode()
        val url = "https://invite.example/amh_invite_new?" + dataString
        // Only the part before '?' is logged, so the encrypted guid and token stay out of the log.
        TLog.e("logcat", "url:" + url.substringBefore("?"))
        // The page fills ll_content with match-parent params (-1, -1), links that would open other
        // pages are disallowed, and unknown URL schemes are intercepted before the URL loads.
        agentWeb = AgentWeb.with(this).setAgentWebParent(findViewById<LinearLayout>(R.id.ll_content), -1, LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW).interceptUnkownUrl().createAgentWeb()
            .ready().go(url)

        // Setting webViewClient here replaces the client AgentWeb installed, so each page start
        // now shows the loading dialog and each page finish dismisses it.
        agentWeb?.webCreator?.webView?.let { webView ->
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    dismissLoadingDialog()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoadingDialog()
                }
            }
            // Must be set before the page can call showInputCodeDialog; otherwise the later
            // webView?.evaluateJavascript call does nothing.
            jsHandle.webView = webView
            webView.overScrollMode = WebView.OVER_SCROLL_NEVER
            webView.settings.javaScriptEnabled = true
            // LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.useWideViewPort = true
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView.settings.loadsImagesAutomatically = true
            webView.settings.setNeedInitialFocus(true)
            webView.settings.useWideViewPort = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.domStorageEnabled = true
            webView.settings.builtInZoomControls = true
            webView.settings.setSupportZoom(true)
            webView.settings.allowFileAccess = true
            webView.settings.allowFileAccessFromFileURLs = false
            webView.settings.allowUniversalAccessFromFileURLs = false
            // Only key-down events are handled. Back steps through web history first and closes
            // the activity once no history is left, and other keys return false so the WebView
            // still receives them.
            webView.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack()
                        return@OnKeyListener true
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        return@OnKeyListener true
                    }
                }
                false
            })
            webView.setOnLongClickListener { false }
            // Page scripts reach the handler as window.duckHandle, and only methods marked
            // @JavascriptInterface are visible to them.
            webView.addJavascriptInterface(jsHandle, "duckHandle")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        // The web view is resumed before the activity and paused before it in onPause.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    /**
     * Every exposed method is invoked off the main thread, so each one posts its UI work through
     * runMainThread.
     */
    class JSHandle(val context_: BaseActivity2) {

        var webView: WebView? = null

        @JavascriptInterface
        fun onDataResponse() {
            TLog.e("onDataResponse", "onDataResponse")
            runMainThread {

            }
        }

        @JavascriptInterface
        fun showToast(text: String) {
            runMainThread {
                toast { text }
            }
        }

        @JavascriptInterface
        fun showLoading(text: String) {
            runMainThread {
                // Shows the activity's loading dialog with a fixed label.
                context_.showLoadingDialog("加载中")
            }
        }

        @JavascriptInterface
        fun hideLoading() {
            runMainThread {
                context_.dismissLoadingDialog()
            }
        }

        @JavascriptInterface
        fun inviteSuccess(nickname: String) {
            runMainThread {
                UMUtils.onEvent("share_write_success")
                // Records the analytics event, then shows the success dialog with the nickname
                // that the page passed in.
                UserDialog2.showInviteSuccessDialog(context_, nickname)
            }
        }

        @JavascriptInterface
        fun receiveSuccess() {
            runMainThread {
                UMUtils.onEvent("share_receive")
                // Requests fresh user info through HttpUser once the page reports receiveSuccess.
                HttpUser.userInfo()
            }
        }

        @JavascriptInterface
        fun showInputCodeDialog() {
            TLog.e("showInputCodeDialog", "showInputCodeDialog")
            runMainThread {
                UMUtils.onEvent("share_write")
                // A user with no wxUnionId gets a bottom message dialog whose button opens
                // AccountActivity, and no code dialog is shown.
                if (UserHelper.getInstance().user.wxUnionId.isEmpty()){
                    AppDialog.showMessageDialog(context_, Gravity.BOTTOM,"账号未绑定","无法接受邀请，受邀好友需要绑定微信","去绑定"){
                        AccountActivity.start(context_)
                    }
                }else{
                    // Runs on the main thread, as evaluateJavascript requires. The null callback
                    // discards the script's return value.
                    VIP2Dialog.showInviteCodeDialog(context_) { inviteCode ->
                        // Quote the user-entered code as a JS string literal
                        webView?.evaluateJavascript("javascript:commitInviteCode(" + JSONObject.quote(inviteCode) + ");", null)
                    }
                }
            }
        }

        @JavascriptInterface
        fun copy(text: String?) {
            TLog.e("copy",text)
            runMainThread {
                var cmb: ClipboardManager =
                    context_.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip holds the current user's inviteCode from UserHelper, not the text
                // argument, which is only logged.
                cmb.setPrimaryClip(ClipData.newPlainText("text", UserHelper.getInstance().user.inviteCode))
                toast { "复制成功，快发给小伙伴吧" }
                UMUtils.onEvent("share_copy")
            }
        }

        @JavascriptInterface
        fun invite() {
            TLog.e("invite","invite")
            runMainThread {
                // The share dialog and its event only follow once checkImagePermission invokes the
                // callback.
                PermissionManager.checkImagePermission(context_){
                    UMUtils.onEvent("share_invite")
                    Share2Dialog.showInviteShareDialog(context_)
                }
            }
        }
    }
}

/*
 * Shows a web page built from the signed-in user's stored activity config. initView parses
 * activityInfoJson with Gson, appends the status-bar height in dp and the user's vipType to
 * activityUrl_HYM, and loads the result through AgentWeb inside ll_content. It then sets its own
 * WebViewClient to drive the loading dialog, turns on JavaScript and DOM storage, and exposes
 * JSHandle to the page. JSHandle also keeps the WebView, which back presses and every resume use
 * to run script in the page. Pause, resume and destroy are passed on to AgentWeb's lifecycle.
 */
package com.drasatro.duck.feature.hym

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.HYMJsonBean
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.pxToDp
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.runMainThread
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.statusBarHeight
import com.google.gson.Gson
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

/**
 * Hosts the points / task-centre web page (activityUrl_HYM). Like the medal page it gets the status
 * bar height and vipType as query parameters and talks to the app through the "duckHandle" bridge,
 * which opens the app's own points record, strategy and medal screens.
 */
class HymWebActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_hym_web
    }

    override fun isSkinable(): Boolean {
        return true
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    var agentWeb: AgentWeb? = null

    val jsHandle: JSHandle by lazy {
        JSHandle(this)
    }

    override fun initView() {
        val user = UserHelper.getInstance().user
        // Gson gives null for an empty string, so a user without activityInfoJson ends the screen
        // here, and the return leaves initView before any web view is created.
        val hymJsonBean: HYMJsonBean = Gson().fromJson<HYMJsonBean>(
            user.activityInfoJson ?: "",
            HYMJsonBean::class.java
        ) ?: run { finish(); return }

        // Like the medal link, activityUrl_HYM already carries a "?" query.
        val url = hymJsonBean.activityUrl_HYM +
            "&statusBarHeight=${pxToDp(statusBarHeight().toFloat()).toInt()}" +
            "&vipType=${user.vipType}"

        TLog.e("logcat", "url:$url")

        // The web view fills ll_content, since -1 is MATCH_PARENT in LinearLayout.LayoutParams.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_content), -1, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(url)

        agentWeb?.webCreator?.webView?.run {
            // Assigning webViewClient puts these callbacks in place of any client set before. Each
            // page start then shows the loading dialog and each finish dismisses it, including
            // navigations inside the page.
            this.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    dismissLoadingDialog()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoadingDialog()
                }
            }
            // Only after this assignment can onBackPressedSupport or the resume refresh reach the
            // page. Until then jsHandle.webView is null and both skip their script.
            jsHandle.webView = this
            overScrollMode = View.OVER_SCROLL_NEVER
            settings.apply {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true
                allowFileAccess = true
                setAllowFileAccessFromFileURLs(false)
                setAllowUniversalAccessFromFileURLs(false)
            }
            // Page script calls these as duckHandle.onOpenMedal() and so on. Only methods marked
            // @JavascriptInterface are visible to it, and they run on a WebView thread, not the
            // main one.
            addJavascriptInterface(jsHandle, "duckHandle")
        }
    }

    /**
     * As on the medal page, back is handed to the page, which closes the screen through the bridge.
     * A page without onSystemBackPressed, such as the error page, closes the screen directly.
     */
    override fun onBackPressedSupport() {
        // The callback gets the script's value as a JSON string. Anything other than the text
        // "true" closes the screen.
        jsHandle.webView?.evaluateJavascript(
            "javascript:typeof onSystemBackPressed === 'function' ? (onSystemBackPressed(), true) : false"
        ) { result -> if (result != "true") finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        // The web view is resumed before super.onResume, and onPause pauses it before
        // super.onPause.
        agentWeb?.webLifeCycle?.onResume()
        // Points may have changed on another screen, so the page refreshes on every resume.
        runDelayed(50L) {
            jsHandle.webView?.evaluateJavascript("javascript:refreshData()", null)
        }
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HymWebActivity::class.java))
        }
    }

    /**
     * Holds the activity so bridge calls can close it or start screens from it. Each method posts
     * its work with runMainThread because the bridge call arrives off the main thread.
     */
    class JSHandle(val context_: HymWebActivity) {

        var webView: WebView? = null

        @JavascriptInterface
        fun onBackPressed() {
            runMainThread { context_.finish() }
        }

        @JavascriptInterface
        fun showToast(text: String) {
            runMainThread { toast { text } }
        }

        @JavascriptInterface
        fun showLoading(text: String) {
            runMainThread { context_.showLoadingDialog(text) }
        }

        @JavascriptInterface
        fun hideLoading() {
            runMainThread { context_.dismissLoadingDialog() }
        }

        @JavascriptInterface
        fun onShowVip() {
            runMainThread { VIPActivity.start(context = context_, 1) }
        }

        @JavascriptInterface
        fun onOpenFeather() {
            runMainThread { HymFeatherActivity.start(context_) }
        }

        @JavascriptInterface
        fun onOpenMedal() {
            runMainThread { HymMedalWebActivity.start(context_) }
        }

        @JavascriptInterface
        fun onOpenStrategy(title: String, url: String) {
            runMainThread { HymStrategyWebActivity.start(context_, title, url) }
        }
    }
}

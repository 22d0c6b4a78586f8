/*
 * Shows the medal activity page in an AgentWeb container and links it to native screens. initView
 * reads the user's stored activity JSON, appends the status bar height and VIP type to the medal
 * URL and loads it. It then swaps in a WebViewClient that shows and hides the loading dialog,
 * tunes the settings and exposes JSHandle to page scripts as duckHandle. Page scripts call
 * JSHandle on a WebView background thread, so each bridge method posts its work to the main
 * thread. Lifecycle callbacks go to AgentWeb, and onResume also asks the page to refresh its data.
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
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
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

class HymMedalWebActivity : BaseActivity2() {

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
        val hymJsonBean = Gson().fromJson<HYMJsonBean>(
            user.activityInfoJson ?: "",
            HYMJsonBean::class.java
        )
        // When parsing yields null, the screen closes before any WebView is built, so
        // jsHandle.webView stays null.
        if (hymJsonBean == null) {
            finish()
            return
        }

        // Parameters are joined with "&", so activityUrl_Medal must already carry a query string.
        // The converted height is truncated, so a pxToDp result of 24.6 is sent as
        // statusBarHeight=24.
        var url = hymJsonBean.activityUrl_Medal +
            "&statusBarHeight=${pxToDp(statusBarHeight().toFloat()).toInt()}" +
            "&vipType=${user.vipType}"

        TLog.e("logcat", "url:$url")


        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_content), -1, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许打开其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
            .go(url)

        agentWeb?.webCreator?.webView?.run {

            // Assigning a client here replaces the one the WebView had, so page start and finish
            // now only drive the loading dialog. Every navigation shows the dialog first and
            // dismisses it when the page finishes.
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



            // The back key, onResume and onToUnlockMedal reach the page only through this
            // reference. While it is null, onResume and onToUnlockMedal do nothing and the back key
            // closes the screen.
            jsHandle.webView = this
            overScrollMode = View.OVER_SCROLL_NEVER
            settings.apply {
                javaScriptEnabled = true
                // Each load skips the HTTP cache, so refreshed pages always fetch fresh content.
                cacheMode = WebSettings.LOAD_NO_CACHE
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadsImagesAutomatically = true
                setNeedInitialFocus(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true
                setBuiltInZoomControls(true) //设置内置的缩放控件。若为false，则该WebView不可缩放
                setSupportZoom(true) //设置支持缩放
                allowFileAccess = true
                // Pages loaded from file URLs may not read other files or cross-origin content.
                setAllowFileAccessFromFileURLs(false)
                setAllowUniversalAccessFromFileURLs(false)
            }

            // Returning false leaves long presses to the WebView's default handling.
            setOnLongClickListener {
                return@setOnLongClickListener false
            }

            // Page scripts reach the methods of jsHandle marked @JavascriptInterface as
            // window.duckHandle.
            addJavascriptInterface(jsHandle, "duckHandle")

        }

    }

    /**
     * The back key asks the page, and the screen then closes when the page calls the bridge's
     * onBackPressed. If there is no page or it has no onSystemBackPressed, the screen closes directly.
     */
    override fun onBackPressedSupport() {
        val webView = jsHandle.webView
        if (webView == null) {
            finish()
            return
        }
        // The callback receives the expression's result as JSON text, so a boolean arrives as the
        // string "true" or "false". Any value other than "true" closes the screen.
        webView.evaluateJavascript(
            "javascript:typeof onSystemBackPressed === 'function' ? (onSystemBackPressed(), true) : false"
        ) { result ->
            if (result != "true") finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        TLog.e("logcat", "onResume")
        // The refresh runs 50 ms later, after super.onResume has returned. It calls refreshData
        // without checking that the function exists, so a page without it only raises an error
        // inside the page.
        runDelayed(50L) {
            jsHandle.webView?.evaluateJavascript(
                "javascript:refreshData()",
                null
            )
        }
        super.onResume()
    }


    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    companion object {

        /**
         * No extras are passed, because initView takes all its data from the current user.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, HymMedalWebActivity::class.java)
            context.startActivity(intent)
        }

    }

    /**
     * Holds the activity so that bridge calls can finish it, open other screens and drive its
     * loading dialog. Each method is entered from page script off the main thread and does its UI
     * work through runMainThread.
     */
    class JSHandle(
        val context_: HymMedalWebActivity,
    ) {

        /**
         * Set by initView once the WebView exists.
         */
        var webView: WebView? = null

        @JavascriptInterface
        fun onBackPressed() {
            runMainThread {
                context_.finish()
            }
        }

        @JavascriptInterface
        fun showToast(text: String) {
            runMainThread {
                toast { text }
            }
        }

        @JavascriptInterface
        fun onOpenEnterpriseWechat() {
            runMainThread {
                AppDialog.showFeedbackDialog(context = context_)
                HymMedalHelper.push(context = context_)
            }
        }

        @JavascriptInterface
        fun onShowVip() {
            runMainThread {
                VIPActivity.start(context = context_, 1)
            }
        }

        @JavascriptInterface
        fun onToUnlockMedal() {
            runMainThread {
                webView?.evaluateJavascript(
                    "javascript:refreshData()",
                    null
                )
            }
        }

        @JavascriptInterface
        fun showLoading(text: String) {
            runMainThread {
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
        fun onShareMedal(json: String) {
            runMainThread {
                TLog.e("BaseActivity2", "json:$json")
                HymMedalShareActivity.start(
                    context = context_, json = json,
                    type = 1
                )
            }
        }

        @JavascriptInterface
        fun onShareMedalDetail(json: String) {
            runMainThread {
                TLog.e("BaseActivity2", "json:$json")
                HymMedalShareActivity.start(
                    context = context_, json = json,
                    type = 2
                )
            }
        }

    }

}

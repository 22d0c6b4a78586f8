/*
 * Shows an annual report from two local web pages, each in its own AgentWeb WebView: a share page
 * in fl_content and a main page in ll_content, which is the root page unless is_share is set. Each
 * WebView gets its own JSHandle under the JavaScript name duckHandle, so a page call such as
 * onSelectBook lands on the handle bound to that page. Data reaches the pages through
 * initData(...) calls, made after page load from the json extra or after a book analysis in
 * onSelectBook. onSelectBook sends the full result to the calling page and only the report to the
 * share page. The activity forwards resume, pause and destroy to both WebViews and asks both pages
 * to refreshData on every resume.
 */
package com.drasatro.duck.feature.annual

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.HYMJsonBean
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Share2Dialog
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.pxToDp
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.runMainThread
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.net.URLEncoder

/**
 * Needs a layout with scroll_view, fl_content and ll_content, which initView looks up by id.
 */
class AnnualWebActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context, isShare: Boolean = false, json: String? = null, toReport: Boolean = false) {
            val intent = Intent(context, AnnualWebActivity::class.java)
            intent.putExtra("is_share", isShare)
            intent.putExtra("json", json)
            intent.putExtra("to_report", toReport)
            context.startActivity(intent)
        }
    }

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

    fun String.encode(): String = URLEncoder.encode(this, "UTF-8")
    var agentWeb: AgentWeb? = null
    var agentWeb2: AgentWeb? = null
    /**
     * These are two separate handles: jsHandle serves the main page and jsHandle2 the share page,
     * and each gets its WebView in initView.
     */
    val jsHandle: JSHandle by lazy { JSHandle(this) }
    val jsHandle2: JSHandle by lazy { JSHandle(this) }
    /**
     * Being lazy, the intent is read only on first use, after the activity already has its intent.
     */
    val isShareWeb: Boolean by lazy { intent.getBooleanExtra("is_share", false) }
    val toReport: Boolean by lazy { intent.getBooleanExtra("to_report", false) }
    override fun initView() {
        // In report mode scroll_view gets the same invisible(false) call that onSelectBook makes
        // after a successful analysis, so no new analysis is needed first.
        if (toReport){
            val scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
            scrollView.invisible(false)
        }
        // This is the share page URL, which the main page also uses when is_share is set.
        val url2 = "file:///android_asset/dist/index.html#/amh_annual_share?"
        // The share page sits in fl_content with wrap-content height; opening other pages is
        // disallowed and unknown URL schemes are intercepted.
        agentWeb2 = AgentWeb.with(this)
            .setAgentWebParent(findViewById(R.id.fl_content), ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            .useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(url2)

        agentWeb2?.webCreator?.webView?.run {
            // Replaces the client AgentWeb installed; it shows the loading dialog when each page
            // starts and hides it when the page finishes.
            this.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoadingDialog()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // The data push waits for runDelayed(1000), but the dialog is dismissed at
                    // once. In share mode it sends jsHandle's current annual report; when there is
                    // no annual or report, Gson writes the text null, so initData(null) runs. In
                    // report mode it parses the json extra as an Annual and sends only its report.
                    runDelayed(1000) {
                        if (isShareWeb) {
                            val json = Gson().toJson(jsHandle.annual?.report)
                            TLog.logcat("jsonjson:" + json)
                            this@run?.evaluateJavascript("javascript:initData(" + json + ");", null)
                        }else if (toReport) {
                            val json = intent.getStringExtra("json")
                            val annual: Annual = Gson().fromJson<Annual>(json, Annual::class.java)
                            this@run?.evaluateJavascript("javascript:initData(" + Gson().toJson(annual.report) + ");", null)
                        }
                    }

                    dismissLoadingDialog()
                }
            }
            // Lets JSHandle code, such as onShareAnnual and onSelectBook, reach this WebView
            // through jsHandle2.
            jsHandle2.webView = this
            overScrollMode = View.OVER_SCROLL_NEVER
            with(this.settings) {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadsImagesAutomatically = true
                setNeedInitialFocus(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true

                builtInZoomControls = true
                setSupportZoom(true)

                allowFileAccess = true
                allowFileAccessFromFileURLs = true
                allowUniversalAccessFromFileURLs = true
            }

            // On key-down of the back key, the page history steps back when possible, otherwise
            // the activity closes; other keys are not consumed.
            setOnKeyListener { _, keyCode, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                        goBack()
                        return@setOnKeyListener true
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        return@setOnKeyListener true
                    }
                }
                false
            }

            // Returning false leaves the long click unconsumed, so the WebView's own long-press
            // handling still runs.
            setOnLongClickListener { return@setOnLongClickListener false }

            // The main page registers jsHandle under the same name, so each page reaches only its
            // own handle.
            this.addJavascriptInterface(jsHandle2, "duckHandle")
        }

        val userInfo = UserHelper.getInstance().user
        val manager = StaticDataManager.getInstance()


        // The main page is the root page normally and the share page when is_share is set.
        val action = if (!isShareWeb) "file:///android_asset/dist/index.html#/amh_annual_root?" else url2
        val gson = Gson()
        var activityInfoJson = gson.fromJson(userInfo.activityInfoJson ?: "", HYMJsonBean::class.java)
        // Appends the status bar height in dp, truncated by toInt, and toReport=true in report
        // mode. For example, a non-share start with a 24.6 dp bar and toReport gives
        // ...amh_annual_root?statusBarHeight=24&toReport=true.
        val url = action + "statusBarHeight=" + pxToDp(statusBarHeight().toFloat()).toInt() + if (toReport) "&toReport=true" else ""
        TLog.e("logcat", "url:" + url)
        // Unlike the share page, the main page fills ll_content in both directions.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById(R.id.ll_content), ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(url)

        agentWeb?.webCreator?.webView?.run {
            this.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    showLoadingDialog()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Only share and report modes push data here, after the same runDelayed(1000)
                    // wait.
                    if (isShareWeb || toReport) {
                        runDelayed(1000) {
                            val json = intent.getStringExtra("json")
                            // Parses the json extra as a generic JsonElement and writes it back
                            // out, so the page gets compact JSON text; runCatching catches any
                            // parse error, and then nothing is pushed.
                            val data = runCatching { Gson().toJson(Gson().fromJson(json, JsonElement::class.java)) }.getOrNull()
                            if (data != null) {
                                this@run?.evaluateJavascript("javascript:initData(" + data + ");", null)
                            }
                        }
                    }
                    dismissLoadingDialog()
                }
            }
            // This is the main page's WebView, which onSelectBook uses to return the full analysis
            // and onResume uses for refreshData.
            jsHandle.webView = this
            overScrollMode = View.OVER_SCROLL_NEVER
            with(this.settings) {
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadsImagesAutomatically = true
                setNeedInitialFocus(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true

                builtInZoomControls = true
                setSupportZoom(true)

                allowFileAccess = true
                allowFileAccessFromFileURLs = true
                allowUniversalAccessFromFileURLs = true
            }

            setOnKeyListener { _, keyCode, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                        goBack()
                        return@setOnKeyListener true
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        return@setOnKeyListener true
                    }
                }
                false
            }

            setOnLongClickListener { return@setOnLongClickListener false }

            this.addJavascriptInterface(jsHandle, "duckHandle")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both WebViews are torn down through AgentWeb's lifecycle after the activity's own
        // destroy.
        this.agentWeb?.webLifeCycle?.onDestroy()
        this.agentWeb2?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        // Resumes both WebViews before asking each page to reload with refreshData; a handle whose
        // webView is still null is skipped by the safe call.
        this.agentWeb?.webLifeCycle?.onResume()
        this.agentWeb2?.webLifeCycle?.onResume()
        jsHandle.webView?.evaluateJavascript("javascript:refreshData()", null)
        jsHandle2.webView?.evaluateJavascript("javascript:refreshData()", null)
        super.onResume()

    }

    override fun onPause() {
        // Pauses both WebViews before the activity's own pause.
        this.agentWeb?.webLifeCycle?.onPause()
        this.agentWeb2?.webLifeCycle?.onPause()
        super.onPause()
    }

    class JSHandle(val context_: AnnualWebActivity) {
        var webView: WebView? = null
        var annual: Annual? = null

        @JavascriptInterface
        fun onSelectBook() {
            runMainThread {
                TLog.e("logcat", "TAG_LOGCAT")
                // After a book is picked, the loading dialog shows while AnnualHelper2 analyses
                // it, and it is dismissed whatever the result.
                Book2Dialog.showBookListDialog(context_, null, null, isFreeze = false) { book ->
                    context_.showLoadingDialog("分析中")
                    AnnualHelper2.startAnalysis(context_, book) { annual ->
                        context_.dismissLoadingDialog()
                        // A null result ends here with nothing pushed and annual unchanged.
                        if (annual != null) {
                            this.annual = annual

                            val json = Gson().toJson(annual)
                            TLog.logcat("annual-json:" + json)

                            val scrollView = context_.findViewById<NestedScrollView>(R.id.scroll_view)
                            scrollView.invisible(false)
                            val json2 = Gson().toJson(annual.report)
                            TLog.logcat("annual-reportjson:" + json2)

                            // The share page gets only the report part and the calling page gets
                            // the whole Annual, both through initData.
                            context_.jsHandle2?.webView?.evaluateJavascript("javascript:initData(" + json2 + ");", null)
                            this.webView?.evaluateJavascript("javascript:initData(" + json + ");", null)
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun onBackPressed() {
            runMainThread {
                context_.finish()
            }
        }

        @JavascriptInterface
        fun onAnnualRestart() {
            runMainThread {
                UMUtils.onEvent("activityreport_review")
                // After logging the event, resets the stored duck_annual value to an empty string.
                MMKVUtil.put("duck_annual", "")
            }
        }

        @JavascriptInterface
        fun onAnnualPageSelect(name: String) {
            runMainThread {
                // Sends the page name the script passes along with the activityreport_return
                // event.
                UMUtils.onEvent("activityreport_return", name)
            }
        }

        @JavascriptInterface
        fun onShareAnnual() {
            runMainThread {
                UMUtils.onEvent("activityreport_share")
                // Once image permission is granted, shares the share page's WebView rather than
                // the caller's; initView must already have set jsHandle2.webView.
                PermissionManager.checkImagePermission(context_) {
                    Share2Dialog.showShareDialog(context_, context_.jsHandle2.webView!!)
                }
            }
        }

        @JavascriptInterface
        fun onReportPage() {
            runMainThread {
                // Stores the book's localId and the report's duckIndex joined by #; for example,
                // 12 and 3 give 12#3, and a missing annual gives null#null.
                MMKVUtil.put("duck_annual", "${annual?.book?.localId}#${annual?.report?.duckIndex}")
            }
        }
    }

}

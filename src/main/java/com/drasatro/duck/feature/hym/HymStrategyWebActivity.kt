/*
 * Shows a web page under a native title bar, taking both the title and the URL from the intent
 * extras that start sets. initView sets the title, loads the URL through AgentWeb, then tunes the
 * WebView settings. It also installs a key listener so that the back key walks back through web
 * history before it closes the screen. Pause, resume and destroy are passed on to AgentWeb's web
 * lifecycle.
 */
package com.drasatro.duck.feature.hym

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

class HymStrategyWebActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_hym_web_strategy
    }

    override fun isSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    /**
     * Both values are read once, on first use in initView, and are null if the extra is missing.
     */
    val pageTitle: String? by lazy {
        intent.getStringExtra("title")
    }

    val url: String? by lazy {
        intent.getStringExtra("url")
    }

    var agentWeb: AgentWeb? = null

    override fun initView() {

        findViewById<TextView>(R.id.tv_title).text = pageTitle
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

            overScrollMode = View.OVER_SCROLL_NEVER
            settings.apply {
                javaScriptEnabled = true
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
                setAllowFileAccessFromFileURLs(false)
                setAllowUniversalAccessFromFileURLs(false)
                // Zooming stays on through builtInZoomControls, but the on-screen zoom buttons are
                // hidden.
                displayZoomControls = false
            }

            // Only key events sent to the WebView reach this listener. Only ACTION_DOWN of the
            // back key is consumed, and the matching ACTION_UP falls through as false. For
            // example, with one earlier page in history, the first back press returns to it and
            // the second closes the screen.
            setOnKeyListener{ _, keyCode, event ->
                val action: Int = event.action
                if (action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                        goBack()
                        return@setOnKeyListener true
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish()
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }

        }

    }

    /**
     * Unlike onResume and onPause, AgentWeb is told after the superclass call.
     */
    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }


    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    companion object {

        /**
         * Both extras are always set here, so the lazy title and url are non-null when the screen
         * is opened this way.
         */
        @JvmStatic
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, HymStrategyWebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

    }

}

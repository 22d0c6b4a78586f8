/*
 * Shows one remote page inside an AgentWeb-managed WebView that fills the ll_content container,
 * with the back key stepping through web history before closing the screen. initView builds the
 * AgentWeb chain, which starts loading the page, and then tunes the WebView it created. The
 * lifecycle overrides pass resume, pause and destroy on to that same instance. Callers open the
 * screen through start.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

class ActiveActivity : BaseActivity2() {

    /**
     * Stays null until initView runs, so every later use goes through safe calls and does nothing
     * if initView has not run yet.
     */
    var agentWeb:AgentWeb?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_active
    }

    override fun initView() {
        // The builder chain ends with go(), so the page has already been requested when the
        // WebView settings below are applied.
        agentWeb=AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.ll_content), -1, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go("http://app.example/duck_activity_al.jpg")

        val webView= agentWeb?.webCreator?.webView
        webView?.overScrollMode=View.OVER_SCROLL_NEVER
        // Turns on JavaScript and DOM storage and turns off caching, so each visit fetches the
        // page again. File-scheme access is blocked, and pinch zoom is allowed while the on-screen
        // zoom buttons stay hidden.
        webView?.settings?.run {
            javaScriptEnabled=true
            cacheMode=WebSettings.LOAD_NO_CACHE
            useWideViewPort=true
            layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadsImagesAutomatically = true
            setNeedInitialFocus(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            builtInZoomControls = true
            setSupportZoom(true)
            allowFileAccess=false
            allowFileAccessFromFileURLs=false
            allowUniversalAccessFromFileURLs = false
            displayZoomControls = false
        }
        // Acts only on key-down of back: it goes back a page while history exists and closes the
        // screen otherwise. Both cases return true to consume the event; key-up and other keys
        // return false, so the WebView handles them.
        webView?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack() // goBack()表示返回WebView的上一页面
                    return@setOnKeyListener true
                }else if(keyCode== KeyEvent.KEYCODE_BACK){
                    finish()
                    return@setOnKeyListener true
                }
            }
            false
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Here super runs first, while onResume and onPause call AgentWeb before super.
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
    companion object{
        /**
         * JvmStatic lets Java callers write ActiveActivity.start(context).
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context,ActiveActivity::class.java))
        }
    }
}

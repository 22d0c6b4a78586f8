/*
 * Shows a web page with a title in an AgentWeb view inside this activity. start() puts the title
 * and URL into intent extras, which the lazy properties read back when initView sets the header
 * and loads the page. After AgentWeb is built, the WebView's settings are changed, and a key
 * listener sends Back to page history before it closes the screen. The lifecycle overrides pass
 * pause, resume and destroy on to AgentWeb's web lifecycle.
 */
package com.drasatro.duck.feature.common

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

class WebActivity2 : BaseActivity2() {

    var agentWeb: AgentWeb? = null

    /**
     * Read from the intent on first access; if the extra is absent it is null and the title view
     * shows nothing.
     */
    val pageTitle by lazy {
        intent.getStringExtra("title")
    }

    /**
     * Read on first access in initView, where it is handed to go().
     */
    val url by lazy {
        intent.getStringExtra("url")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity2::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = pageTitle
        // Builds the web view inside ll_content, shows agentweb_error_page when the main frame
        // fails, stops links from opening other apps and intercepts unknown URL schemes; go(url)
        // asks for the load before the settings below are applied.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<LinearLayout>(R.id.ll_content),
                -1, LinearLayout.LayoutParams(-1, -1)
            )
            .useDefaultIndicator(-1, 3)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(url)

        // If any step of this chain is null, no settings or key handling are applied.
        agentWeb?.webCreator?.webView?.let { view ->
            view.overScrollMode = WebView.OVER_SCROLL_NEVER
            view.settings.apply {
                javaScriptEnabled = true
                // Pages are always loaded from the network, not from the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadsImagesAutomatically = true;  //设置自动加载图片
                setNeedInitialFocus(true);
                useWideViewPort = true;
                loadWithOverviewMode = true;
                domStorageEnabled = true //设置DOM storage API是否可用
                builtInZoomControls = true
                setSupportZoom(true);
                allowFileAccess = true;
                allowFileAccessFromFileURLs = false;
                allowUniversalAccessFromFileURLs = false;
                // Pinch zoom works through built-in controls, but the on-screen zoom buttons stay
                // hidden.
                displayZoomControls = false;
            }
            // Only ACTION_DOWN is handled, so one press acts once; returning true consumes the
            // event, and every other key or action returns false.
            view.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        // For example, after two links a Back press steps back, a second press
                        // steps back again, and a third press finishes the activity.
                        KeyEvent.KEYCODE_BACK -> if (view.canGoBack()) {
                            view.goBack()
                            return@setOnKeyListener true
                        } else {
                            finish()
                            return@setOnKeyListener true
                        }
                    }
                }
                return@setOnKeyListener false
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun isSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }

    override fun onResume() {
        // AgentWeb resumes before super.onResume, and onPause below pauses it before
        // super.onPause.
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }
}

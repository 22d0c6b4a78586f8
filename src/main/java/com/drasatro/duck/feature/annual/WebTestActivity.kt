/*
 * Shows a screen whose web view is built in code and added to the layout's container, then loads a
 * fixed page with JavaScript enabled. The static start method launches the screen from a given
 * Context.
 */
package com.drasatro.duck.feature.annual

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2

class WebTestActivity : BaseActivity2()  {
    companion object{
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context,WebTestActivity::class.java))
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_web_test
    }

    override fun initData() {
        var  webView = WebView(this)
        // The web view fills the container's width, and its height follows the loaded content.
        webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<FrameLayout>(R.id.fl_container).addView(webView)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.javaScriptEnabled = true
        // These settings let the page run scripts and reach content and file URLs.
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true

        webView.webChromeClient = WebChromeClient()
        webView.loadUrl("http://192.168.3.4:8080/amh_annual_share")
    }
}

/*
 * Shows an update screen: the message given to start is read from the intent and displayed, and
 * the upgrade button opens the app market through MarketUtils.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.MarketUtils

class ForcedUpdatingActivity : BaseActivity2() {

    lateinit var message: String
    lateinit var tv: TextView

    companion object {
        @JvmStatic
        fun start(context: Context, message: String) {
            val intent = Intent(context, ForcedUpdatingActivity::class.java)
            intent.putExtra("message", message)
            context.startActivity(intent)
        }
    }

    override fun onCreateBefore() {
        // The message extra is required; start always sets it, and !! throws if the activity is
        // launched without it.
        message = intent.getStringExtra("message")!!
    }

    override fun initView() {
        tv = findViewById(R.id.tv_content)
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_upgrade).setOnClickListener { MarketUtils.openMarket() }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_forced_updating
    }

    override fun loadData() {
        tv.text = message
    }

    /**
     * Left empty, so no back handling runs here.
     */
    override fun onBackPressedSupport() {
    }
}

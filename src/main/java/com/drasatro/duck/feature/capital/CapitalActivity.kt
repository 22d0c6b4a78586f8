/*
 * Hosts the capital screen by loading CapitalFragment as the root of the layout's fragment
 * container. The static start method launches it from any Context.
 */
package com.drasatro.duck.feature.capital

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2

import me.yokeyword.fragmentation.ISupportFragment

/**
 * * des：资产Activity
 */
class CapitalActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring saved state, where the fragment manager already brings back the
        // earlier fragment, so a second root is not stacked.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fragment_container, CapitalFragment.newInstance(true) as ISupportFragment)
        }

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CapitalActivity::class.java))
        }
    }
}

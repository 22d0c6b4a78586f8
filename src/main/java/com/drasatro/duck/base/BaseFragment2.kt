/*
 * Gives each fragment a main-thread coroutine scope, which onDestroy cancels before the superclass
 * teardown, so coroutines launched here stop with the fragment.
 */
package com.drasatro.duck.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment2 : SupportFragment(), CoroutineScope by MainScope() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    protected fun withActivity(block: (BaseActivity2) -> Unit) {
        // Throws ClassCastException if the host activity is not a BaseActivity2.
        block(_mActivity as BaseActivity2)
    }
}

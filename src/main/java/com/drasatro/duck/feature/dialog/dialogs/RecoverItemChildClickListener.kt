package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.RecoverRVAdapter
import com.drasatro.duck.manager.StaticDataManager

/**
 * Forwards each child click to recoverItemChildClick unchanged, together with the captured
 * adapter, activity, manager, views and listener.
 */
internal class RecoverItemChildClickListener(
    private val recoverAdapter: RecoverRVAdapter,
    private val activity: BaseActivity2,
    private val manager: StaticDataManager,
    private val rootView: View,
    private val textView1: TextView,
    private val textView2: TextView,
    private val textView3: TextView,
    private val listener: (Boolean) -> Unit
) : OnItemChildClickListener {
    /**
     * The arguments are the clicked adapter, the child view and the item position.
     */
    override fun onItemChildClick(p0: BaseQuickAdapter<*, *>, p1: View, p2: Int) {
        recoverItemChildClick(recoverAdapter, activity, manager, rootView,  textView1,  textView2,  textView3, listener, p0, p1, p2)
    }
}

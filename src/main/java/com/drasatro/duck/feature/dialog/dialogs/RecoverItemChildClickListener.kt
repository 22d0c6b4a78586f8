/*
 * Adapts the adapter's item-child click callback to the recoverItemChildClick function: the
 * constructor captures the recover adapter, activity, data manager, empty view, hint and
 * bulk-action labels and the listener, and each click forwards them along with the clicked
 * adapter, view and position.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.RecoverRVAdapter
import com.drasatro.duck.manager.StaticDataManager

internal class RecoverItemChildClickListener(
    private val recoverAdapter: RecoverRVAdapter,
    private val activity: BaseActivity2,
    private val manager: StaticDataManager,
    private val emptyView: View,
    private val tvHint: TextView,
    private val tvAllDelete: TextView,
    private val tvAllRecover: TextView,
    private val listener: (Boolean) -> Unit
) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        recoverItemChildClick(recoverAdapter, activity, manager, emptyView,  tvHint,  tvAllDelete,  tvAllRecover, listener, adapter, view, position)
    }
}

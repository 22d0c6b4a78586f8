/*
 * Shows the invited users sorted by inviteDate ascending, under two headers: an empty-state view
 * and a spacer. setData replaces the adapter data with the sorted copy, then passes whether the
 * copy has entries to gone on the empty-state view.
 */
package com.drasatro.duck.feature.user.invite

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.util.gone

class Invite3View(val context_: BaseActivity2) : FrameLayout(context_) {

    val adapter: InviteUserRVAdapter by lazy {
        InviteUserRVAdapter()
    }
    val emptyView: View


    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_invite_3, this, true)
        emptyView = LayoutInflater.from(context_).inflate(R.layout.item_invite_empty, null)
        // Added first, so the empty-state view sits above the spacer.
        adapter.addHeaderView(emptyView)
        adapter.addHeaderView(LayoutInflater.from(context_).inflate(R.layout.item_header_space, null))

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    fun setData(data: List<InviteInfo.InviteListBean>) {
        val newData = data.sortedBy { it.inviteDate }.toMutableList()
        adapter.setNewInstance(newData)
        emptyView.gone(newData.size > 0)
    }
}

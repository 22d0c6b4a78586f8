/*
 * Shows invite rewards in a RecyclerView under two header views, an empty-state view and a spacer,
 * and lets the user act on an unclaimed reward by tapping its button. Tapping starts a coroutine
 * on the host activity with a loading dialog. Ordinary rewards call the claim endpoint, then post
 * a refresh event and reload user info. Type 4 entries instead request a payment order and pass it
 * to Alipay. setData swaps in a new list.
 */
package com.drasatro.duck.feature.user.invite

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.event.Event
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.module.pay.Alipay
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.gone
import kotlinx.coroutines.launch

class Invite4View(val context_: InviteActivity2) : FrameLayout(context_) {

    /**
     * Lazy, but init uses it at once, so it is built during construction.
     */
    val adapter: InviteAwardRVAdapter by lazy { InviteAwardRVAdapter() }
    val emptyView: View

    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_invite_3, this, true)

        emptyView = LayoutInflater.from(context_).inflate(R.layout.item_invite_empty, null)
        adapter.addHeaderView(emptyView)
        adapter.addHeaderView(LayoutInflater.from(context_).inflate(R.layout.item_header_space, null))

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.addChildClickViewIds(R.id.tv_get)
        adapter.setOnItemChildClickListener { _, _, position ->
            val bean = adapter.getItem(position) as InviteInfo.ExpansionListBean
            // Taps on entries whose status is not 0 do nothing.
            if (bean.status == 0) {
                context_.launch {
                    if (bean.type != 4) {
                        context_.showLoadingDialog("领取中")
                        val result = HttpSysSetting.inviteReward(bean.id)
                        if (result != null) {
                            UMUtils.onEvent("share_receive")
                            post(Event(Event.TYPE_REFRESH_INVITE))
                            HttpUser.userInfo()
                        }
                        // The dialog is dismissed whether or not the claim returned a result.
                        context_.dismissLoadingDialog()
                    }else{
                        context_.showLoadingDialog("支付中")
                        val order = HttpSysSetting.toAlipayParmInvite(bean.count,14,bean.id)
                        if(order != null){
                            Alipay(context_,order).payV2(14,"",false,true,id)
                        }
                        context_.dismissLoadingDialog()
                    }
                }
            }
        }
    }


    fun setData(list: MutableList<MultiItemEntity>) {
        adapter.setNewInstance(list)
        // The empty-state header's visibility follows whether the new list has items.
        emptyView.gone(list.isNotEmpty())
    }
}

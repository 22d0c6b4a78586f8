/*
 * Shows the invite reward stages as a list. setData rates each stage against the number of invites
 * and puts a divider between stages. It then adds a closing divider and a placeholder stage. The
 * list is built inside withDefault, within a coroutine launched on the host activity, and reaches
 * the adapter only after that block returns.
 */
package com.drasatro.duck.feature.user.invite

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.data.model.InviteStageDivider
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.launch

class Invite1View(val context_: BaseActivity2) : LinearLayout(context_) {

    val adapter: InviteStageRVAdapter by lazy {
        InviteStageRVAdapter()
    }


    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_invite_1, this, true)
        orientation = VERTICAL


        adapter.addHeaderView(LayoutInflater.from(context_).inflate(R.layout.item_invite_stage_header, null))

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    /**
     * The list gets active == 2 and the footer gets active == 1, so any value other than 1 or 2
     * passes false to both.
     */
    fun showActive(active: Int) {
        findViewById<RecyclerView>(R.id.recycler_view).gone(active == 2)
        findViewById<ConstraintLayout>(R.id.cl_footer).gone(active == 1)
    }

    fun setData(info: InviteInfo) {
        context_.launch {
            val data = withDefault {
                val list = mutableListOf<MultiItemEntity>()
                var lastStage = 0
                var set = false
                // sortedBy copies only references, so the writes below change the beans held by
                // info.
                val sortedList = info.inviteStageList.sortedBy { it.stage }
                val inviteCount = info.inviteList.size
                sortedList.forEachIndexed { index, bean ->
                    lastStage = bean.stage
                    // Status 0 means the invites have passed this stage, 1 that they match it
                    // exactly, and 2 that they fall short. With 7 invites and stages at 5, 10 and
                    // 20, the statuses are 0, 2 and 2, and only the stage at 10 is animated.
                    if (inviteCount > bean.stagePeople) {
                        bean.status = 0
                    } else if (inviteCount == bean.stagePeople) {
                        bean.status = 1
                    } else {
                        // only the first stage not yet reached gets the animation
                        if (!set) {
                            bean.isAnim = true
                            set = true
                        }
                        bean.status = 2
                    }
                    list.add(bean)
                    if (index < info.inviteStageList.size - 1) {
                        val next = sortedList[index + 1]

                        bean.peopleOffset = next.stagePeople - bean.stagePeople
                        val divider = InviteStageDivider()
                        divider.status =
                            if (bean.status == 1)
                                2 else
                                bean.status
                        //中途转换状态
                        if (bean.status == 0 && next.stagePeople > inviteCount) {
                            divider.status = 1
                            divider.peopleOffset = next.stagePeople - inviteCount
                        } else {
                            divider.peopleOffset = bean.peopleOffset
                        }

                        list.add(divider)
                    }
                }
                //尾巴
                InviteStageDivider().run {
                    status = 2
                    peopleOffset = 1
                    list.add(this)
                }
                // Numbered after the last real stage. With an empty stage list, only the tail
                // divider and this stage 1 are shown.
                InviteInfo.InviteStageListBean().run {
                    peopleOffset = 1
                    type = 0
                    stage = lastStage + 1
                    stageTip = "更多奖励 敬请期待"
                    status = 2
                    list.add(this)
                }
                list
            }
            adapter.setNewInstance(data)
        }

    }
}

/*
 * Shows a budget report preview opened at a given page index, and lets the user hide or show
 * amounts and share or save an image of its list. start puts the index and the dialog flag into
 * the Intent, and loadData passes the index to budget_share_view. Each share button sends its own
 * view id to share. share works inside the image-permission callback: it logs an analytics event,
 * tints the view's background, and after a short delay hands the list to ShareHelper and restores
 * the background.
 */
package com.drasatro.duck.feature.budget2.report

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.R
import com.drasatro.duck.share.ShareHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.runDelayed
import kotlinx.android.synthetic.main.activity_share_budget_report.*

/**
 * 预算预览分享页
 *
 */
class BudgetShareActivity : BaseActivity2() {

    // The extra keys "index" and "from_dialog" must match the ones read in loadData and
    // fromDialog.
    companion object {
        @JvmStatic
        fun start(context: Context, index: Int, fromDialog: Boolean = false) {
            val intent = Intent(context, BudgetShareActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("from_dialog", fromDialog)
            context.startActivity(intent)
        }
    }

    // Read once on first use; false when the extra is absent.
    val fromDialog by lazy { intent.getBooleanExtra("from_dialog", false) } // 是否来自弹窗

    override fun getLayoutId(): Int = R.layout.activity_share_budget_report

    override fun initView() {
    }

    override fun loadData() {
        // Falls back to page 0 when no index extra was passed.
        val index = intent.getIntExtra("index", 0) // 当前显示的页面序号
        budget_share_view.process(index = index)
    }

    override fun initListener() {
        // Each button passes its own id, which share uses to pick both the event label and the
        // channel.
        iv_wechat.setOnClickListener { share(it.id) }
        iv_qq.setOnClickListener { share(it.id) }
        iv_moments.setOnClickListener { share(it.id) }
        iv_qzone.setOnClickListener { share(it.id) }
        iv_weibo.setOnClickListener {
            share(it.id)
        }
        iv_save.setOnClickListener { share(it.id) }
        tv_cancel.setOnClickListener { finish() }

        // The icon and the text both toggle the same state.
        iv_eye.setOnClickListener { switchEye() }
        tv_hint_amount.setOnClickListener { switchEye() }
    }

    // The selected state of iv_eye drives everything: selected means amounts are hidden, and the
    // label then offers the opposite action.
    fun switchEye() {
        iv_eye.isSelected = !iv_eye.isSelected
        budget_share_view.setHideAmount(iv_eye.isSelected)
        if (iv_eye.isSelected) {
            iv_eye.setImageResource(R.mipmap.ic_eye_close_2)
            tv_hint_amount.text = "显示金额"
        } else {
            iv_eye.setImageResource(R.mipmap.ic_eye_open_2)
            tv_hint_amount.text = "隐藏金额"
        }
    }

    fun share(id: Int) {
        PermissionManager.checkImagePermission(this@BudgetShareActivity) {
            // The inner RecyclerView is what ShareHelper receives, rather than the whole share
            // view.
            val recyclerView =
                budget_share_view.findViewById<RecyclerView>(R.id.recycler_view)
            budget_share_view.setBgColor(color(R.color.brown_E5C8A9))
            // Dialog-origin shares log one event with no channel; otherwise the channel label is
            // attached, e.g. tapping iv_qq logs "budget_share_success" with "QQ".
            if (fromDialog) {
                UMUtils.onEvent("budget_sharepop_share_success")
            } else {
                val way: String = when (id) {
                    R.id.iv_wechat -> "微信"
                    R.id.iv_qq -> "QQ"
                    R.id.iv_moments -> "朋友圈"
                    R.id.iv_qzone -> "QQ空间"
                    R.id.iv_weibo -> {
                        "微博"
                    }
                    R.id.iv_save -> "保存相册"
                    else -> ""
                }
                UMUtils.onEvent("budget_share_success", way)
            }
            // 稍作延迟，让背景色生效后再截图分享，之后恢复背景色
            runDelayed(10) {
                // An id that matches no branch shares nothing, but the background is still
                // restored below.
                when (id) {
                    R.id.iv_wechat -> ShareHelper.shareWeChat(recyclerView, this@BudgetShareActivity)
                    R.id.iv_qq -> {
                        ShareHelper.shareQQ(recyclerView, this@BudgetShareActivity)
                    }
                    R.id.iv_moments -> ShareHelper.shareMoment(
                        recyclerView,
                        this@BudgetShareActivity
                    )
                    R.id.iv_qzone -> ShareHelper.shareQZone(recyclerView, this@BudgetShareActivity)
                    R.id.iv_weibo -> {
                        ShareHelper.shareSina(recyclerView, this@BudgetShareActivity)
                    }
                    R.id.iv_save -> {
                        ShareHelper.saveLocal(recyclerView, this@BudgetShareActivity)
                    }
                }
                // This runs only after the ShareHelper call has returned, inside the same delayed
                // block.
                budget_share_view.setBgColor(color(R.color.background))
            }
        }
    }


}

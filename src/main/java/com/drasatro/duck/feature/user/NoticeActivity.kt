/*
 * Shows the user's system notifications in a pull-to-refresh list and lets the user open, copy
 * from or delete each entry. loadData fetches the list inside a coroutine, filters it into the
 * shared adapter, toggles the empty views and then marks notices read through HttpSysSetting.
 * initListener wires refresh, tap and long-press; deleting goes through a confirmation dialog and
 * then reloads via loadData, so the list always reflects the server after a change.
 */
package com.drasatro.duck.feature.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Notification
import com.drasatro.duck.feature.adapter.NoticeRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.AnnouncementUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import kotlinx.android.synthetic.main.activity_notice.*
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 *  描述：系统通知
 */
class NoticeActivity : BaseActivity2() {

    /**
     * Created on first access; initView attaches it and loadData, the click handlers and
     * deleteNotify all read from this same instance.
     */
    val adapter: NoticeRVAdapter by lazy { NoticeRVAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_notice

    override fun initView() {
        (recycler_view as RecyclerView).adapter = adapter
        (swipe_refresh_layout as SwipeRefreshLayout).setColorSchemeColors(color(R.color.base_color))
    }

    override fun loadData() {
        launch {
            // The spinner stays on only for the duration of the request, including when it was
            // started by a swipe.
            swipe_refresh_layout.isRefreshing = true
            val data = HttpSysSetting.notification()
            swipe_refresh_layout.isRefreshing = false
            // The empty view follows the filtered list, so it also shows when the filter removes
            // every entry.
            if (data.isNullOrEmpty()) {
                iv_empty.gone(false)
                tv_empty.gone(false)
            } else {
                // hide paid notifications of type 7
                val filter = data.filter {
                    !(it.type == 7 && it.payStatus == 1)
                }
                // Both empty views get the same flag, whether the filtered list has entries.
                iv_empty.gone(filter.isNotEmpty())
                tv_empty.gone(filter.isNotEmpty())
                adapter.setNewInstance(filter.toMutableList())
                // Uses the first entry of the unfiltered data, so with [type 7 paid id 5, type 1
                // id 4] the list shows only id 4 but id 5 is passed.
                HttpSysSetting.setReading(data[0].id.toLong(), 1)
                HttpUser.userInfo()
            }
        }
    }

    override fun initListener() {
        swipe_refresh_layout.setOnRefreshListener {
            loadData()
        }

        adapter.addChildClickViewIds(R.id.tv_content, R.id.tv_look_more)
        adapter.setOnItemChildClickListener { _, view, position ->
            adapter.getItem(position).let {
                AnnouncementUtils.action(this, 16, it.type, it.url, it.title, it.payStatus, it.id)
            }
        }
        adapter.addChildLongClickViewIds(R.id.tv_content, R.id.tv_look_more)
        adapter.setOnItemChildLongClickListener { _, view, position ->
            val item = adapter.getItem(position)
            // Only type 10 gets the two-option chooser; every other type goes straight to the
            // delete confirmation.
            if (item.type == 10) {
                AppDialog.showMultiChoiceDialog(this, null, arrayOf("复制兑换码", "删除通知")) {
                    when (it) {
                        0 -> {
                            val content = item.content
                            // the redeem code is enclosed in 【】
                            val matcher = Pattern.compile("【(.*)】").matcher(content)
                            // If the content has no 【…】 pair, choosing copy does nothing; the
                            // greedy group spans from the first 【 to the last 】.
                            if (matcher.find()) {
                                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                val mClipData = ClipData.newPlainText("text", matcher.group(1))
                                cm.setPrimaryClip(mClipData)

                                AppDialog.showMessageDialog(this, Gravity.BOTTOM, "提示", "复制兑换码成功，是否前往记账鸭企业微信进行兑换？") {
                                    AnnouncementUtils.action(this, 16, item.type, item.url, item.title, item.payStatus, item.id)
                                }

                            }
                        }
                        1 -> deleteNotify(item)
                    }
                }
            } else {
                deleteNotify(item)
            }
            // Returning true consumes the long press so it is not also handled as a tap.
            true
        }
    }

    /**
     * 删除通告
     * @param item Notification
     */
    fun deleteNotify(item: Notification) {
        // Nothing is deleted unless the user confirms; after the request finishes the list is
        // fetched again.
        AppDialog.showMessageDialog(this, Gravity.BOTTOM, "删除通知", "确认删除该条系统通知吗？", "确认", "取消") {
            launch {
                loading("删除", {
                    HttpSysSetting.deleteNotice(item.id)
                }) {
                    loadData()
                }
            }
        }
    }

    companion object {
        /**
         * Lets Java callers start the screen as a static method.
         */
        @JvmStatic
        fun start(context: Context) =
            context.startActivity(Intent(context, NoticeActivity::class.java))
    }
}

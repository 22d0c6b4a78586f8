/*
 * Shows help entries fetched by HttpSysSetting.helper in a pull-to-refresh list, where the user
 * can open an entry's answer page or mark the entry as useful. loadData runs on each refresh and
 * marks entries as agreed when their ids appear in the comma-separated string stored under
 * "helper_useful_ids". A useful tap sends HttpSysSetting.useful. When that succeeds, the id is
 * appended to the same stored string and the matching rows are updated in place. That string is
 * the only state shared between loading and liking.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.adapter.UserHelperRVAdapter
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.gone
import kotlinx.android.synthetic.main.activity_helper.*
import kotlinx.coroutines.launch

class UserHelperActivity : BaseActivity2() {

    val adapter by lazy { UserHelperRVAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_helper
    }

    override fun initView() {
        swipe_refresh_layout.setColorSchemeColors(color(R.color.base_color))
        recycler_view.adapter = adapter
    }

    override fun loadData() {
        launch {
            val list = HttpSysSetting.helper()
            // The spinner is stopped before either branch, so it also stops when the list is null
            // or empty.
            swipe_refresh_layout.isRefreshing = false
            if (list.isNullOrEmpty()) {
                iv_empty.gone(false)
                tv_empty.gone(false)
            } else {
                // ids of the entries already marked as useful on this device
                val ids = MMKVUtil.get("helper_useful_ids", "").split(",")
                if (ids.isNotEmpty()) {
                    list.forEach {
                        // Ids are compared as strings, so entry 12 matches the stored token "12"
                        // but not "120".
                        if (ids.contains(it.id.toString())) {
                            it.isAgree = 1
                        }
                    }
                }
                iv_empty.gone(true)
                tv_empty.gone(true)
                adapter.setNewInstance(list.toMutableList())
            }
        }
    }

    override fun initListener() {
        swipe_refresh_layout.setOnRefreshListener { loadData() }
        adapter.addChildClickViewIds(R.id.tv_question, R.id.iv_useful, R.id.tv_useful)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.tv_question -> {
                    // The analytics label is at most the first 8 characters of the question, so a
                    // 5-character question is sent whole and a 20-character one is cut to 8.
                    UMUtils.onEvent("setting_help_content", item.question.substring(0, 8.coerceAtMost(item.question.length)))
                    WebActivity2.start(this, item.question, item.answerUrl)
                }

                R.id.tv_useful, R.id.iv_useful -> {
                    //点赞
                    if (item.isAgree == 1) return@setOnItemChildClickListener
                    launch {
                        HttpSysSetting.useful(item.id).packLoadingNoDismissStatusDialog("点赞") {
                            val ids = MMKVUtil.get("helper_useful_ids", "")
                            // Ids are stored as one comma-separated string, the format that loadData
                            // splits. The id is saved once, after the request succeeds.
                            if (!ids.split(",").contains(item.id.toString())) {
                                // An empty store becomes "12" and "12" becomes "12,34", so no
                                // leading comma is written.
                                MMKVUtil.put("helper_useful_ids", ids + if (TextUtils.isEmpty(ids)) item.id.toString() else ",${item.id}")
                            }
                            // Every row with this id is updated and its count raised by one, so
                            // each one is redrawn with the new count.
                            adapter.data.forEachIndexed { dataIndex, helperBean ->
                                if (helperBean.id == item.id) {
                                    helperBean.isAgree = 1
                                    helperBean.usefulCount = helperBean.usefulCount + 1
                                    adapter.notifyItemChanged(dataIndex)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, UserHelperActivity::class.java)
            context.startActivity(intent)
        }
    }
}

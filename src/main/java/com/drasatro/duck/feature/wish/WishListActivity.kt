/*
 * Shows the wish list in three tabs, where each wish's btnStatus decides its tab, and lets the
 * user add, edit, complete or reopen wishes. initView wires the adapter, an empty-state header and
 * the image picker config, and initListener hooks up the clicks. loadData recounts and refilters
 * WishDataManager's list off the main thread when an EventBus wish dispatch arrives or a tab is
 * tapped. The field type is shared state: switchTab sets it, loadData reads it to filter, and the
 * first loadData picks the starting tab. Image paths picked from the wish edit dialog come back
 * through onActivityResult into imageSelectListener.
 */
package com.drasatro.duck.feature.wish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.WishDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.WishSyncManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.setOnFastClickListener

import kotlinx.android.synthetic.main.activity_wish_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WishListActivity : BaseActivity2() {

    companion object {

        /**
         * Tab ids stored in type; loadData puts btnStatus 2 into TYPE_SAVE, 0 or 3 into TYPE_MAKE,
         * and every wish into TYPE_ALL.
         */
        const val TYPE_SAVE = 0
        const val TYPE_MAKE = 1
        const val TYPE_ALL = 2

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, WishListActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * The wish edit dialog's callback sets this each time that dialog opens, and onActivityResult
     * invokes it with the picked image path; a later dialog replaces the earlier listener.
     */
    var imageSelectListener: ((String) -> Unit)? = null
    var type = TYPE_SAVE
    /**
     * Built in initView and passed to every wish edit dialog, so initView must run before any
     * listener opens one.
     */
    lateinit var ISConfig: ISListConfig
    val adapter: WishRVAdapter = WishRVAdapter()
    val wishManager = WishDataManager.getInstance()
    lateinit var emptyView: View
    lateinit var ivEmpty: ImageView
    lateinit var tvEmpty: TextView
    /**
     * Stays true until the first loadData finishes counting, which is the only time loadData picks
     * the tab itself.
     */
    var isFirst = true


    override fun getLayoutId(): Int {
        return R.layout.activity_wish_list
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Only wish dispatch events whose flags pass hasFlags against the two wish dispatch flags
     * trigger a reload; all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_DISPATCH_WISH_DATA && event.flags.hasFlags(Event.FLAG_DISPATCH_WISH, Event.FLAG_DISPATCH_WISH_PART)) {
            loadData()
        }
    }

    override fun initView() {
        recycler_view.adapter = adapter
        // The footer adds bottom space after the last card; the empty view is added as a header
        // rather than set as an adapter empty view, so loadData shows or hides it by hand.
        val footer = LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom_120dp, recycler_view, false)
        adapter.addFooterView(footer)
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_wish, recycler_view, false)
        ivEmpty = emptyView.findViewById(R.id.iv_empty)
        tvEmpty = emptyView.findViewById(R.id.tv_empty)
        adapter.addHeaderView(emptyView)
        // Gives the image selector a Glide-backed loader for its thumbnails.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        }
        val selectConfig = ISListConfig.Builder()
                .multiSelect(false)//多选、单选
                .btnBgColor(Color.parseColor("#FBFFFFFF"))
                .btnTextColor(Color.parseColor("#FB333333"))
                .statusBarColor(Color.parseColor("#FBFFFFFF"))
                .titleColor(Color.parseColor("#FB333333"))
                .title("所有图片")
                .backResId(R.mipmap.ic_back)
                .titleBgColor(Color.WHITE)
                .cropSize(1000, 618, 1080, 667)
                .needCrop(true)
                .build()
        ISConfig = selectConfig
    }

    override fun initData() {
        WishSyncManager.start()
    }

    /**
     * Both passes over wishList run on Dispatchers.Default; the text and adapter updates run in
     * the coroutine's own context after each withContext returns.
     */
    override fun loadData() {
        launch {
            // A wish with btnStatus 1, or any value other than 0, 2 or 3, only raises all, so save
            // plus make can be less than all.
            var all = 0
            var make = 0
            var save = 0
            withContext(Dispatchers.Default) {
                wishManager.wishList.forEach {
                    all++
                    if (it.btnStatus == 0 || it.btnStatus == 3) {
                        make++
                    } else if (it.btnStatus == 2) {
                        save++
                    }
                }
            }
            tv_save_count.text = "$save"
            tv_make_count.text = "$make"
            tv_all_count.text = "$all"

            // The first load prefers the save tab, then make, then all: with save 0 and make 2,
            // the screen opens on TYPE_MAKE.
            if (isFirst) {
                isFirst = false
                when {
                    save > 0 -> {
                        switchTab(WishListActivity.TYPE_SAVE)
                    }
                    make > 0 -> {
                        switchTab(WishListActivity.TYPE_MAKE)
                    }
                    else -> {
                        switchTab(WishListActivity.TYPE_ALL)
                    }
                }
            }


            // Filters by the current type, which switchTab may have just changed; an unknown type
            // value falls back to showing everything.
            val list = withContext(Dispatchers.Default) {
                wishManager.wishList.filter {
                    when (type) {
                        TYPE_ALL -> true
                        TYPE_MAKE -> it.btnStatus == 0 || it.btnStatus == 3
                        TYPE_SAVE -> it.btnStatus == 2
                        else -> true
                    }
                }.toMutableList()
            }
            // On TYPE_ALL with a non-empty wishList the filtered list is never empty, so the
            // header is hidden and the second message in the else branch is only seen on the save
            // tab.
            if (wishManager.wishList.size == 0) {
                ivEmpty.setImageResource(R.mipmap.ic_wish_empty_2)
                tvEmpty.text = "添加心愿、存钱计划，随时打卡~"
            } else {
                ivEmpty.setImageResource(R.mipmap.ic_wish_empty_1)
                if (type == TYPE_MAKE) {
                    tvEmpty.text = "暂无待实现心愿"
                } else {
                    tvEmpty.text = "暂无存钱计划"
                }
            }
            adapter.setNewInstance(list)

            // The empty header is toggled through gone, keyed on whether the filtered list has
            // items.
            emptyView.gone(!list.isNullOrEmpty())
        }
    }

    /**
     * Only updates the tab bar and type; callers must call loadData afterwards to refilter, as the
     * tab click listeners do.
     */
    fun switchTab(type: Int) {
        this.type = type
        val transition = AutoTransition()
        transition.duration = 100
        // This must run before the weight, visibility and style changes so that they animate over
        // 100 ms; the selected tab gets weight 3 and the others 2, so it takes 3/7 of the bar.
        TransitionManager.beginDelayedTransition(ll_nav_bar, transition)
        (ll_save_money.layoutParams as LinearLayout.LayoutParams).weight = if (type == TYPE_SAVE) 3f else 2f
        (ll_make.layoutParams as LinearLayout.LayoutParams).weight = if (type == TYPE_MAKE) 3f else 2f
        (ll_all.layoutParams as LinearLayout.LayoutParams).weight = if (type == TYPE_ALL) 3f else 2f
        tv_save_count.gone(type != TYPE_SAVE)
        tv_make_count.gone(type != TYPE_MAKE)
        tv_all_count.gone(type != TYPE_ALL)
        tv_tab_save.typeface = if (type == TYPE_SAVE) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tv_tab_save.setTextColor(if (type == TYPE_SAVE) SkinManager.textLevel1() else SkinManager.textLevel6())
        tv_tab_make.typeface = if (type == TYPE_MAKE) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tv_tab_make.setTextColor(if (type == TYPE_MAKE) SkinManager.textLevel1() else SkinManager.textLevel6())
        tv_tab_all.typeface = if (type == TYPE_ALL) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        tv_tab_all.setTextColor(if (type == TYPE_ALL) SkinManager.textLevel1() else SkinManager.textLevel6())
    }

    override fun initListener() {
        ll_add.setOnFastClickListener {
            // Caps the list at 999 wishes; at that size an alert is shown instead of the add
            // dialog.
            if (wishManager.wishList.size >= 999) {
                // 应该判断心愿数量
                AppDialog.showAlertDialog(this, 17, "心愿数量上限", getString(R.string.vip_hint_wish_over_count), "好的", true, null)
            } else {
                UMUtils.onEvent("wish_add", UMUtils.getIsVIPValue())
                // Passing null opens the dialog for a new wish; the item clicks below pass an item
                // to edit it.
                WishDialog.showWishEditDialog(this, ISConfig, { imageSelectListener = it }, null)
            }
        }


        // Child clicks fire only for these three view ids, and the when below handles each of
        // them.
        adapter.addChildClickViewIds(R.id.iv_save, R.id.tv_edit, R.id.ll_freeze)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.ll_freeze -> {
                    VIPIntroSingleActivity.start(this, 21)
                }
                R.id.iv_save -> {
                    // btnStatus 0 or 3 marks the wish done by setting status to 1 and saving it,
                    // btnStatus 1 undoes that with status 0, and any other status opens the edit
                    // dialog or the detail screen in the same way as tv_edit.
                    if (item.btnStatus == 0 || item.btnStatus == 3) {
                        UMUtils.onEvent("wish_cometrue", "实现")
                        // 去实现
                        item.status = 1
                        WishDBHelper.save(item)

                        // 心愿已实现
                        when (MMKVUtil.get("wish_to_bill_dont_show_again", 0)) {
                            // In the dialog callback, pair.first is whether the bill action was
                            // chosen and pair.second is whether the remember box was ticked; each
                            // of the four combinations is logged under its own label.
                            0 -> {
                                // 提示是否记一笔
                                AppDialog.showMessageDonShowAgainDialog(this,
                                        80,
                                        "心愿已实现",
                                        "要立即前往记一笔账吗？",
                                        "记住本次操作，不再弹出弹窗",
                                        "记一笔", "下次再说") { pair: Pair<Boolean, Boolean> ->
                                    if (pair.first) {
                                        if (pair.second) {
                                            UMUtils.onEvent("wish_cometrue_bill", "记一笔并不再提示")
                                        } else {
                                            UMUtils.onEvent("wish_cometrue_bill", "记一笔")
                                        }
                                    } else {
                                        if (pair.second) {
                                            UMUtils.onEvent("wish_cometrue_bill", "取消并不再提示")
                                        } else {
                                            UMUtils.onEvent("wish_cometrue_bill", "关闭")
                                        }
                                    }

                                    if (pair.second) {
                                        // Remembering stores 2 after choosing to record a bill and
                                        // 1 after declining, and the when above reads that value
                                        // next time.
                                        MMKVUtil.put("wish_to_bill_dont_show_again", if (pair.first) 2 else 1)
                                    }

                                    if (pair.first) {
                                        // The prefilled amount is saveAmount when it is positive,
                                        // otherwise amount; for example, saveAmount 0 and amount
                                        // 500 gives 500.
                                        BillEditActivity2.start(this, type = 11, initAmount = if (item.saveAmount > 0) item.saveAmount else item.amount, initRemark = item.name)
                                    }
                                }
                            }
                            2 -> {
                                BillEditActivity2.start(this, type = 11, initAmount = if (item.saveAmount > 0) item.saveAmount else item.amount, initRemark = item.name)
                            }
                        }

                    } else if (item.btnStatus == 1) {
                        UMUtils.onEvent("wish_cometrue", "取消实现")

                        item.status = 0
                        // Saving persists the change; the counts and tabs refresh only when
                        // loadData runs again.
                        WishDBHelper.save(item)
                    } else {
                        if (item.storagePlanJson.isNullOrEmpty()) {
                            WishDialog.showWishEditDialog(this, ISConfig, { imageSelectListener = it }, item)
                        } else {
                            WishActivity.start(this, item.localId)
                        }
                    }

                }
                R.id.tv_edit -> {
                    // 没有存钱计划时编辑心愿，否则进入心愿详情
                    if (item.storagePlanJson.isNullOrEmpty()) {
                        WishDialog.showWishEditDialog(this, ISConfig, { imageSelectListener = it }, item)
                    } else {
                        WishActivity.start(this, item.localId)
                    }
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Tapping the card itself, rather than one of the child views, opens
            // WishBoxChoiceActivity for that wish.
            WishBoxChoiceActivity.start(this, item)
        }

        // Each tab click switches the tab first and then reloads, so the filter uses the new type.
        ll_save_money.setOnClickListener {
            switchTab(TYPE_SAVE)
            loadData()
        }
        ll_make.setOnClickListener {
            switchTab(TYPE_MAKE)
            loadData()
        }
        ll_all.setOnClickListener {
            switchTab(TYPE_ALL)
            loadData()
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //选择图片后拿到路径
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 100 with a non-null result extra reaches the listener; the path is
            // also logged.
            if (requestCode == 100 && data != null) {
                val result = data.getStringExtra("result")
                TLog.e("logcat", "path:$result")
                if (result != null) {
                    imageSelectListener?.invoke(result)
                }
            }
        }
    }
}

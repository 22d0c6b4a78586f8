/*
 * Shows a floating multi-select panel over an activity for acting on a batch of bills: refund,
 * bulk edit, share and delete. bind() attaches the panel to the activity's root view, slides it in
 * and registers it on EventBus. add() and remove() change the shared selectBills set, and each
 * change calls refresh(), which recomputes totals, button states and minRefundTime. The refund,
 * edit, share and delete clicks all read that same set. cancel() slides the panel out, then clears
 * the set, detaches the view and unregisters, so bind() must come before cancel().
 */
package com.drasatro.duck.feature.bill.multi

import android.annotation.SuppressLint
import android.app.Activity
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getScreenWidth
import com.drasatro.duck.util.local
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.startAnimator
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.ext.removeFlags
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * The constructor takes a BaseActivity2 directly. The dialogs, coroutine launches and activity
 * starts all need that type.
 */
@SuppressLint("ViewConstructor")
class MultiSelectView @JvmOverloads constructor(
    private val context_: BaseActivity2,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context_, attrs, defStyleAttr) {

    companion object {
        const val TAG = "MultiSelectView"
        /**
         * Upper bound enforced by add(). A 101st bill is rejected with a toast.
         */
        const val maxSelectCount = 100
    }

    var tvSelectCount: TextView
    var tvResult: TextView
    var ivRefund: ImageView
    var tvRefund: TextView
    var ivEdit: ImageView
    var tvEdit: TextView
    var ivShare: ImageView
    var tvShare: TextView
    var ivDelete: ImageView
    var tvDelete: TextView
    var llRefund: View
    var llUpdate: View
    var llShare: View
    var llDelete: View
    var llBottom: View
    var clTop: View
    var viewShadowTop: View
    var viewShadowBottom: View
    var showing = false
    /**
     * Single source of truth for the selection. Every action and refresh() reads it, and cancel()
     * empties it only after the exit animation ends.
     */
    private val selectBills: MutableSet<Bill> = mutableSetOf()
    /**
     * Set in bind() through a safe cast. If the bound activity is not a BaseActivity2, this stays
     * null and cancel() does nothing.
     */
    var act: BaseActivity2? = null
    val dataManager = StaticDataManager.getInstance()
    /**
     * Invoked by cancel() after the panel has been removed from the window.
     */
    var cancelListener: (() -> Unit)? = null
    /**
     * Recomputed by refresh() as the greatest createDate string among the selected bills. The
     * refund dialog rejects any date earlier than this.
     */
    var minRefundTime: String = ""


    init {
        // The layout is inflated without a parent and then added as this frame's only child.
        addView(LayoutInflater.from(context_).inflate(R.layout.widget_multi_select, null, false))

        // The status bar spacer is sized at runtime so the top bar sits below the system status
        // bar.
        findViewById<View>(com.drasatro.developer.R.id.status_bar).layoutParams.height =
            UI.getStatusHeight(context_)
        tvSelectCount = findViewById(R.id.tv_select_count)
        tvResult = findViewById(R.id.tv_result)
        ivRefund = findViewById(R.id.iv_refund)
        tvRefund = findViewById(R.id.tv_refund)
        ivEdit = findViewById(R.id.iv_edit)
        tvEdit = findViewById(R.id.tv_edit)
        ivShare = findViewById(R.id.iv_share)
        tvShare = findViewById(R.id.tv_share)
        ivDelete = findViewById(R.id.iv_delete)
        tvDelete = findViewById(R.id.tv_delete)
        llRefund = findViewById(R.id.ll_refund)
        llUpdate = findViewById(R.id.ll_update)
        llShare = findViewById(R.id.ll_share)
        llDelete = findViewById(R.id.ll_delete)
        llBottom = findViewById(R.id.ll_bottom)
        clTop = findViewById(R.id.cl_top)
        viewShadowTop = findViewById(R.id.view_shadow_top)
        viewShadowBottom = findViewById(R.id.view_shadow_bottom)

        initListener()
    }

    /**
     * Only delivered while registered, which is from the end of bind() until the exit animation in
     * cancel() finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_MULTI_SELECT_CANCEL -> cancel()
        }
    }

    private fun initListener() {
        // Non-VIP users are sent to the VIP intro screen and no dialog opens.
        llRefund.setOnClickListener {
            if (!VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(context_, 20, "多选退款")
                return@setOnClickListener
            }
            Bill2Dialog.showMultiRefundDialog(context_) { accountId, date, alert ->
                if (local(minRefundTime) > date) {
                    toast { "退款时间请选择在${formatTime(local(minRefundTime), TimeUtils.getSlashYearMonthDayTimeFormat())}之后" }
                    return@showMultiRefundDialog
                }
                // For each selected bill, a new child bill is inserted: a fresh id, the parent's
                // realAmount, localParentId pointing at the parent, the chosen account, the chosen
                // date and attribute 4. The parent is saved with flag 2 removed from public1.
                selectBills.forEach {
                    val bill = Bill().apply {
                        localId = Common.uuid()
                        amount = it.realAmount
                        createDate = curUTCTime()
                        localParentId = it.localId
                        capitalAccountId = accountId
                        createDate = date.utc()
                        attribute = 4
                    }
                    it.public1 = it.public1.removeFlags(2)
                    BillDBHelper2.save(it, "", false)
                    BillDBHelper2.markInsert(bill)
                }
                UMUtils.onEvent("choice_refund")
                alert.dismiss()
                // Bill and capital listeners are notified once, after all rows are written.
                StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
            }
        }

        llUpdate.setOnClickListener {
            // If any selected bill's book is missing from bookMap or is marked deleted, a toast is
            // shown and return@launch aborts the whole edit. Otherwise all ids are joined with
            // commas and passed to the edit screen.
            context_.launch {
                selectBills.forEach {
                    val book = dataManager.bookMap[it.accountBookId]
                    if (book != null && book.dataStatus != DataStatus.DELETE && book.isDelete != 1) return@forEach else {
                        toast { "所选账单包含已删除账本，无法修改" }
                        return@launch
                    }
                }

                UMUtils.onEvent("choice_edit")
                val ids = withDefault { selectBills.joinToString(",") { bill -> bill.localId } }
                MultiBillEditActivity.start(context_, ids, MultiBillEditActivity.TYPE_BILL)
            }
        }

        llShare.setOnClickListener {
            UMUtils.onEvent("choice_share")
            // Ids are passed comma-joined, for example "a,b,c", in the set's iteration order.
            val ids = selectBills.joinToString(",") { bill -> bill.localId }
            ShareBillsActivity.start(context_, ids)
        }

        // The confirmation message embeds the current selection size. Deletion only runs from the
        // dialog's confirm callback.
        llDelete.setOnClickListener {
            AppDialog.showMessageDialog(
                context_,
                Gravity.BOTTOM,
                "删除账单",
                "确认批量删除<font color=\"#FF4F4F\">已选择的${selectBills.size}笔账单</font>吗，删除后不可恢复",
                "批量删除",
                "取消"
            ) {
                context_.launch {
                    UMUtils.onEvent("choice_delete", UMUtils.getDeleteBillCount(selectBills.size))
                    // The selection is snapshotted into a list first, because cancel() later
                    // clears selectBills.
                    val bills = selectBills.toMutableList()
                    withDefault {
                        BillDBHelper2.batchDelete(bills)
                    }
                    // Sync starts after the batch delete completes. The panel is then closed.
                    SyncManager2.start(true)
                    cancel()
                }
            }
        }
    }

    fun bind(activity: Activity) {
        act = activity as? BaseActivity2

        // The bottom spacer is resized to the navigation bar height only when that bar is visible.
        // Otherwise it keeps its layout height.
        if (BarUtils.isNavBarVisible(activity)) {
            TLog.e(TAG, "getNavBarHeight:${BarUtils.getNavBarHeight()}")
            findViewById<View>(R.id.nav_bar).apply {
                layoutParams.height = BarUtils.getNavBarHeight()
            }
        }
        // The panel is added to the decor view's root, so it overlays the whole activity content.
        val rootView = (activity.window.decorView).rootView
        (rootView as ViewGroup).addView(this)
        showing = true
        act?.apply {
            // The activity's interrupt hook closes the panel. Returning true reports the interrupt
            // as handled.
            interruptListener = {
                cancel()
                true
            }
        }
        findViewById<View>(R.id.tv_complete).setOnClickListener {
            cancel()
        }

        // The start offsets place each part just off screen: the top bar above, and the bottom bar
        // 88dp plus the nav bar height below. Each part then animates to 0.
        val translationY = -(0.1796388888888889 * getScreenWidth() + context_.statusBarHeight()).toFloat()
        startAnimator(clTop, translationY, 0F)
        startAnimator(viewShadowTop, translationY - 40.dp, 0F)
        startAnimator(llBottom, 88.dp.toFloat() + BarUtils.getNavBarHeight(), 0F)
        startAnimator(llBottom, 88.dp.toFloat() + BarUtils.getNavBarHeight(), 0F)
        startAnimator(viewShadowBottom, 88.dp.toFloat() + BarUtils.getNavBarHeight(), 0F)

        EventBus.getDefault().register(this)
    }

    /**
     * delay is passed to runDelayed, so callers can postpone the close. With the default 0 it runs
     * through runDelayed without a wait.
     */
    fun cancel(delay: Long = 0L) {
        runDelayed(delay) {
            act?.apply {
                val translationY =
                    -(0.1796388888888889 * getScreenWidth() + context_.statusBarHeight()).toFloat()
                startAnimator(clTop, 0F, translationY)
                startAnimator(viewShadowTop, 0F, translationY - 40.dp)
                startAnimator(viewShadowBottom, 0F, 88.dp.toFloat() + BarUtils.getNavBarHeight())
                // Teardown is chained to the end of the bottom bar animation, so the view stays
                // attached until the slide-out finishes.
                startAnimator(llBottom, 0F, 88.dp.toFloat() + BarUtils.getNavBarHeight()) {
                    showing = false
                    val group = (window.decorView).rootView as ViewGroup
                    selectBills.clear()
                    group.removeView(this@MultiSelectView)
                    cancelListener?.invoke()
                    EventBus.getDefault().unregister(this@MultiSelectView)
                }

            }
        }
    }

    fun contains(bill: Bill): Boolean {
        return selectBills.contains(bill)
    }

    /**
     * At 100 selected, this returns false even if the bill is already in the set. Below the cap,
     * re-adding an equal bill leaves the set unchanged but still refreshes and returns true.
     */
    fun add(bill: Bill): Boolean {
        return if (selectBills.size < maxSelectCount) {
            selectBills.add(bill)
            refresh()
            true
        } else {
            toast("最多选择${maxSelectCount}笔账单哦")
            false
        }
    }

    fun remove(bill: Bill) {
        selectBills.remove(bill)
        refresh()
    }

    /**
     * refresh() rebuilds everything from selectBills alone, so it can run after any change.
     */
    fun refresh() {
        tvSelectCount.text = html("已选择 <strong>${selectBills.size}</strong> 笔")


        var sIncome = 0.0
        var sExpense = 0.0
        var availableTemp = true
        var updateTemp = true
        var refundTemp = true
        minRefundTime = ""

        // Refundable bills are left out of the totals and the attribute checks. They still count
        // toward minRefundTime.
        selectBills.forEach {
            if (!it.isRefundable()) {
                val sAmount = it.getAmountOffset()
                // The sign of getAmountOffset decides the bucket. For example, +50 and -30 give
                // income 50 and expense 30.
                if (sAmount > 0) sIncome = sIncome.add(sAmount) else sExpense = sExpense.add(abs(sAmount))

                // Attribute 3 or 4 on a non-refundable bill disables both refund and edit.
                // Attribute 2 disables refund only.
                if (it.attribute == 3 || it.attribute == 4) {
                    refundTemp = false
                    availableTemp = false
                }

                if (it.attribute == 2) {
                    refundTemp = false
                }
            }

            if (it.createDate > minRefundTime) {
                minRefundTime = it.createDate
            }
        }

        val sb = StringBuilder()
        if (sIncome > 0 || sExpense > 0) {
            sb.append("<font color=\"#999999\">总计：</font>")

            if (sIncome > 0) {
                PCUtils.getEColor()
                sb.append("<font color=\"${PCUtils.getIStrColor()}\">收入</font><font color=\"#999999\"> ${string(sIncome)}</font>")
            }
            if (sExpense > 0) {
                // When income and expense are both present, a " / " separator is added and edit is
                // disabled. With +50 and -30, the text shows both sums and edit is greyed out.
                if (sIncome > 0) {
                    sb.append(" / ")
                    availableTemp = false
                }
                sb.append("<font color=\"${PCUtils.getEStrColor()}\">支出</font><font color=\"#999999\"> ${string(sExpense)}</font>")
            }
        }

        // An empty selection disables share, delete, edit and refund, and greys their icons and
        // labels.
        if (selectBills.size == 0) {
            updateTemp = false
            refundTemp = false
            llShare.isEnabled = false
            llDelete.isEnabled = false

            ivShare.drawable.tint(SkinManager.textLevel8())
            tvShare.setTextColor(SkinManager.textLevel8())
            ivDelete.drawable.tint(SkinManager.textLevel8())
            tvDelete.setTextColor(SkinManager.textLevel8())

        } else {
            updateTemp = availableTemp
            llShare.isEnabled = true
            llDelete.isEnabled = true

            ivShare.drawable.tint(SkinManager.textLevel1())
            tvShare.setTextColor(SkinManager.textLevel1())
            ivDelete.drawable.tint(SkinManager.textLevel1())
            tvDelete.setTextColor(SkinManager.textLevel1())
        }

        // Each control's enabled state and its icon and text tint are updated together, so the
        // look matches whether clicks are accepted.
        llUpdate.isEnabled = updateTemp
        if (updateTemp) {
            ivEdit.drawable.tint(SkinManager.textLevel1())
            tvEdit.setTextColor(SkinManager.textLevel1())
        } else {
            ivEdit.drawable.tint(SkinManager.textLevel8())
            tvEdit.setTextColor(SkinManager.textLevel8())
        }

        llRefund.isEnabled = refundTemp
        if (refundTemp) {
            ivRefund.drawable.tint(SkinManager.textLevel1())
            tvRefund.setTextColor(SkinManager.textLevel1())
        } else {
            ivRefund.drawable.tint(SkinManager.textLevel8())
            tvRefund.setTextColor(SkinManager.textLevel8())
        }

        tvResult.text = html(sb.toString())
    }

}

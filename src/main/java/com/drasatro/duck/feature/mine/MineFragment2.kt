/*
 * Drives the "mine" profile screen: the user's avatar, nickname and VIP state, the capital totals,
 * the wish-list progress bars, and the "new" badges on the skin and desktop-widget rows. Its rows
 * open other screens, and its switches change server-side user flags. loadData runs the five
 * refresh methods once, and onEvent runs some of them again when EventBus events arrive. The
 * switch handlers post an update through HttpUser and then ask for user info again. Visibility
 * state lives in MMKV keys ("mine_eye_open", "new_skin_bubble", "float_alert_new"), and books,
 * capitals and wishes come from the StaticDataManager and WishDataManager singletons.
 */
package com.drasatro.duck.feature.mine

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.DuckImageLoader
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.UserSwitchType
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.annual.AnnualHelper2
import com.drasatro.duck.feature.annual.AnnualWebActivity
import com.drasatro.duck.feature.capital.CapitalActivity
import com.drasatro.duck.feature.category.CategoryActivity2
import com.drasatro.duck.feature.cycle.CycleBillActivity
import com.drasatro.duck.feature.data.export.ExportActivity2
import com.drasatro.duck.feature.data.lead.LeadIntroActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.floats.DesktopIntroActivity
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.feature.hym.HymMedalWebActivity
import com.drasatro.duck.feature.hym.HymWebActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.feature.skin.SkinActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.NoticeActivity
import com.drasatro.duck.feature.user.SettingActivity
import com.drasatro.duck.feature.user.SpecialSettingActivity
import com.drasatro.duck.feature.user.UserHelperActivity
import com.drasatro.duck.feature.user.account.AccountActivity
import com.drasatro.duck.feature.user.privacy.PrivacyPwdActivity
import com.drasatro.duck.feature.user.remind.RemindActivity
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.feature.wish.WishListActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckImageCache
import com.drasatro.duck.util.SPUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.LinearGradientFontSpan

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_mine.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Delegating CoroutineScope to MainScope() makes every bare launch here start on the main thread,
 * so coroutines can set views directly. onDestroyView cancels only their children, so the scope
 * can still launch again when the view is rebuilt.
 */
class MineFragment2 : BaseFragment<BaseContract.Presenter>(), CoroutineScope by MainScope() {

    companion object {
        const val TAG: String = "MineFragment2"
    }

    /**
     * Shared singletons: refreshCapital reads capitals, the annual-report click reads books, and
     * the secondary-category switch reads the current book.
     */
    val dataManager = StaticDataManager.getInstance()
    val wishManager = WishDataManager.getInstance()

    /**
     * refreshUser and refreshCapital only launch coroutines, so their views can update after
     * refreshWish and the two bubble refreshes have already finished.
     */
    override fun loadData() {
        refreshUser()
        refreshCapital()
        refreshWish()
        refreshSkinBubble()
        refreshFloatBubble()
    }

    /**
     * This class never assigns this callback. When it is null, TYPE_REFRESH_USER only triggers
     * refreshUser.
     */
    var checkInUserListener: (() -> Unit)? = null

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the refresh methods can touch views.
     * Delivery depends on isRegisterEventBus returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        TLog.e("测试-事件总线", "接收MineFragment2-->type${event.type}\tstatus:${event.status}")
        when (event.type) {
            Event.TYPE_REFRESH_USER -> {
                refreshUser()
                // The callback runs as soon as refreshUser has launched its coroutine, so the user
                // views may not be updated yet.
                checkInUserListener?.invoke()
            }
            Event.TYPE_DISPATCH_T_DATA -> {
                refreshSkinBubble()
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // Only main-data dispatches whose flags pass hasFlags for the book, bill, capital
                // or category flags recompute the totals. All other main-data dispatches are
                // ignored here.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)) {
                    refreshCapital()
                }
            }
            Event.TYPE_DISPATCH_WISH_DATA -> {
                // Wish dispatches refresh the progress bars only when they pass hasFlags for the
                // wish flags.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_WISH, Event.FLAG_DISPATCH_WISH_PART)) {
                    refreshWish()
                }
            }
        }
    }

    override fun initListener() {
        //勋章
        tv_medal_count.setOnClickListener {
            UMUtils.onEvent("setting_medal", UserHelper.getInstance().user.medalCount.toString())
            // Each cast needs the host activity to be a BaseActivity2; any other host throws
            // ClassCastException.
            HymMedalHelper.push(_mActivity as BaseActivity2)
            HymMedalHelper.pushShareCount(_mActivity as BaseActivity2)
            HymMedalWebActivity.start(_mActivity)
        }
        //通知消息
        iv_notice.setOnClickListener {
            UMUtils.onEvent("setting_message")
            NoticeActivity.start(_mActivity)
        }
        //设置
        iv_setting.setOnClickListener {
            UMUtils.onEvent("setting_button")
            SettingActivity.start(_mActivity)
        }
        //我的账户
        view_avatar_height.setOnClickListener {
            AccountActivity.start(_mActivity)
        }
        //开通会员
        view_vip.setOnClickListener {
            UMUtils.onEvent("setting_vip", UMUtils.getIsVIPValue())
            VIPActivity.start(_mActivity, 1)
        }
        //数据导出
        view_export.setOnClickListener {
            UMUtils.onEvent("setting_export", UMUtils.getIsVIPValue())
            // Export is open only to VIP users. Everyone else goes to the single-feature VIP intro
            // with argument 2.
            if (VIPHelper.isVIP()) {
                ExportActivity2.start(_mActivity)
            } else {
                VIPIntroSingleActivity.start(_mActivity, 2)
            }
        }
        //桌面插件
        view_app_widget.setOnClickListener {
            UMUtils.onEvent("setting_widget")
            // Setting the key to true before refreshFloatBubble hides the widget badge, because
            // that badge shows only while the key is false.
            MMKVUtil.put("float_alert_new", true)
            refreshFloatBubble()
            DesktopIntroActivity.start(_mActivity)
        }
        //邀请有奖
        view_invite.setOnClickListener {
            UMUtils.onEvent("setting_task", UMUtils.getIsVIPValue())
            HymWebActivity.start(_mActivity)
        }
        //年度一小节
        iv_annual.setOnClickListener {
            UMUtils.onEvent("activityreport_view", UMUtils.getIsVIPValue())
            // The stored value is split on '#', and its first part is matched against a book's
            // localId. For example, "b1#x" selects the book whose localId is "b1". If the value is
            // empty or no book matches, control falls through to the plain report screen with null
            // data.
            val spAnnual = SPUtils.get(_mActivity, "duck_annual", "") as String
            TLog.e("logcat", "spAnnual:${spAnnual}")
            if (spAnnual.isNotEmpty()) {
                val spLocalId = spAnnual.split("#")
                dataManager.books.find { it.localId == spLocalId[0] }?.let {
                    //开始分析
                    val activity = _mActivity as BaseActivity2
                    activity.showLoadingDialog("分析中")
                    // The callback dismisses the loading dialog whatever the result. A null annual
                    // just closes the dialog without opening a page.
                    AnnualHelper2.startAnalysis(activity, it, true) { annual ->
                        activity.dismissLoadingDialog()
                        if (annual != null) {
                            val json = Gson().toJson(annual)
                            AnnualWebActivity.start(_mActivity, false, json, true)
                        }
                    }
                    // Returning here skips the fallback start below, so only one report screen
                    // opens.
                    return@setOnClickListener
                }
            }
            AnnualWebActivity.start(_mActivity, false, null,false)
        }
        //数据导入
        view_import.setOnClickListener {
            UMUtils.onEvent("setting_import", UMUtils.getIsVIPValue())
            LeadIntroActivity.start(_mActivity)
        }
        //隐私密码
        view_privacy_pwd.setOnClickListener {
            UMUtils.onEvent("password_view", UMUtils.getIsVIPValue())
            PrivacyPwdActivity.start(_mActivity)
        }
        //使用帮助
        view_helper.setOnClickListener {
            UMUtils.onEvent("setting_help")
            UserHelperActivity.start(_mActivity)
        }
        //换肤
        view_skin_theme.setOnClickListener {
            UMUtils.onEvent("setting_skin")
            //清除 MMKV
            if (MMKVUtil.get("new_skin_bubble", false)) {
                MMKVUtil.put("new_skin_bubble", false)
                refreshSkinBubble()
            }
            SkinActivity.start(_mActivity)
        }
        //眼睛，显示隐藏
        iv_eye.setOnClickListener {
            // Flips the shared visibility key, which defaults to true (amounts shown).
            // refreshCapital then reads the same key to mask or show the amounts.
            MMKVUtil.put("mine_eye_open", !MMKVUtil.get("mine_eye_open", true))
            refreshCapital()
        }
        //总资产
        view_all_capital.setOnClickListener {
            UMUtils.onEvent("setting_totalassets")
            CapitalActivity.start(_mActivity)
        }
        //愿望清单
        cl_wish.setOnFastClickListener {
            UMUtils.onEvent("wish_visit", UMUtils.getIsVIPValue())
            WishListActivity.start(_mActivity)
        }
        //开启资金账户
        view_capital_account.setOnFastClickListener {
            // When capital accounts are off (0), tapping opens the capital screen instead of
            // calling the server. Otherwise the switch turns them off remotely.
            if (UserHelper.getInstance().user.isOpenCapital == 0) {
                CapitalActivity.start(_mActivity)
            } else {
                launch {
                    showLoadingDialog()
                    UMUtils.onEvent("assets_turnoff", "我的")
                    // A null result skips the user-info reload. The loading dialog is dismissed
                    // either way.
                    val result = HttpUser.updateIsOpenCapital()
                    result?.apply {
                        HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL)
                    }
                    dismissLoadingDialog()
                }
            }
        }
        //开启预算
        view_budget.setOnFastClickListener {
            // The request is sent without checking the current budget state. Only a non-null
            // result triggers the TYPE_REFRESH_BUDGET user-info reload.
            launch {
                showLoadingDialog()
                val result = HttpUser.updateOpenBudget()
                result?.apply {
                    HttpUser.userInfo(Event.TYPE_REFRESH_BUDGET)
                }
                dismissLoadingDialog()
            }
        }
        //开启二级分类
        view_secondary.setOnFastClickListener {
            launch {
                showLoadingDialog()
                val result = HttpUser.updateIsOpen(UserSwitchType.SECONDARY)
                result?.let {
                    // This reads the state from before the user-info reload below. If it was off,
                    // this request has just turned it on, so the dialog offers to add
                    // subcategories to the current book. When no book is selected, the prompt is
                    // skipped.
                    if (!isOpenSecondary()) {
                        val book = dataManager.book
                        if (book != null) {
                            AppDialog.showMessageDialog(_mActivity,
                                    80,
                                    "开启成功",
                                    "要立刻前往【管理分类】添加小类吗？",
                                    "去添加",
                                    "取消",
                                    false, null) {
                                CategoryActivity2.start(_mActivity, book, 1)
                            }
                        }
                    }
                    HttpUser.userInfo(604)
                }
                dismissLoadingDialog()
                // Posted whatever the request result. FLAG_DISPATCH_BILL makes onEvent call
                // refreshCapital.
                post(Event(Event.TYPE_DISPATCH_MAIN_DATA, flags = 0.addFlags(Event.FLAG_DISPATCH_BILL)))
            }
        }
        //开启愿望清单
        view_wish.setOnClickListener {
            // Unlike the other switches, this one uses a plain click listener, so rapid taps can
            // start several requests.
            launch {
                showLoadingDialog()
                val result = HttpUser.updateIsOpen(UserSwitchType.WISH)
                result?.let {
                    HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_CHANGE_WISH)
                }
                dismissLoadingDialog()
            }
        }
        //偏好设置
        view_special_setting.setOnClickListener {
            UMUtils.onEvent("setting_prefer")
            SpecialSettingActivity.start(_mActivity)
        }
        //周期账单
        view_cycle_bill.setOnClickListener {
            UMUtils.onEvent("setting_cycle")
            CycleBillActivity.start(_mActivity)
        }
        //记账提醒
        view_bill_remind.setOnClickListener {
            UMUtils.onEvent("setting_remind", UMUtils.getIsVIPValue())
            // The agreement key is set only inside the dialog callback. Until that callback runs,
            // every tap shows the explanation dialog again before any permission check.
            if (MMKVUtil.get("first_install_calendar_agreement", false)) {
                PermissionManager.checkCalendarPermission(_mActivity as Activity) {
                    RemindActivity.start(_mActivity)
                }
            } else {
                AppDialog.showMessageDialog(_mActivity,
                        17,
                        "授予日历权限",
                        "提醒功能需要您授予访问日历权限，以保证能够在指定时间提醒您",
                        "好的",
                        "不需要提醒",
                        false, null) {
                    MMKVUtil.put("first_install_calendar_agreement", true)
                    PermissionManager.checkCalendarPermission(_mActivity as Activity) {
                        RemindActivity.start(_mActivity)
                    }
                }
            }
        }
    }

    /**
     * If there is no current user, the coroutine ends early and the views keep their previous
     * values. The numeric flags treat 1 as on and 0 as off; for example, isOpenCapital = 0 leaves
     * the switch unchecked and hides the capital group.
     */
    private fun refreshUser() {
        launch {
            val user = UserHelper.getInstance().user ?: return@launch
            DuckImageLoader.getImageLoader().load(DuckImageCache.getAvatar(user.avatarUrl)).apply(RequestOptions.circleCropTransform()).into(iv_avatar)
            tv_nickname.text = user.nickname
            tv_use_days.text = "${user.useDays}"
            tv_medal_count.text = "${user.medalCount}"
            //资金账户、预算、二级分类开关
            switch_capital_account.isChecked = user.isOpenCapital == 1
            group_capital.gone(user.isOpenCapital == 0)
            switch_budget.isChecked = user.isOpenBudget == 1
            switch_secondary.isChecked = user.isOpenSecondary == 1
            switch_wish.isChecked = user.isOpenWish == 1
            cl_wish.gone(user.isOpenWish == 0)
            iv_annual.gone(user.isOpenAnnualReport == 0)
            //vip
            if (VIPHelper.isVIP()) {
                iv_avatar_vip.gone(false)
                // Permanent VIPs get no end date or award text. Other VIPs see a renewal label
                // plus the end date formatted with slashes, followed by "到期".
                if (VIPHelper.isForeverVIP()) {
                    tv_vip_end_date.gone(true)
                    tv_have_award.gone(true)
                    tv_vip_status.text = gradientSpan("永久会员")
                } else {
                    tv_vip_status.text = gradientSpan("续费会员")
                    tv_vip_end_date.gone(false)
                    tv_vip_end_date.text = gradientSpan(String.format("%s 到期", TimeUtils.format(user.vipEndDate,
                            TimeUtils.getSlashYearMonthDayFormat())))
                }
            } else {
                tv_vip_status.text = gradientSpan("开通会员")
                tv_vip_end_date.gone(true)
                iv_avatar_vip.gone(true)
            }
            // The unread count is fetched on the IO dispatcher after the profile views are filled
            // in, so a slow request does not delay them. A null result and a count of zero or less
            // both hide the dot.
            val unreadCount = withContext(Dispatchers.IO) { HttpSysSetting.unreadCount()?.notificationCount }
            tv_notice_point.gone(unreadCount == null || unreadCount <= 0)
            tv_notice_point.text = "$unreadCount"
            //通知主页面
            (parentFragment as MainFragment).hidePoint(unreadCount == null || unreadCount <= 0)
        }
    }

    /**
     * The badge is hidden first, then shown for at most one reason. The "上新" flag takes priority.
     * The limited-free badge appears only for non-VIP users, and only when at least one skin in
     * SkinDBHelper.tSkin has flag 2.
     */
    fun refreshSkinBubble() {
        val mmkvSkinAlertNew = MMKVUtil.get("new_skin_bubble", false)
        tv_skin_message.gone(true)
        if (mmkvSkinAlertNew) {
            tv_skin_message.gone(false)
            tv_skin_message.text = "上新"
            tv_skin_message.background = drawable(R.drawable.shape_skin_pop_new)
        } else if (!VIPHelper.isVIP()) {
            val sList = SkinDBHelper.tSkin
            if (sList.any { it.flags.hasFlags(2) }) {
                tv_skin_message.gone(false)
                tv_skin_message.text = "限免"
                tv_skin_message.background = drawable(R.drawable.shape_skin_pop_free)
            }
        }
    }

    /**
     * The badge stays visible only while "float_alert_new" is false; the widget row's click sets
     * it to true.
     */
    fun refreshFloatBubble() {
        val mmkvFloatAlertNew = MMKVUtil.get("float_alert_new", false)
        tv_float_new.gone(mmkvFloatAlertNew)
    }

    /**
     * When the eye key is false, all three amounts show the same placeholder string and the
     * coroutine returns before summing anything.
     */
    fun refreshCapital() {
        launch {
            //隐藏色
            if (!MMKVUtil.get("mine_eye_open", true)) {
                iv_eye.setImageResource(R.mipmap.ic_eye_close)
                val str = string(R.string.mine_eye_close_str)
                tv_net_asset.text = str
                tv_total_assets.text = str
                tv_arrears.text = str
                iv_eye.drawable.tint(SkinManager.textLevel8())
                return@launch
            }
            // Only capitals with isInAll != 0 and isHide != 1 count toward the totals. Positive
            // balances are added to assets, negative ones are subtracted from arrears, and zero
            // balances are skipped. For example, balances 500, -200 and 0 give assets 500, arrears
            // 200 and net 300.
            val (totalAssets, arrears, netAsset) = withDefault {
                var tAssets = 0.0
                var tArrears = 0.0
                dataManager.capitals.forEach {
                    if (it.isInAll != 0 && it.isHide != 1) {
                        val theoryAmount = it.theoryAmount
                        if (theoryAmount > 0) {
                            tAssets = add(tAssets, theoryAmount)
                        } else if (theoryAmount < 0) {
                            tArrears = sub(tArrears, theoryAmount)
                        }
                    }
                }
                val nAsset = sub(tAssets, tArrears)
                return@withDefault Triple(tAssets, tArrears, nAsset)
            }
            iv_eye.setImageResource(R.mipmap.ic_eye_open)
            tv_net_asset.text = string(netAsset)
            tv_total_assets.text = string(totalAssets)
            tv_arrears.text = string(Math.abs(arrears))
            iv_eye.drawable.tint(SkinManager.textLevel8())
        }
    }


    /**
     * With no wishes, both sections are shown with "未设置" and empty bars. Otherwise, a wish without
     * storagePlanJson counts as a to-do item, and a wish with one counts as a savings plan.
     */
    fun refreshWish() {
        if (wishManager.wishList.isNullOrEmpty()) {
            cl_wish_plan.gone(false)
            cl_wish_todo.gone(false)
            tv_todo_cur.text = ""
            tv_todo_total.text = "未设置"
            tv_plan_cur.text = ""
            tv_plan_total.text = "未设置"
            progress_todo.setProgress(0)
            progress_plan.setProgress(0)
        } else {
            var storedAmount = 0.0/*已存*/
            var storageTotalAmount = 0.0 /*计划总额*/
            var todoCount = 0/*总数*/
            var savePlanCount = 0/*存钱计划数*/
            var todoFinishCount = 0/*完成数*/
            wishManager.wishList.forEach {
                if (it.storagePlanJson.isNullOrEmpty()) {
                    todoCount++
                    if (it.status == 1) {
                        todoFinishCount++
                    }
                } else {
                    savePlanCount++
                    if (it.amount == 0.0) {
                        storedAmount += it.saveAmount
                        storageTotalAmount += it.saveAmount
                    } else if (it.saveAmount >= it.amount) {
                        storedAmount += it.amount
                        todoCount++
                        if (it.status == 1) {
                            todoFinishCount++
                        }
                        storageTotalAmount += it.amount
                    } else {
                        storedAmount += it.saveAmount
                        storageTotalAmount += it.amount
                    }
                }
            }
            // Each section is hidden when it has nothing to count, so its bar values are not
            // shown.
            cl_wish_todo.gone(todoCount == 0)
            cl_wish_plan.gone(savePlanCount == 0)
            tv_plan_cur.text = string(storedAmount)
            tv_plan_total.text = "/" + string(storageTotalAmount)
            //计划完成数
            tv_todo_cur.text = "$todoFinishCount"
            //总数
            tv_todo_total.text = "/$todoCount"
            // A plan total of 0 sets the bar to 0 instead of dividing. For example, 30 stored out
            // of 120 gives 0.25.
            progress_plan.setPresent(if (storageTotalAmount == 0.0) 0f else (storedAmount / storageTotalAmount).toFloat())
            progress_todo.setPresent((todoFinishCount.toFloat() / todoCount))
        }
    }

    /**
     * Cancelling the children stops refreshUser and refreshCapital coroutines that are still
     * running, so they cannot write to views that no longer exist. The scope stays active for the
     * next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineContext.cancelChildren()
    }

    /**
     * Applies one gradient between two fixed colours across the whole text.
     * SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either end unstyled.
     */
    fun gradientSpan(str: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(str)
        val span = LinearGradientFontSpan(0xFFFFFFFF.toInt(), 0xFFFFF2C3.toInt())
        spannable.setSpan(span, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Called when the skin changes. progress_todo takes the new theme colours and is then re-set
     * to its current value so it redraws with them. progress_plan keeps the fixed blue colours set
     * in initView.
     */
    override fun loadSkin() {
        super.loadSkin()
        //勋章
        tv_medal_count.background = SkinManager.shape_mine_medal_bg()
        tv_medal_count.setTextColor(SkinManager.colorThemeDark())
        //会员背景
        view_vip.background = drawable(if (SkinManager.isNightMode()) R.drawable.shape_gradient_vip_night else R.drawable.shape_gradient_vip_light)
        // The background uses the theme colour at 0.1 alpha and the fill uses the full colour, the
        // same pairing as in initView.
        val newColorThemeGradual1F = mapOf(1F to SkinManager.colorThemeLight())
        val newColorThemeGradual0x01FF = mapOf(1F to alpha(SkinManager.colorThemeLight(), 0.1f))
        //愿望清单，已完成计划，总计划，0 状态颜色变化
        progress_todo.setBackgroundColors(newColorThemeGradual0x01FF)
        progress_todo.setProgressColors(newColorThemeGradual1F)
        progress_todo.setPresent(progress_todo.progressPresent)
        tv_notice_point.background = SkinManager.shape_notice_point()
        (_mActivity as BaseActivity2).loadChildSkin(root)
    }

    /**
     * Returning true is what lets onEvent receive EventBus events.
     */
    override fun isRegisterEventBus(): Boolean = true

    override fun getLayoutRes(): Int = R.layout.fragment_mine

    /**
     * The plan bar uses fixed blue colour resources and the to-do bar follows the theme. Both
     * start at 0 until refreshWish sets real values.
     */
    override fun initView() {
        val newColorThemeGradual1F = mapOf(1F to SkinManager.colorThemeLight())
        val newColorThemeGradual0x01FF = mapOf(1F to alpha(SkinManager.colorThemeLight(), 0.1f))
        val newColorGradual6186FFColor = mapOf(1F to color(R.color.blue_6186FF))
        val newColorGradual206186FFColor = mapOf(1F to color(R.color.blue_206186FF))
        progress_plan.setBackgroundColors(newColorGradual206186FFColor)
        progress_plan.setProgressColors(newColorGradual6186FFColor)
        progress_plan.setProgress(0)

        progress_todo.setBackgroundColors(newColorThemeGradual0x01FF)
        progress_todo.setProgressColors(newColorThemeGradual1F)
        progress_todo.setProgress(0)
    }

}

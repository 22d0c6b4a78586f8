/*
 * Builds a debug screen that lists labelled entries, one for each dialog or screen to preview, and
 * opens the matching dialog or activity when an entry is tapped. loadData fills the shared adapter
 * with the labels and installs it on the recycler view. initListener attaches a click listener
 * that switches on the tapped position, so the order of the addData calls and the branch numbers
 * must stay aligned. Most branches pass fixed or sample arguments, many read from the
 * StaticDataManager singleton, and only log or toast what the dialog hands back. The companion
 * start method launches the screen from any Context.
 */
package com.drasatro.duck.feature.dialog

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Announcement
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.SimpleTextRVAdapter
import com.drasatro.duck.feature.bill.refund.RefundEditActivity
import com.drasatro.duck.feature.chart.ChartTestActivity
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Category2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CheckInDialog
import com.drasatro.duck.feature.dialog.dialogs.CycleBillDialog
import com.drasatro.duck.feature.dialog.dialogs.Push2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Share2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.dialog.dialogs.UserDialog2
import com.drasatro.duck.feature.dialog.dialogs.VIP2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Widget2Dialog
import com.drasatro.duck.feature.tag.TagActivity
import com.drasatro.duck.feature.tag.TagTestActivity
import com.drasatro.duck.feature.user.invite.InviteActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.reverse
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson

/**
 * The screen's only own state is the label adapter and a reference to the shared data manager, and
 * its work happens in the BaseActivity2 overrides below.
 */
class DialogTestActivity : BaseActivity2() {
    /**
     * loadData and initListener use this same instance, so the positions the click listener
     * receives refer to the labels added here.
     */
    val adapter = SimpleTextRVAdapter()
    /**
     * Read once when the activity is constructed. Several branches take its books, capitals,
     * categories, bills and startDay as sample input, so their results depend on what the manager
     * holds at tap time.
     */
    val dataManager = StaticDataManager.getInstance()
    /**
     * loadData looks up R.id.recycler_view inside this layout, so the layout must contain a
     * RecyclerView with that id.
     */
    override fun getLayoutId(): Int =
        R.layout.fragment_recyclerview

    /**
     * Adds a spacer header, attaches the adapter to the list, then appends one label for each test
     * entry.
     */
    override fun loadData() {
        // The view is inflated against the recycler view with attachToRoot set to false, so it
        // gets that parent's layout params without being added to it. The adapter then owns it as
        // a header.
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_footer_space_bottom,
            findViewById(R.id.recycler_view), false
        )
        // The header is added before any data, so the spacer sits above the first label.
        adapter.addHeaderView(view)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Each label's index in this block is the position that initListener switches on. The
        // first label is 0, the 36th is 35 and so on, so inserting or removing a label shifts
        // every later branch.
        with(adapter) {
            addData("【账本】账本选择/恢复")
            addData("【账本】单选账本")
            addData("【账本】多选账本")
            addData("【账本】模板选择")
            addData("【账本】某账户绑定的账本选择")
            addData("【日历】日历显示筛选")
            addData("【账单】备注弹框")
            addData("【时间】选择年")
            addData("【时间】选择年月")
            addData("【时间】月起始日/账单日/还款日")
            addData("【时间】统计-自定义时间")
            addData("【时间】日期-时间")
            addData("【时间】导出时间选择")
            addData("【时间】时间")
            addData("【会员】会员介绍")
            addData("【会员】新用户优惠")
            addData("【会员】数量上限")
            addData("【会员】会员过期")
            addData("【会员】输入兑换码弹框")
            addData("【会员】邀请码弹框")
            addData("【账户】账户类型")
            addData("【账户】账户列表")
            addData("【账户】介绍关联")
            addData("【账户】介绍实时余额")
            addData("【账户】删除修改记录")
            addData("【分类】分类选择/父子类")
            addData("【分类】移除分类")
            addData("【预算】预算类型")
            addData("【预算】预算周期")
            addData("【预算】预算报告")
            addData("【预算】起始月")
            addData("【签到】薅鸭毛")
            addData("【签到】账单上限")
            addData("【签到】签到成功")
            addData("【签到】信")
            addData("【周期账单】重复周期")
            addData("【周期账单】提前提醒")
            addData("【周期账单】自定义-周")
            // This label repeats the text of the one at index 35. It is index 38 and maps to the
            // remind-cycle dialog rather than the cycle-bill time dialog.
            addData("【周期账单】重复周期")
            addData("【周期账单】选择账本")
            addData("【周期账单】自定义周期")
            addData("【分享】邀请码分享")
            addData("【用户】用户昵称修改")
            addData("【用户】邀请成功")
            addData("【用户】收支颜色选择")
            addData("【推送】发现新版本")
            addData("【推送】用户隐私协议")
            addData("【推送】需要同意协议才能操作")
            addData("【推送】图片公告")
            addData("【小部件】小部件内容显示")
            addData("【通用】消息框")
            addData("【通用】多选框")
            addData("【通用】输入框")
            addData("【通用】提示框")
            addData("【推送】限时优惠")
            addData("【推送】新用户优惠弹框v2")
            addData("【测试】退款编辑页")
            addData("【测试】注册计算函数")
            addData("【年报】年报页1")
            // This is index 59, which toggles the annual-report flag on the current user rather
            // than opening a dialog.
            addData("【年报】改变年报开关")
            addData("【年报】年报活动页")
            addData("【邀请】H5邀请页")
            addData("【年报】年报弹框")
            addData("【标签】标签弹框")
            addData("【标签】标签页")
            addData("【标签】测试标签")
        }
    }

    /**
     * The current user is read once, when the listener is installed. Only branch 43 uses this
     * captured object, while branch 59 re-reads the user from UserHelper on each tap.
     */
    override fun initListener() {
        val user = UserHelper.getInstance().user
        // Item positions follow the order of the entries added in loadData()
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            when (position) {
                // Every branch passes this activity as the context, so each dialog is shown over
                // this screen.
                0 -> Book2Dialog.showBookChoiceDialog(this)
                1 -> Book2Dialog.showBookListDialog(
                    this
                ) { book: Book -> Log.e("DialogTestActivity", "loadData: ${book.localId}") }
                // The dialog starts with an empty preselection. The callback appends each selected
                // book's toString followed by a comma, so two books A and B give "A,B,".
                2 -> Book2Dialog.showMultiBookSelectDialog(
                    this,
                    ArrayList()
                ) { books: List<Book> ->
                    val sb = StringBuilder()
                    for (book in books) {
                        sb.append(book).append(",")
                    }
                    toast { sb.toString() }
                }
                // (0 until size).random() yields an index from 0 to size-1; with three capitals
                // that is 0, 1 or 2. With no capitals the range is empty and random() throws
                // NoSuchElementException.
                3 -> Book2Dialog.showBindListDialog(
                    this, dataManager.capitals[(
                        0 until dataManager.capitals.size).random()], null
                ) { book ->
                    Log.e(
                        "DialogTestActivity",
                        "loadData: $book"
                    )
                }
                4 -> Book2Dialog.showTBookChoiceDialog(
                    this, null
                ) { book: TBook ->
                    Log.e(
                        "DialogTestActivity",
                        "onItemClick: " + book.name
                    )
                }
                5 -> Book2Dialog.showCalendarFilterDialog(
                    this,
                    ""
                ) { filter: String ->
                    Log.e(
                        "DialogTestActivity",
                        "onItemClick: " + filter
                    )
                }
                6 -> Bill2Dialog.showRemarkDialog(
                    this, "",
                    ArrayList(),
                    false, null, 0, { toast { "cancel" } }
                ) { remark -> toast { "" + remark } }
                // The dialog starts at the current year and the manager's month start day. The
                // callback gets the chosen year and a string array, which is logged joined with
                // commas.
                7 -> Time2Dialog.showYearDialog(
                    this, DuckDateHelper.curYear,
                    dataManager.startDay
                ) { year: Int, span: Array<String> -> Log.e("DialogTestActivity", "onItemClick: $year-${span.joinToString()}") }
                8 -> Time2Dialog.showYearMonthDialog(
                    this, curTime(), dataManager.startDay
                ) { year, month, day -> Log.e("DialogTestActivity", "onItemClick: $year-$month-$day") }
                9 -> Time2Dialog.showSelectMonthDayDialog(
                    this, curTime(),
                    "月起始日"
                ) { day: Int -> Log.e("DialogTestActivity", "onItemClick: $day") }
                // The dialog is seeded with a two-element string array, and the callback logs the
                // index it reports along with the returned array.
                10 -> Time2Dialog.showCustomDateDialog(
                    this, arrayOf("", "")
                ) { index: Int, span: Array<String> -> Log.e("DialogTestActivity", "onItemClick: $index--${span.joinToString()}") }
                // The dialog is seeded with the current UTC time, the start day and a precise time
                // from PCUtils, and the callback logs a nullable time string.
                11 -> Time2Dialog.showDateTimeDialog(
                    this, curUTCTime(),
                    dataManager.startDay, PCUtils.getPreciseTime()
                ) { time: String? -> Log.e("DialogTestActivity", "onItemClick: $time") }
                12 -> Time2Dialog.showExportDateDialog(this, null) { time: Array<String> -> Log.e("DialogTestActivity", "onItemClick: ${time.joinToString()}") }
                13 -> Time2Dialog.showTimeDialog(
                    this, false, true, null, 0, null
                ) { time: String? -> Log.e("DialogTestActivity", "onItemClick: $time") }
                14 -> VIP2Dialog.showIntroDialog(this, 3, false)
                15 -> VIP2Dialog.showNewUserOfferDialog(this)
                16 -> VIP2Dialog.showOverCountDialog(this, false, 3)
                17 -> VIP2Dialog.showVIPTimeOverDialog(this)
                18 -> VIP2Dialog.showInputRedeemCodeDialog(this) { onSuccess: String -> toast { "状态：$onSuccess" } }
                19 -> VIP2Dialog.showInviteCodeDialog(this) { code: String? -> toast { "" + code } }
                20 -> CapitalDialog.showCapitalTypeDialog(this)
                21 -> CapitalDialog.showCapitalListDialog(
                    this,
                    dataManager.book!!, true, true
                ) { capital -> toast { "" + capital } }
                22 -> CapitalDialog.showIntroBindDialog(this)
                23 -> CapitalDialog.showIntroRealtimeSurplusDialog(this)
                24 -> CapitalDialog.showOperatorUpdateRecord(
                    this
                ) { toast { "删除修改记录" } }
                25 -> Category2Dialog.showCategoryDialog(
                    this,
                    dataManager.categories.toMutableList()
                ) { category ->
                    Log.e(
                        "DialogTestActivity", "loadData: $category"
                    )
                }
                26 -> Category2Dialog.showDeleteCategoryHasBillDialog(
                    this, "移除分类",
                    "确认移除blabla"
                ) { choice -> toast { "" + choice } }
                27 -> BudgetDialog.showBudgetTypeDialog(this)
                28 -> BudgetDialog.showBudgetCycleDialog(
                    this
                ) { cycle -> Log.e("DialogTestActivity", "loadData: $cycle") }
                29 -> BudgetDialog.showReportDialog(
                    this, 1, true
                ) { toast { "试用" } }
                30 -> BudgetDialog.showStartMonthDialog(this, "1") { day: Int -> Log.e("DialogTestActivity", "onItemClick: $day") }
                // This call takes two lambdas. The one inside the parentheses receives a Boolean
                // and toasts it, and the trailing one toasts a fixed text.
                31 -> CheckInDialog.showCheckInDialog(
                    this, "我的",
                    { isOpen: Boolean -> toast { "" + isOpen } })
                { toast { "点了双击" } }
                32 -> CheckInDialog.showBillOverCountDialog(
                    this
                ) { limit: Boolean -> toast { "额度：$limit" } }
                33 -> CheckInDialog.showCheckInSuccessDialog(this, "签到成功")
                34 -> CheckInDialog.showLetterDialog(this, true)
                35 -> CycleBillDialog.showTimeDialog(
                    this,
                    CycleBill()
                ) { toast { "重复周期" } }
                36 -> CycleBillDialog.showAdvRemindDialog(
                    this,
                    RemindAdv()
                ) { toast { "提前提醒" } }
                37 -> CycleBillDialog.showRemindWeeksDialog(
                    this, Cycle()
                ) { cycle: Cycle ->
                    toast { "" + cycle }
                }
                38 -> CycleBillDialog.showRemindCycleDialog(
                    this,
                    Remind()
                ) { toast { "重复周期" } }
                39 -> CycleBillDialog.showBookChoiceDialog(
                    this
                ) { book -> toast { "" + book } }
                40 -> CycleBillDialog.showCustomCycleDialog(this)
                41 -> Share2Dialog.showInviteShareDialog(this)
                42 -> UserDialog2.showNicknameDialog(
                    this
                ) { nickname: String? -> toast { "" + nickname } }
                43 -> UserDialog2.showInviteSuccessDialog(this, user.nickname)
                44 -> UserDialog2.showIEColorDialog(
                    this
                ) { type -> toast { "$type" } }
                45 -> Push2Dialog.showUpgradeDialog(this, "更新内容")
                // The MMKV write runs before the dialog is shown, so any code that reads
                // first_install_agreement while the dialog is open sees false.
                46 -> {
                    MMKVUtil.put("first_install_agreement", false)
                    Push2Dialog.showAgreementDialog(this) { toast { "同意" } }
                }
                // This branch only writes false to the checkbox key; no dialog or screen opens on
                // this tap.
                47 -> MMKVUtil.put("first_install_agreement_checkbox", false)
                // A sample Announcement is built on every tap by parsing an inline JSON literal
                // with Gson. A syntax error in the literal would surface as a JsonSyntaxException
                // when this entry is tapped.
                48 -> Push2Dialog.showAnnouncementImageDialog(
                    this,
                    Gson().fromJson(
                        "{\"id\":11,\"title\":\"记账鸭\",\"content\":\"精心设计，纯净记账本。\\n钱花哪了？存钱存不住？\\n就让记账鸭来帮您解决！\",\"isTop\":0,\"versionNum\":\"2.9.0\",\"userLevel\":0,\"type\":4,\"url\":\"market://details?id\\u003dcom.drasatro.duck\",\"imgUrl\":\"http://app-assets.example/20200515DuckApp.jpg\",\"leftButtonText\":\"取消\",\"rightButtonText\":\"优先试用\",\"createDate\":\"20211029120523\",\"expireDate\":\"20211101\",\"public1\":0,\"public2\":\"\"}",
                        Announcement::class.java
                    )
                ) { toast { "公告" } }
                // dataManager.book?.localId!! throws NullPointerException when either the book or
                // its localId is null. The 3 and the empty list are passed to the dialog
                // unchanged.
                49 -> Widget2Dialog.showContentChoiceDialog(
                    this,
                    3,
                    dataManager.book?.localId!!,
                    ArrayList()
                ) { keys: Any? -> toast { "" + keys } }
                // The false and null are passed by position ahead of the trailing lambda, which
                // toasts "ok".
                50 -> AppDialog.showMessageDialog(
                    this,
                    Gravity.CENTER,
                    "消息弹框",
                    "消息内容",
                    "ok",
                    "no",
                    false,
                    null
                ) { toast { "ok" } }
                51 -> AppDialog.showMultiChoiceDialog(
                    this, "文字提示内容",
                    arrayOf("选择1", "选择2", "选择3", "...")
                ) { index -> toast { "$index" } }
                // The lambda ends with true, which becomes its return value handed back to the
                // dialog. The second callback parameter is ignored.
                52 -> AppDialog.showInputDialog(
                    this, "输入框",
                    "提示内容"
                ) { content, _ -> toast { "$content" }; true }
                53 -> AppDialog.showAlertDialog(
                    this,
                    Gravity.CENTER,
                    "提示框",
                    "提示内容",
                    "好的"
                ) { toast { "好的" } }
                // This uses the same message dialog as branch 50 but omits the null argument and
                // the trailing callback, and shows a fixed multi-line offer text.
                54 -> AppDialog.showMessageDialog(
                    this,
                    Gravity.CENTER,
                    "双11限时用户优惠",
                    "恭喜你，获得[一次]降价会员优惠购买：\n原价：25/半年   限价：19.9/半年\n原价：38/一年   限价：29.9/一年\n原价：89/永久   限价：59.9/永久\n仅此一次，不要错过哦~",
                    "马上抢购",
                    "错过就没了",
                    false
                )
                55 -> VIP2Dialog.showNewUserOffer2Dialog(this)
                // bills.get(0) throws when the bill list is empty. Otherwise the first bill's
                // localId is passed to the refund editor.
                56 -> RefundEditActivity.start(this, dataManager.bills.get(0).localId)
                57 -> ChartTestActivity.start(this)
                // The flag on the shared user is flipped with the reverse() extension. The toast
                // reads the flag after the write, so it shows the new value, and the
                // TYPE_REFRESH_USER event is posted last so subscribers see the changed user.
                59 -> {
                    UserHelper.getInstance().user.isOpenAnnualReport =
                        UserHelper.getInstance().user.isOpenAnnualReport.reverse()
                    toast { "" + UserHelper.getInstance().user.isOpenAnnualReport }
                    Event(Event.TYPE_REFRESH_USER).post()
                }
                // A title and a fixed image address are handed to WebActivity2, which opens them
                // in its own screen.
                60 -> WebActivity2.start(
                    this,
                    "测试",
                    "http://system-images.example/nianbaohuodong.png"
                )
                61 -> InviteActivity.start(this)
                62 -> Push2Dialog.showAnnualDialog(this)
                // The !! throws NullPointerException when no current book is set, before
                // TagActivity starts.
                64 -> TagActivity.start(this, dataManager.book!!)
                65 -> TagTestActivity.start(this)
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, DialogTestActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets start() be called with a non-activity Context. Combined
            // with FLAG_ACTIVITY_MULTIPLE_TASK, each call can open the screen in a new task
            // instead of bringing an existing one forward.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            context.startActivity(intent)
        }
    }
}

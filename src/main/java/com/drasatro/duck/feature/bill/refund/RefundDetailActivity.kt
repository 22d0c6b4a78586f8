/*
 * Shows one parent bill together with its child bills: a header card summarises the parent's
 * category, account, remarks and amounts, the list holds the children in reverse of their stored
 * order, and a footer repeats the parent with its creation date. The screen is opened through
 * start() with the parent's local id. initData looks that id up in the shared StaticDataManager
 * bill list and finishes the activity when the bill is missing or has no children. loadData then
 * binds the header and footer and gives the children to the adapter. A main-data EventBus event
 * reruns initData and loadData so the screen follows data changes, and tapping the header, the
 * footer or a row opens BillDetailActivity.
 */
package com.drasatro.duck.feature.bill.refund

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.Res
import com.drasatro.duck.util.add
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.getView
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
显示账单及其所有关联的退款账单详情
 */
class RefundDetailActivity : BaseActivity2() {
    /**
     * Inflated once in initView and reused; loadHeader rebinds its child views each time data is
     * reloaded.
     */
    lateinit var header: View
    /**
     * Inflated once in initView; loadFooter rebinds it on every reload.
     */
    lateinit var footer: View
    /**
     * Holds the parent's child bills, plus the header, the summary footer and a bottom spacer
     * footer.
     */
    val adapter = RefundRVAdapter()
    /**
     * Shared source of bills, categoryMap and capitalMap for every binding method here.
     */
    val dataManager = StaticDataManager.getInstance()
    /**
     * Assigned only in initData; loadData, the bind methods and the header and footer click
     * handlers all read it.
     */
    lateinit var parentBill: Bill

    override fun getLayoutId(): Int  = R.layout.activity_refund_detail

    override fun initView() {
        // Passing the RecyclerView as parent with attachToRoot false gives the view proper layout
        // params without adding it to the list.
        header = LayoutInflater.from(this).inflate(R.layout.item_header_refund, findViewById(R.id.recycler_view), false)
        adapter.addHeaderView(header)
        footer = LayoutInflater.from(this).inflate(R.layout.item_footer_refund, findViewById(R.id.recycler_view), false)
        adapter.addFooterView(footer)
        // Added after the summary footer so this spacer is the last item.
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom, findViewById(R.id.recycler_view), false))
    }

    /**
     * MAIN delivery is required because the handler rebinds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when(event.type) {
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // The header and footer read both bills and categories, so the screen rebuilds
                // from scratch when the event carries these flags.
                if(event.flags.hasFlags(Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY)) {
                    initData()
                    loadData()
                }
            }
        }
    }

    override fun initData() {
        // Same key that start() writes.
        val parentId = intent.getStringExtra(KEY_PARENT_ID)
        dataManager.bills.find {
            parentId == it.localId
        }.also {
            if(it != null) {
                parentBill = it
                // A parent without children has nothing to list, so the screen closes.
                if(parentBill.childList.isNullOrEmpty()) {
                    finish()
                }
            }else {
                finish()
            }
        }
    }

    override fun loadData() {
        loadHeader(header)
        loadFooter(footer)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // reversed() builds a new list, so the adapter works on a copy and never changes
        // parentBill.childList.
        adapter.setNewInstance(parentBill.childList.reversed().toMutableList())
    }

    fun loadHeader(holder: View) {
        val llChild = getView<LinearLayout>(holder, R.id.ll_child)
        val categoryView = getView<CategoryView>(holder, R.id.category_view)
        val tvName = getView<TextView>(holder, R.id.tv_name)
        val childView = getView<CategoryChildView>(holder, R.id.child_view)
        val tvChildName = getView<TextView>(holder, R.id.tv_child_name)
        val tvCapitalName = getView<TextView>(holder, R.id.tv_capital_name)
        val tvRealtimeSurplus = getView<TextView>(holder, R.id.tv_realtime_surplus)
        val flCapital = getView<FrameLayout>(holder, R.id.fl_capital)
        val tvRemarks = getView<TextView>(holder, R.id.tv_remarks)
        val ivImage = getView<ImageView>(holder, R.id.iv_image)
        val llRemarkPanel = getView<LinearLayout>(holder, R.id.ll_remark_panel)
        val panelChild = getView<View>(holder, R.id.panel_child)
        val tvAmount1Anchor = getView<TextView>(holder, R.id.tv_amount_1_anchor)
        val tvAmount2Anchor = getView<TextView>(holder, R.id.tv_amount_2_anchor)
        val tvAmount = getView<TextView>(holder, R.id.tv_amount)
        val tvReverseAmount = getView<TextView>(holder, R.id.tv_reverse_amount)
        val tvSumAmount = getView<TextView>(holder, R.id.tv_sum_amount)

        // 分类、0级标签
        val category = dataManager.categoryMap[parentBill.categoryId]
        // When the category is missing, the amount texts keep their layout colours and the name
        // falls back to a placeholder.
        if(category != null) {
            val amountColor: Int
            // A category with no parent is top level: the child chip is hidden and the category's
            // own colour drives the amounts.
            if(category.localParentId.isNullOrEmpty()) {
                llChild.visibility = View.GONE
                categoryView.setCategory(category)
                tvName.text = category.name
                amountColor = category.colorHex.hex2Color()
                // Prefixing 0F to the six-digit hex adds an alpha byte, which gives a faint tint
                // of the same colour.
                panelChild.background.tint("0F${category.colorHex}".hex2Color())
            }else {
                // 子标签
                if(isOpenSecondary()) {
                    // The alpha byte 1F makes this tint slightly stronger than the panel's 0F.
                    llChild.background.tint(Res.formatColor("1F${category.colorHex}"))
                    llChild.visibility = View.VISIBLE
                    childView.style = 2
                    childView.setCategory(category, true)
                    tvChildName.text = category.name
                    tvChildName.setTextColor(category.colorHex.hex2Color())
                } else {
                    llChild.visibility = View.GONE
                }
                // 0级标签
                val zero = dataManager.categoryMap[category.localParentId]
                // For a child category, the parent category's colour and name are shown in the
                // main slot, while the child appears only in the chip.
                amountColor = if(zero != null) {
                    panelChild.background.tint("0F${zero.colorHex}".hex2Color())
                    categoryView.setCategory(zero)
                    tvName.text = zero.name
                    zero.colorHex.hex2Color()
                }else {
                    0x0
                }
            }
            // All four amount texts share the colour chosen above.
            tvAmount1Anchor.setTextColor(amountColor)
            tvAmount2Anchor.setTextColor(amountColor)
            tvAmount.setTextColor(amountColor)
            tvReverseAmount.setTextColor(amountColor)
        }else {
            tvName.text = "无分类数据"
            llChild.visibility = View.GONE
            categoryView.setCategory(null)
        }
        // 资金账户
        val capital = dataManager.capitalMap[parentBill.capitalAccountId]
        // The account row is hidden when the account is not found, when the capital feature is
        // off, or when showing account names is turned off.
        val isCancel = capital == null || !isOpenCapital() || PCUtils.getShowAccountName() == false
        if(isCancel) {
            flCapital.gone(true)
        }else {
            flCapital.gone(false)
            // This screen never shows the realtime balance, only the account name.
            tvRealtimeSurplus.visibility = View.GONE
            tvCapitalName.visibility = View.VISIBLE
            capital?.let {
                tvCapitalName.text = it.name
                val icon = it.getIcon()
                if(icon != null && !TextUtils.isEmpty(icon.colorHex)) {
                    tvCapitalName.setTextColor(Res.formatColor("#${icon.colorHex}"))
                    // The alpha byte 29 gives the account label a translucent background in the
                    // icon's colour.
                    tvCapitalName.background.tint("29${icon.colorHex}".hex2Color())
                }
            }
        }
        // 辅助设置
        val childList = parentBill.childList
        // True when the bill has either remarks or images.
        val isVisible = !(parentBill.remarks.isNullOrEmpty() && parentBill.images.isNullOrEmpty())
        tvRemarks.text = parentBill.remarks
        ivImage.gone(parentBill.images.isNullOrEmpty())
        // The panel is hidden only when there are no remarks, no images and the account row is
        // hidden too.
        llRemarkPanel.gone(!isVisible && isCancel)
        // 金额
        val amount = parentBill.amount
        val reverseAmount = parentBill.reverseAmount
        // attribute 1 gets a minus sign and every other value gets a plus, so amount is shown as
        // an unsigned magnitude.
        tvAmount.text = (if(parentBill.attribute == 1) "-" else "+") + amount.string()
        tvReverseAmount.text = reverseAmount.string()
        (0 - amount).add(reverseAmount).run {
            tvSumAmount.text = (if(this > 0) "+" else "") + string()
        }
    }

    /**
     * Needed so that onEvent is registered with EventBus.
     */
    override fun isRegisterEventBus(): Boolean = true

    fun loadFooter(holder: View) {
        val llChild = getView<LinearLayout>(holder, R.id.ll_child)
        val categoryView = getView<CategoryView>(holder, R.id.category_view)
        val tvName = getView<TextView>(holder, R.id.tv_name)
        val childView = getView<CategoryChildView>(holder, R.id.child_view)
        val tvChildName = getView<TextView>(holder, R.id.tv_child_name)
        val tvCapitalName = getView<TextView>(holder, R.id.tv_capital_name)
        val tvRealtimeSurplus = getView<TextView>(holder, R.id.tv_realtime_surplus)
        val flCapital = getView<FrameLayout>(holder, R.id.fl_capital)
        val tvRemarks = getView<TextView>(holder, R.id.tv_remarks)
        val ivImage = getView<ImageView>(holder, R.id.iv_image)
        val llRemarkPanel = getView<LinearLayout>(holder, R.id.ll_remark_panel)
        val tvSumAmount = getView<TextView>(holder, R.id.tv_sum_amount)
        val tvCreateDate = getView<TextView>(holder, R.id.tv_create_date)
        val viewCircle = getView<View>(holder, R.id.view_circle)

        // 分类、0级标签
        val category = dataManager.categoryMap[parentBill.categoryId]
        // Tracks whether any category name was bound, so one fallback below covers both a missing
        // category and a missing parent category.
        var isUpdateName = false
        if(category != null) {
            if(category.localParentId.isNullOrEmpty()) {
                llChild.visibility = View.GONE
                categoryView.setCategory(category)
                // The timeline dot takes the full, opaque category colour.
                viewCircle.background.tint(category.colorHex.hex2Color())
                isUpdateName = true
                tvName.text = category.name
            }else {
                // 子标签
                if(isOpenSecondary()) {
                    llChild.background.tint(Res.formatColor("1F${category.colorHex}"))
                    llChild.visibility = View.VISIBLE
                    childView.style = 2
                    childView.setCategory(category, true)
                    tvChildName.text = category.name
                    tvChildName.setTextColor(category.colorHex.hex2Color())
                } else {
                    llChild.visibility = View.GONE
                }
                // 0级标签
                val zero = dataManager.categoryMap[category.localParentId]
                // When the parent category is missing, isUpdateName stays false and the fallback
                // resets the whole category area.
                if(zero != null) {
                    categoryView.setCategory(zero)
                    viewCircle.background.tint(zero.colorHex.hex2Color())
                    isUpdateName = true
                    tvName.text = zero.name
                }
            }
        }
        if(!isUpdateName) {
            tvName.text = "无分类数据"
            llChild.visibility = View.GONE
            categoryView.setCategory(null)
        }
        // 资金账户
        val capital = dataManager.capitalMap[parentBill.capitalAccountId]
        val isCancel = capital == null || !isOpenCapital() || PCUtils.getShowAccountName() == false
        if(isCancel) {
            flCapital.gone(true)
        }else {
            flCapital.gone(false)
            tvRealtimeSurplus.visibility = View.GONE
            tvCapitalName.visibility = View.VISIBLE
            capital?.let {
                tvCapitalName.text = it.name
                val icon = it.getIcon()
                if(icon != null && !TextUtils.isEmpty(icon.colorHex)) {
                    tvCapitalName.setTextColor(Res.formatColor(icon.colorHex))
                    tvCapitalName.background.tint("29${icon.colorHex}".hex2Color())
                }
            }
        }
        // 日期
        tvCreateDate.text = DuckDateHelper.formatDate(parentBill.createDate.local())
        // 辅助设置
        tvRemarks.text = parentBill.remarks
        // Unlike the header, the footer's remark panel ignores whether the account row is shown.
        ivImage.gone(parentBill.images.isNullOrEmpty())
        val isVisible = !(parentBill.remarks.isNullOrEmpty() && parentBill.images.isNullOrEmpty())
        llRemarkPanel.gone(!isVisible)
        // Uses the same sign rule as the header, but shows only the parent's own amount, not the
        // net sum.
        tvSumAmount.text = (if(parentBill.attribute == 1) "-" else "+") + parentBill.amount.string()
    }

    override fun initListener() {
        // Tapping a row opens that child bill's detail.
        adapter.setOnItemClickListener { _, _, position ->
            toDetail(this.adapter.getItem(position))
        }
        // The header and the footer both open the parent bill.
        header.setOnClickListener { toDetail(parentBill) }
        footer.setOnClickListener { toDetail(parentBill) }
    }

    fun toDetail(bill: Bill) {
        BillDetailActivity.start(this, bill, null, true)
    }

    companion object {
        /**
         * Extra key shared by start() and initData.
         */
        private const val KEY_PARENT_ID = "parent_id"

        @JvmStatic
        fun start(context: Context, parentId: String) {
            val starter = Intent(context, RefundDetailActivity::class.java)
                .putExtra(KEY_PARENT_ID, parentId)
            context.startActivity(starter)
        }
    }
}

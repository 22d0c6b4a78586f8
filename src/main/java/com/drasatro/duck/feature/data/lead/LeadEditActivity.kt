/*
 * Shows what importing bills from a file into one book will do before the import runs: how many
 * bills can and cannot be imported, which categories and capital accounts must still be created,
 * and which existing accounts are not yet linked to the book. All of that state lives in static
 * collections on LeadIntroActivity, which loadData reads and the user shrinks by resolving items.
 * Linking an account is done here directly. Creating a category or account happens in another
 * screen or dialog, which posts an EventBus add event; onEvent then removes the matching entry by
 * name and reloads. Confirm imports and closes, and onDestroy empties every shared collection, so
 * they must be refilled before the screen is started again.
 */
package com.drasatro.duck.feature.data.lead

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.CategoryRVAdapter
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import com.drasatro.duck.feature.category.CategoryEditActivity
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Category2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.VIPUtil
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager

import java.io.File

import kotlinx.android.synthetic.main.activity_lead_edit.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeadEditActivity : BaseActivity2() {

    companion object {
        const val TAG = "LeadEditActivity"
        /**
         * Both extras are expected: bookId is force-unwrapped when an account is linked or
         * created, and the lazy file property casts the extra to File with no null check.
         */
        @JvmStatic
        fun start(context: Context, bookId: String, file: File) {
            val intent = Intent(context, LeadEditActivity::class.java)
            intent.putExtra("book_id", bookId)
            intent.putExtra("file", file)
            context.startActivity(intent)
        }
    }

    /**
     * Invoked after a newly added category has been dropped from the pending maps and loadData has
     * been called; when null, the call is skipped.
     */
    var dialogListener: (() -> Unit)? = null
    val adapterCategory = CategoryRVAdapter<Category>()
    /**
     * Lists accounts from unBindCapitalMap, which exist but are not linked to the book; tapping
     * one links it at once.
     */
    val adapterUnbind = LeadCapitalRVAdapter()
    /**
     * Lists accounts from unCreateCapitalMap; tapping one opens a dialog to create it.
     */
    val adapterUncreate = LeadCapitalRVAdapter()
    var adapterTag = TagSimpleRVAdapter(R.layout.item_tag_lead)

    /**
     * Both extras are read lazily on first access, after the Intent is available, not at
     * construction.
     */
    val bookId: String? by lazy { intent.getStringExtra("book_id") }
    val file by lazy { intent.getSerializableExtra("file") as File }

    val dataManager: StaticDataManager = StaticDataManager.getInstance()
    var leadCategoryIds = mutableSetOf<String>()//分类id集合
    /**
     * Rebuilt from both pending category maps on each loadData, so entries already removed from
     * those maps do not linger here.
     */
    var leadCategorySet = mutableSetOf<Category>()//分类集合
    var leadTagIds = mutableSetOf<String>()//标签
    /**
     * loadData shows the tag section only when this set is non-empty.
     */
    var leadTagSet = mutableSetOf<BillTag>()//标签

    override fun initView() {
        rv_category.adapter = adapterCategory
        adapterCategory.isLead = true
        rv_tag.adapter = adapterTag
        rv_unbind_capital.adapter = adapterUnbind
        rv_uncreate_capital.adapter = adapterUncreate
        // Tags wrap onto several rows through the flexbox layout instead of one scrolling line.
        rv_tag.layoutManager = FlexboxLayoutManager(this)
    }

    /**
     * Delivered on the main thread because the handler launches work that ends in view updates
     * through loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_DISPATCH_MAIN_DATA) {
            TLog.e("logcat", "导入测试1")
            if (event.flags.hasFlags(Event.FLAG_DISPATCH_CATEGORY)) {
                TLog.e("logcat", "导入测试2")
                if (event.flags.hasFlags(Event.FLAG_ADD)) {
                    TLog.e("logcat", "导入测试3")
                    val category = event.data as? Category
                    if (category != null) {
                        TLog.e("logcat", "导入测试4")
                        launch {
                            // the category now exists, so it no longer needs to be created
                            withDefault {
                                // Both maps are keyed by category name, so a created category with
                                // a matching name clears its pending entry from each map.
                                LeadIntroActivity.unCreateECategoryMap.remove(category.name)
                                LeadIntroActivity.unCreateICategoryMap.remove(category.name)
                            }
                            // Runs only after the removal block returns, so the rebuilt category
                            // set no longer includes the category just created.
                            loadData()
                            dialogListener?.invoke()
                        }
                    }
                }
            } else if (event.flags.hasFlags(Event.FLAG_DISPATCH_CAPITAL) && event.flags.hasFlags(Event.FLAG_ADD)) {
                launch {
                    // the capital account now exists, so it no longer needs to be created
                    withDefault {
                        (event.data as? CapitalAccount)?.let {
                            // Keyed by account name, like the category maps; a data object that is
                            // not a CapitalAccount removes nothing but still triggers the reload.
                            LeadIntroActivity.unCreateCapitalMap.remove(it.name)
                        }
                    }
                    loadData()
                }
            }
        }
    }

    override fun initData() {
        // Analytics only: reports the total bill count, the pending account count and the combined
        // pending category count from both maps.
        UMUtils.onEvent("check_view")
        UMUtils.onEvent(
            "check_bill",
            UMUtils.getBillSizeSpan(LeadIntroActivity.billsCan.size + LeadIntroActivity.billsCant.size)
        )
        UMUtils.onEvent("check_account", "${LeadIntroActivity.unCreateCapitalMap.size}")
        UMUtils.onEvent("check_class", "${LeadIntroActivity.unCreateECategoryMap.size + LeadIntroActivity.unCreateICategoryMap.size}")
    }

    override fun getLayoutId(): Int = R.layout.activity_lead_edit

    override fun loadData() {
        TLog.e("logcat", "loadData")
        launch {
            TLog.e("logcat", "loadData-launch")
            TLog.e("logcat", "billsCan.size：${LeadIntroActivity.billsCan.size}")
            TLog.e("logcat", "billsCant.size：${LeadIntroActivity.billsCant.size}")
            TLog.e("logcat", "unCreateECategoryMap.size：${LeadIntroActivity.unCreateECategoryMap.size}")
            TLog.e("logcat", "unCreateICategoryMap.size：${LeadIntroActivity.unCreateICategoryMap.size}")
            TLog.e("logcat", "unBindCapitalMap.size：${LeadIntroActivity.unBindCapitalMap.size}")
            TLog.e("logcat", "unCreateCapitalMap.size：${LeadIntroActivity.unCreateCapitalMap.size}")
            // Bills with attribute 3 are reported as transfer records, the rest as consumption
            // bills. For example, 10 importable bills with 3 of attribute 3 give consumeCount 7
            // and "可导入7条消费账单，3条转账记录"; with no bills at all the last branch gives "可导入0条消费账单".
            tv_can_hint.text = LeadIntroActivity.billsCan.count { it.attribute == 3 }
                .let {
                    val consumeCount = LeadIntroActivity.billsCan.size - it
                    if (it > 0 && consumeCount > 0) "可导入${consumeCount}条消费账单，${it}条转账记录"
                    else if (it > 0) "可导入${it}条转账记录" else "可导入${consumeCount}条消费账单"
                }
            // collect the categories that still have to be created
            withDefault {
                // Cleared first so that categories removed from the maps since the previous load
                // disappear from the list.
                leadCategorySet.clear()
                leadCategorySet.addAll(LeadIntroActivity.unCreateECategoryMap.values)
                leadCategorySet.addAll(LeadIntroActivity.unCreateICategoryMap.values)
            }
            // Each section hides its hint, arrow, divider and list together when empty, and shows
            // all four again when entries reappear.
            if (leadCategorySet.size == 0) {
                tv_category_hint.gone(true)
                iv_arrow1.gone(true)
                line1.gone(true)
                rv_category.gone(true)
            } else {
                tv_category_hint.gone(false)
                iv_arrow1.gone(false)
                line1.gone(false)
                rv_category.gone(false)

                // parentCount counts top-level categories and childCount sums their shown children, with a
                // null list counting as 0. For example, two categories with 3 and 0 children give
                // "2个新增大类，3个新增小类".
                var parentCount = 0
                var childCount = 0
                leadCategorySet.forEach {
                    parentCount++
                    childCount += it.childShowList?.size ?: 0
                }
                tv_category_hint.text =
                    "${parentCount}个新增大类${if (childCount > 0) "，${childCount}个新增小类" else ""}"
                // Hands the adapter a new list copied from the set, so later changes to the set do
                // not reach the adapter's data.
                adapterCategory.setNewInstance(leadCategorySet.toMutableList())
            }
            if (leadTagSet.size == 0) {
                tv_tag_hint.gone(true)
                iv_arrow4.gone(true)
                line4.gone(true)
                rv_tag.gone(true)
            } else {
                tv_tag_hint.gone(false)
                iv_arrow4.gone(false)
                line4.gone(false)
                rv_tag.gone(false)
                tv_tag_hint.text = "${leadTagSet.size}个新增标签"
                adapterTag.setNewInstance(leadTagSet.toMutableList())
            }
            // The count and the list both come from the same map, so they match after every
            // reload.
            if (LeadIntroActivity.unBindCapitalMap.size == 0) {
                tv_unbind_capital_hint.gone(true)
                iv_arrow2.gone(true)
                line2.gone(true)
                rv_unbind_capital.gone(true)
            } else {
                tv_unbind_capital_hint.gone(false)
                iv_arrow2.gone(false)
                line2.gone(false)
                rv_unbind_capital.gone(false)
                tv_unbind_capital_hint.text = "${LeadIntroActivity.unBindCapitalMap.size}个未关联账户"
                adapterUnbind.setNewInstance(LeadIntroActivity.unBindCapitalMap.values.toMutableList())
            }
            if (LeadIntroActivity.billsCant.size == 0) {
                iv_icon2.gone(true)
                tv_cant_hint.gone(true)
            } else {
                // Same split as the importable bills: 2 bills of attribute 3 and 1 other give
                // "无法导入1条消费账单，2条转账记录".
                val transferCount = LeadIntroActivity.billsCant.count { it.attribute == 3 }
                val consumeCount = LeadIntroActivity.billsCant.size - transferCount
                tv_cant_hint.text = if (transferCount > 0 && consumeCount > 0) "无法导入${consumeCount}条消费账单，${transferCount}条转账记录"
                else if (transferCount > 0) "无法导入${transferCount}条转账记录" else "无法导入${consumeCount}条消费账单"
            }
            if (LeadIntroActivity.unCreateCapitalMap.size == 0) {
                tv_uncreate_capital_hint.gone(true)
                iv_arrow3.gone(true)
                line3.gone(true)
                rv_uncreate_capital.gone(true)
            } else {
                // The count and the list both come from unCreateCapitalMap, so they match after
                // every reload.
                tv_uncreate_capital_hint.text = "${LeadIntroActivity.unCreateCapitalMap.size}个不存在账户"
                adapterUncreate.setNewInstance(LeadIntroActivity.unCreateCapitalMap.values.toMutableList())
            }
        }
    }

    /**
     * Toggles one section: collapsing uses the fully rounded card background and a down arrow,
     * expanding uses a top-only rounded background so the card joins the list below, with an up
     * arrow.
     */
    private fun showHideRv(list: RecyclerView, line: View, hint: TextView, arrow: ImageView) {
        if (list.isVisible) {
            list.gone(true)
            line.gone(true)
            hint.setBackgroundResource(R.drawable.shape_round_white_radius_8)
            arrow.setImageResource(R.mipmap.ic_arrow_black_down)
        } else {
            list.gone(false)
            line.gone(false)
            hint.setBackgroundResource(R.drawable.shape_round_top_white_radius_8)
            arrow.setImageResource(R.mipmap.ic_arrow_black_top)
        }
        // Tinted after the resource is set, because setBackgroundResource replaces the drawable
        // and would drop an earlier tint.
        hint.background.tint(SkinManager.colorCardBackground())
    }

    override fun initListener() {
        tv_category_hint.setOnClickListener { showHideRv(rv_category, line1, tv_category_hint, iv_arrow1) }

        tv_tag_hint.setOnClickListener { showHideRv(rv_tag, line4, tv_tag_hint, iv_arrow4) }

        tv_unbind_capital_hint.setOnClickListener { showHideRv(rv_unbind_capital, line2, tv_unbind_capital_hint, iv_arrow2) }

        tv_uncreate_capital_hint.setOnClickListener { showHideRv(rv_uncreate_capital, line3, tv_uncreate_capital_hint, iv_arrow3) }

        // A category with no children shown is edited directly; otherwise a dialog picks one
        // child, which is edited with the parent's attribute and book id.
        adapterCategory.setOnItemClickListener { _, _, position ->
            val lead = adapterCategory.getItem(position)
            if (lead.childShowList.isNullOrEmpty()) {
                CategoryEditActivity.start(this, lead, lead.attribute, lead.accountBookId, true)
            } else {
                Category2Dialog.showLeadChildCategoryDialog(this, lead) { _, child, _ ->
                    CategoryEditActivity.start(this, child, lead.attribute, lead.accountBookId, true)
                }
            }
        }
        adapterUnbind.setOnItemClickListener { _, _, position ->
            val item = adapterUnbind.getItem(position)
            // Links the account to the book first, then drops it from the pending map by name and
            // reloads so the row leaves the unlinked list. Throws if the activity was started
            // without a book id.
            CapitalBindBookDBHelper2.insert(bookId!!, item.localId)
            LeadIntroActivity.unBindCapitalMap.remove(item.name)
            loadData()
        }
        adapterUncreate.setOnItemClickListener { _, _, position ->
            if (VIPUtil.isCapitalOverCount(this)) {
                return@setOnItemClickListener
            }
            val item = adapterUncreate.getItem(position)
            // Throws if the book id is absent from bookMap; a created account is later reported
            // back through the capital add event.
            CapitalDialog.showCapitalTypeDialog(this, item, dataManager.bookMap[bookId]!!)
        }
        tv_confirm.setOnFastClickListener {
            // finish runs only after importLeadBills returns, so the screen stays open for the
            // whole import.
            launch {
                // import the bills of the file into the book, then leave
                importLeadBills(this)
                finish()
            }
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties all shared import state when the screen is destroyed, whether or not the user
        // confirmed, so loadData shows empty sections until the collections are filled again.
        LeadIntroActivity.billsCan.clear()
        LeadIntroActivity.billsCant.clear()
        LeadIntroActivity.unBindCapitalMap.clear()
        LeadIntroActivity.unCreateCapitalMap.clear()
        LeadIntroActivity.unCreateECategoryMap.clear()
        LeadIntroActivity.unCreateICategoryMap.clear()
    }

    /**
     * One row layout serves both account lists; the action text depends on the account's iconId.
     */
    class LeadCapitalRVAdapter : BaseQuickAdapter<CapitalAccount, BaseViewHolder>(R.layout.item_lead_capital) {
        override fun convert(holder: BaseViewHolder, item: CapitalAccount) {
            (holder.itemView.context as BaseActivity2).loadChildSkin(holder.itemView)
            holder.setText(R.id.tv_name, item.name)
            val iv = holder.getView<ImageView>(R.id.iv_icon)
            // iconId 0 marks an account to be created: it shows "创建" and the uncreate marker, and
            // no icon is set. Any other value shows "关联", hides the marker and draws the account's
            // icon.
            if (item.iconId == 0L) {
                holder.setText(R.id.tv_action, "创建")
                holder.setGone(R.id.iv_uncreate, false)
            } else {
                holder.setGone(R.id.iv_uncreate, true)
                holder.setText(R.id.tv_action, "关联")
                iv.setCapital(item)
            }
        }
    }

}

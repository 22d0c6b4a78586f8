/*
 * Builds the bottom sheets and centred dialogs for capital accounts: an account picker for a book,
 * two type pickers that open the matching edit screen, and a few intro and confirm dialogs. Each
 * dialog follows the same chain: a TDialog is set up against the current Activity by initDialog,
 * filled from a layout in covert, and then shown. The account picker can lead on to the type
 * picker through createNew. The type pickers pass one of the TYPE constants to clickItem or
 * clickAccountItem, which start the edit Activity and dismiss the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.adapter.CapitalDialogRVAdapter
import com.drasatro.duck.feature.capital.afa.CapitalAddFromAllActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditCapitalActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditCreditActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditDebtActivity2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.VIPUtil
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.filterNotDebt
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * Stateless holder; every dialog reads shared data such as StaticDataManager and SkinManager at
 * the moment it is built.
 */
object CapitalDialog {

    /**
     * 实时余额介绍
     */
    fun showIntroRealtimeSurplusDialog(context: Context) {
        // Centred dialog 35 margin from the edges; its only button just dismisses it.
        TDialog(context)
            .initDialog {
                margin = 35F
                gravity = Gravity.CENTER
            }
            .covert(R.layout.dialog_intro_realtime_surplus) { dialog ->
                setOnClickListener(R.id.tv_i_know) {
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Lists the book's accounts other than debt ones. A picked account goes to listener, the
     * optional "none" header sends null, and the optional footer starts adding an account instead
     * of returning one.
     */
    fun showCapitalListDialog(
        context: Context,
        book_: Book,
        showNone: Boolean = false,
        showAdd: Boolean = false,
        listener: ((CapitalAccount?) -> Unit)? = null
    ) {
        TDialog(context)
            .initDialog {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_capital_account) { dialog ->
                val rv = getView<RecyclerView>(R.id.rv_content)
                val group = getView<Group>(R.id.group_list)
                val ivEmpty = getView<ImageView>(R.id.iv_empty)
                val tvEmpty = getView<TextView>(R.id.tv_empty)
                val clRoot = getView<View>(R.id.cl_root)
                val staticData = StaticDataManager.getInstance()
                val adapter = CapitalDialogRVAdapter()
                rv.adapter = adapter
                // Kept as a separate list so the footer handler can compare its size with all
                // accounts. Debt accounts are removed by filterNotDebt before the adapter sees
                // them.
                val capitals =
                    book_.getCapitalList().filterNotDebt()
                        .toMutableList()
                adapter.setNewInstance(capitals)
                setText(R.id.tv_title, book_.name + "账户")
                if (showNone) {
                    // The header is inflated without a parent, so its root layout params are not
                    // taken from the list. Choosing it reports null, which callers can treat as
                    // "not in any account".
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_header_capital_not_in_all, null, false).apply {
                            adapter.addHeaderView(this)
                            this.setOnClickListener {
                                listener?.invoke(null)
                                dialog.dismiss()
                            }
                        }
                }

                // 列表较长时限制弹窗高度
                if (adapter.itemCount > 4) {
                    (clRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Height grows 59 dp per row past four on top of 306 dp and is capped at
                        // 483 dp. For 6 items: (6-4)*59+306 = 424 dp. For 8 items: 542 dp, capped
                        // to 483. The count is read before the footer is added below, so the
                        // footer is not part of it.
                        height = 483.dp.coerceAtMost(((adapter.itemCount - 4) * 59 + 306).dp)
                    }
                }
                if (showAdd) {
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_footer_capital_add, null, false).apply {
                            // The footer's text and icon colours come from the current skin,
                            // because the inflated view does not follow theme changes by itself.
                            findViewById<TextView>(R.id.tv_til).setTextColor(SkinManager.textLevel1())
                            findViewById<ImageView>(R.id.iv_icon).drawable
                                .tint(SkinManager.colorThemeLight())
                            adapter.addFooterView(this)
                            this.setOnClickListener {
                                // The list dialog closes before the next dialog or screen opens,
                                // so the two are never stacked.
                                dialog.dismiss()
                                // Only when more non-hidden accounts exist overall than this book
                                // shows is there something to add from all accounts. Otherwise the
                                // user goes straight to creating a new one. The comparison uses
                                // the list after debt accounts were removed.
                                if (staticData.capitals.filterNotHide().size > capitals.size) {
                                    AppDialog.showMultiChoiceDialog(
                                        context, null,
                                        arrayOf("从所有账户添加", "创建新账户")
                                    ) { index ->
                                        if (index == 0) {
                                            UMUtils.onEvent("assets_add", "记账")
                                            CapitalAddFromAllActivity.start(context, book_)
                                        } else {
                                            createNew(context)
                                        }
                                    }
                                } else {
                                    createNew(context)
                                }
                            }
                        }
                }

                // Three states for the list group. With no accounts at all, the layout's own empty
                // image and text stay. With accounts that are not linked to this book, those are
                // swapped for the bind image and text. Otherwise the group is passed true.
                if (staticData.capitals.isEmpty()) {
                    group.gone(false)
                } else if (capitals.isEmpty()) {
                    ivEmpty.setImageResource(R.mipmap.ic_empty_dialog_bind)
                    tvEmpty.setText("暂无关联账户")
                    group.gone(false)
                } else {
                    group.gone(true)
                }

                adapter.setOnItemClickListener { _, _, position ->
                    val item = adapter.getItem(position)
                    // A frozen account opens the VIP intro and keeps the dialog open; the listener
                    // is not called for it.
                    if (item.isFreeze) {
                        VIPIntroSingleActivity.start(context, 12)
                        return@setOnItemClickListener
                    }
                    listener?.invoke(item)
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Type picker for creating an account. Both flags are passed unchanged to the edit screen for
     * whichever of the five rows is tapped.
     */
    fun showCapitalTypeDialog(
        context: Context,
        fromTotal: Boolean = false,
        createdToDetail: Boolean = true
    ) {
        TDialog(context)
            .initDialog {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_capital_type) { dialog ->
                setOnClickListener(R.id.view_type_capital) {
                    clickItem(context, fromTotal, createdToDetail, dialog, TYPE_CAPITAL)
                }
                setOnClickListener(R.id.view_type_credit) {
                    clickItem(context, fromTotal, createdToDetail, dialog, TYPE_CREDIT)
                }
                setOnClickListener(R.id.view_type_top_up) {
                    clickItem(context, fromTotal, createdToDetail, dialog, TYPE_TOP_UP)
                }
                setOnClickListener(R.id.view_type_invest) {
                    clickItem(context, fromTotal, createdToDetail, dialog, TYPE_INVEST)
                }
                setOnClickListener(R.id.view_type_debt) {
                    clickItem(context, fromTotal, createdToDetail, dialog, TYPE_DEBT)
                }
            }
            .show()
    }

    /**
     * Type picker for an existing account and book. The debt row and the views tied to it are
     * hidden, so only four types remain, and the sheet is shortened to a fixed 300 dp.
     */
    fun showCapitalTypeDialog(context: Context, capital: CapitalAccount, book: Book) {
        TDialog(context)
            .initDialog {
                gravity = Gravity.BOTTOM
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
                navBarColor = SkinManager.bgCard()
            }
            .covert(R.layout.dialog_capital_type) { dialog ->
                setGone(R.id.view_type_25, true)
                setGone(R.id.tv_anchor9, true)
                setGone(R.id.tv_anchor10, true)
                setGone(R.id.view_type_debt, true)
                (getView<View>(R.id.cl_root).layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = 300.dp
                }
                setOnClickListener(R.id.view_type_capital) {
                    clickAccountItem(context, capital, book, dialog, TYPE_CAPITAL)
                }
                setOnClickListener(R.id.view_type_credit) {
                    clickAccountItem(context, capital, book, dialog, TYPE_CREDIT)
                }
                setOnClickListener(R.id.view_type_top_up) {
                    clickAccountItem(context, capital, book, dialog, TYPE_TOP_UP)
                }
                setOnClickListener(R.id.view_type_invest) {
                    clickAccountItem(context, capital, book, dialog, TYPE_INVEST)
                }
            }
            .show()
    }

    /**
     * The confirm button runs listener before dismissing; the close icon dismisses without calling
     * it.
     */
    fun showOperatorUpdateRecord(context: Context, listener: () -> Unit) {
        TDialog(context)
            .initDialog {
                gravity = Gravity.BOTTOM
                navBarColor = SkinManager.bgCard()
                inAnim = R.anim.slide_enter
                outAnim = R.anim.slide_exit
            }
            .covert(R.layout.dialog_operator_update_record) { dialog ->
                setOnClickListener(R.id.iv_close) {
                    dialog.dismiss()
                }
                setOnClickListener(R.id.tv_confirm) {
                    listener()
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * 绑定介绍
     */
    fun showIntroBindDialog(context: Context) {
        // Cannot be cancelled from outside, so it closes only through its button. The analytics
        // event fires when the content is built, not on tap.
        TDialog(context)
            .initDialog {
                margin = 35F
                gravity = Gravity.CENTER
                isCancelable = false
            }
            .covert(R.layout.dialog_intro_bind) { dialog ->
                UMUtils.onEvent("assets_create_bindhelp")
                setOnClickListener(R.id.tv_i_know) {
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * 依附当前 Activity 初始化弹窗，[config] 中设置弹窗样式
     */
    private inline fun TDialog.initDialog(config: TDialog.() -> Unit): TDialog {
        (context as? Activity)?.let {
            // Everything here runs only when context is an Activity. For any other context the
            // dialog comes back without window, root views or config applied.
            isInit = true
            KeyboardUtils.hideSoftInput(it)
            window = it.window
            decorView = it.window.decorView
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            // config runs after the defaults are set, so it can override them. The dim and
            // keyboard steps that follow read the values config left behind.
            config()
            // 夜间模式下加深遮罩
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            if (useCalcKeyboard) {
                // Created after config, because config is where useCalcKeyboard gets switched on.
                calcKeyboard = CalcKeyboard(context)
            }
        }
        return this
    }

    /**
     * Goes no further when VIPUtil reports the account limit reached. Otherwise it opens the
     * creation type picker with both flags false.
     */
    private fun createNew(context: Context) {
        if (VIPUtil.isCapitalOverCount(context)) {
            return
        }
        UMUtils.onEvent("assets_create", "记账")
        showCapitalTypeDialog(context, false, false)
    }

    /**
     * These values double as the type argument passed to CapitalEditCapitalActivity for the
     * capital, top-up and invest rows.
     */
    private const val TYPE_CAPITAL = 1
    private const val TYPE_CREDIT = 2
    private const val TYPE_TOP_UP = 3
    private const val TYPE_INVEST = 4
    private const val TYPE_DEBT = 5

    private fun clickItem(
        context: Context,
        fromTotal: Boolean,
        createdToDetail: Boolean,
        dialog: TDialog,
        type: Int
    ) {
        // Capital, top-up and invest share CapitalEditCapitalActivity and are told apart by type.
        // Credit and debt each have their own screen.
        when (type) {
            TYPE_CAPITAL -> {
                CapitalEditCapitalActivity.start(
                    context,
                    type,
                    fromTotal = fromTotal,
                    createdToDetail = createdToDetail
                )
            }
            TYPE_CREDIT -> {
                CapitalEditCreditActivity.start(
                    context,
                    fromTotal = fromTotal,
                    createdToDetail = createdToDetail
                )
            }
            TYPE_TOP_UP, TYPE_INVEST -> {
                CapitalEditCapitalActivity.start(
                    context,
                    type,
                    fromTotal = fromTotal,
                    createdToDetail = createdToDetail
                )
            }
            else -> {
                // Reached for TYPE_DEBT and for any value not matched above.
                CapitalEditDebtActivity2.start(
                    context,
                    fromTotal = fromTotal,
                    createdToDetail = createdToDetail
                )
            }
        }
        // Dismisses after start is called, whichever branch ran.
        dialog.dismiss()
    }

    private fun clickAccountItem(
        context: Context,
        capital: CapitalAccount,
        book: Book,
        dialog: TDialog,
        type: Int
    ) {
        // Capital, top-up and invest go to CapitalEditCapitalActivity with the type. Every other
        // value, in practice credit since the debt row is hidden, opens CapitalEditCreditActivity.
        // Both get the existing account and book plus true.
        when (type) {
            TYPE_CAPITAL, TYPE_TOP_UP, TYPE_INVEST -> {
                CapitalEditCapitalActivity.start(context, type, capital, book, true)
            }
            else -> {
                CapitalEditCreditActivity.start(context, capital, book, true)
            }
        }
        dialog.dismiss()
    }

}

/*
 * Shows one capital account's records for a date span, with a header that sums inflow, outflow and
 * balance, tabs for all, transfers or balance corrections, and a book filter. initView wires the
 * header and footers into the adapter, and loadData resolves the account and its colours. refresh
 * then takes rows from CapitalDetailActivity's shared rawData or groupMonthRawData, and
 * processRawData filters them by type and selectBook, computes the totals and hands the list to
 * the adapter. Tab clicks, book picks and the dispatched event rerun this path. On scroll, a float
 * panel fades in as the header leaves, and the bottom bar slides away or back.
 */
package com.drasatro.duck.feature.capital.detail

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.common.BillListProvider
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.db.CapitalDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.getAmountOffset2
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.util.ext.withDefault
import kotlinx.android.synthetic.main.activity_capital_detail_list.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.absoluteValue

class CapitalDetailListActivity : BaseActivity2() {

	/**
	 * Two date strings: index 0 is the start and index 1 is the end. Ranges over them compare as
	 * strings, so the format must sort by time.
	 */
	lateinit var dateSpan: Array<String>
	var capitalId: String? = null
	/**
	 * Rows for the current span, rebuilt by each refresh; tab and book switches only refilter it.
	 */
	lateinit var rawData: MutableList<RTAmountWrapper<*>>
	/**
	 * Assigned in loadData only when the account is found in the cache or the database.
	 */
	lateinit var capital: CapitalAccount
	var selectBook: Book? = null
	/**
	 * True from the start to the end of a slide-out, so scrolling does not start animateOut again
	 * mid-animation.
	 */
	var isAnimationOut = false
	var type = 0 // 0全部 1转账 2改余额

	lateinit var tvAll: TextView
	lateinit var tvTransfer: TextView
	lateinit var tvUpdate: TextView
	lateinit var tvAllRecord: TextView

	/**
	 * Scroll distance over which the float panel fades from 0 to 1 alpha.
	 */
	val headerHeight: Int by lazy { statusBarHeight(this) + 78.dp }
	val layoutManager: LinearLayoutManager by lazy { object : LinearLayoutManager(this) {} }
	lateinit var emptyView: View

	val curBook: Book? by lazy { intent.getParcelableExtra<Parcelable>("book") as? Book }


	lateinit var barIncome: View // 进度条 流入值
	lateinit var barExpense: View // 进度条 流出值
	lateinit var barSurplus: View // 进度条 余额值

	lateinit var tvIncome: TextView // 流入
	lateinit var tvExpense: TextView // 流出
	lateinit var tvSurplus: TextView // 余额

	lateinit var tvIncomeValue: TextView // 流入值
	lateinit var tvSurplusValue: TextView // 余额值
	lateinit var tvExpenseValue: TextView // 流出值


	val adapter: BillRVAdapter by lazy { BillRVAdapter(mutableListOf(), 5, this) }

	override fun isRegisterEventBus(): Boolean = true


	val dataManager = StaticDataManager.getInstance()

	var argbEvaluator = ArgbEvaluator()

	private val INTERPOLATOR: Interpolator = FastOutSlowInInterpolator()

	override fun getLayoutId(): Int = R.layout.activity_capital_detail_list

	override fun initView() {
		// The extra is required; start always puts it.
		dateSpan = intent.getStringArrayExtra("date_span")!!
		capitalId = intent.getStringExtra("capital_id")

		val header = LayoutInflater.from(this).inflate(R.layout.item_header_capital_detail_list, null, false)

		tvAll = header.findViewById(R.id.tv_all)
		tvTransfer = header.findViewById(R.id.tv_transfer)
		tvUpdate = header.findViewById(R.id.tv_update)
		tvAllRecord = header.findViewById(R.id.tv_all_record)

		barIncome = header.findViewById(R.id.bar_income)
		barExpense = header.findViewById(R.id.bar_expense)
		barSurplus = header.findViewById(R.id.bar_surplus)


		tvIncome = header.findViewById(R.id.tv_income)
		tvExpense = header.findViewById(R.id.tv_expense)
		tvSurplus = header.findViewById(R.id.tv_surplus)

		tvIncomeValue = header.findViewById(R.id.tv_income_value)
		tvSurplusValue = header.findViewById(R.id.tv_surplus_value)
		tvExpenseValue = header.findViewById(R.id.tv_expense_value)


		// The header goes first. The empty view is added as a footer before the bottom spacer, so
		// it sits above it.
		adapter.addHeaderView(header)
		emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_debt, null, false)
		adapter.addFooterView(emptyView)
		recycler_view.adapter = adapter
		recycler_view.layoutManager = layoutManager

		adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom_120dp, recycler_view, false))
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: Event) {
		when (event.type) {
			// Event type 53 reloads from CapitalDetailActivity's shared data.
			Event.TYPE_DISPATCH_CAPITAL_RAW_DATA -> {
				refresh()
			}
		}
	}

	override fun loadData() {
		tvAll.isSelected = true

		// The book extra is only the initial filter; the book dialog can replace it later.
		selectBook = curBook

		val eColor = PCUtils.getEColor()
		val iColor = PCUtils.getIColor()

		tint(barIncome.background, iColor)
		tvIncome.setTextColor(iColor)
		tvIncomeValue.setTextColor(iColor)
		tv_float_income.setTextColor(iColor)


		tint(barExpense.background, eColor)
		tvExpense.setTextColor(eColor)
		tvExpenseValue.setTextColor(eColor)
		tv_float_expense.setTextColor(eColor)


		// 设置账户标签色
		val account = dataManager.capitalMap[capitalId] ?: CapitalDBHelper.queryById(capitalId!!)

		if (account != null) {
			capital = account

			// Falls back to the base colour when the account's icon or its colour is missing.
			val tColor = getIcon(account)?.colorHex?.hex2Color() ?: R.color.base_color.color()
			tint(tv_add_bill.background, tColor)
			tint(tv_repayment.background, tColor)
			tint(float_bar.background, tColor)
			tv_float_surplus.setTextColor(tColor)

			tint(barSurplus.background, tColor)
			tvSurplus.setTextColor(tColor)
			tvSurplusValue.setTextColor(tColor)
		}


		adapter.capital = capital

		// Accounts of type 2 have their balance rows labelled differently by the adapter.
		if (capital.type == 2) {
			adapter.surplusTag = "欠款"
		}
		refresh()

	}


	fun refresh() {
		// A span longer than 31 days is treated as a year view and filters the full shared list.
		// Example: a 365-day span filters rawData and titles the page with the start's year, while
		// a 30-day span takes the month group keyed by its start.
		if (dayCount(dateSpan[1], dateSpan[0]) > 31) {
			rawData = CapitalDetailActivity.rawData.filter {
				val from = dateSpan[0]
				val to = dateSpan[1]
				it.createDate in from..to
			}.toMutableList()

			tv_title.text = "${dateSpan[0].getYear()}年"
		} else {
			// A month with no group yields an empty list rather than failing.
			rawData = CapitalDetailActivity.groupMonthRawData[dateSpan[0]]?.toMutableList()
					?: mutableListOf()
			tv_title.text = "${TimeUtils.format(dateSpan[0], TimeUtils.getMonthDayFormat())}-${TimeUtils.format(dateSpan[1], TimeUtils.getMonthDayFormat())}"
		}
		processRawData()
	}


	fun processRawData() {
		// income and expense are set by callbacks inside the first withDefault block, so they are
		// only read after that block returns.
		launch {
			tvAllRecord.text = selectBook?.let { "${it.name}账本" } ?: "全部记录"
			// createDate is compared against these converted strings, so both must use the same
			// UTC form.
			val from = dateSpan[0].utc()
			val to = dateSpan[1].utc()

			var income = 0.0
			var expense = 0.0
			val list = withDefault {
				buildCapitalList(from, to, {
					income = it
				}) {
					expense = it
				}
			}
			// The balance comes from the full shared list up to the span's end, so it ignores the
			// tab and book filters.
			val surplus = withDefault { realtimeAmount(to) }

			tvIncomeValue.text = income.string()
			tvExpenseValue.text = expense.string()
			tvSurplusValue.text = surplus.string()

			tv_float_income.text = "流入 ${income.string()}"
			tv_float_expense.text = "流出 ${expense.string()}"
			tv_float_surplus.text = "余额 ${surplus.string()}"

			emptyView.gone(list.size > 0)

			// Replaces the adapter's whole list, day headers included.
			adapter.setNewInstance(list)
		}
	}

	/**
	 * Rows of the span [from, to] (UTC) for the current tab (1 transfers, 2 balance corrections) and
	 * picked book, under day headers. The inflow and outflow of the listed bills go to the two
	 * callbacks; refundable bills add no outflow and corrections add to neither.
	 */
	fun buildCapitalList(from: String, to: String, incomeListener: (Double) -> Unit, expenseListener: (Double) -> Unit): MutableList<MultiItemEntity> {
		val res = rawData.filter {
			val item = it.item
			var flag = it.createDate in from..to && when (type) {
				1 -> item is Bill && item.attribute == 3
				2 -> item is CapitalAmountUpdateRecordBean
				else -> true
			}
			// The book filter applies to bills only, so corrections stay listed for any book.
			if (flag && item is Bill && selectBook != null && selectBook?.localId != item.accountBookId) {
				flag = false
			}
			flag
		}
		var income = 0.0
		var expense = 0.0
		res.forEach {
			val item = it.item
			// Example: an offset of +50 adds 50 to inflow. An offset of -30 adds 30 to outflow,
			// unless the bill is refundable, in which case it adds nothing.
			if (item is Bill) {
				val offset = item.getAmountOffset2(capital.localId)
				if (offset > 0) {
					income = add(income, offset)
				} else if (!item.isRefundable()) {
					expense = add(expense, offset.absoluteValue)
				}
			}
		}
		incomeListener(income)
		expenseListener(expense)
		return BillListProvider.addDateItem(res, capital.localId, capital.type)
	}

	/** The account's balance after its last record before [time] (UTC), over all its records. */
	fun realtimeAmount(time: String): Double =
		DuckCalcHelper.getTimeNodeRealTimeAmount(time, CapitalDetailActivity.rawData)

	override fun initListener() {

		// Keeps exactly one tab selected, the one just clicked.
		fun selectToggle(activity: CapitalDetailListActivity, view: View) {
			activity.tvAll.isSelected = false
			activity.tvTransfer.isSelected = false
			activity.tvUpdate.isSelected = false
			view.isSelected = true
		}

		// Tabs only change type and refilter. They do not reload rawData from the shared data.
		tvAll.setOnClickListener {
			selectToggle(this, it)
			type = 0
			processRawData()
		}
		tvTransfer.setOnClickListener {
			selectToggle(this, it)
			type = 1
			processRawData()
		}
		tvUpdate.setOnClickListener {
			selectToggle(this, it)
			type = 2
			processRawData()
		}


		tvAllRecord.setOnClickListener {

			// The picked book replaces selectBook, and the list and totals are rebuilt for it.
			Book2Dialog.showBindListDialog(this, capital, selectBook) {
				selectBook = it
				processRawData()
			}
		}

		recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				whenRecyclerViewScroll(dy)
			}
		})

		// 添加账单
		tv_add_bill.setOnFastClickListener {
			clickAddBill()
		}
		// debt 还款
		tv_repayment.setOnFastClickListener {
		}

		// Tapping the float panel scrolls back to the header.
		view_float_panel.setOnClickListener {
			recycler_view.smoothScrollToPosition(0)
		}

		// 多选
		adapter.longClickListener = {
			float_panel_shadow.invisible(it)
			view_float_panel.invisible(it)
			ll_float_value.invisible(it)
			if (it) {
				// Entering multi-select slides the bottom bar out. whenRecyclerViewScroll will not
				// bring it back while the multi-select view is showing.
				UMUtils.onEvent("choice_visit", "账户明细")
				animateOut()
			} else {
				animateIn()
			}
		}
	}

	private fun clickAddBill() {
		// A frozen account opens the VIP intro instead of the bill editor.
		if (capital.isFreeze) {
			VIPIntroSingleActivity.start(this, 12)
			return
		}

		// Adding a bill needs at least one book linked to the account.
		if (capital.getBookList().isNotEmpty()) {
			UMUtils.onEvent("account_add")
			BillEditActivity2.start(this, capitalId = capitalId)
		} else {
			toast { "该账户未关联账本" }
		}
	}

	fun whenRecyclerViewScroll(dy: Int) {
		// Example: with headerHeight 300 px and the header scrolled 150 px, alpha is 0.5.
		// getScrollYDistance caps the distance, so alpha never exceeds 1.
		val alpha = getScrollYDistance() * 1.0f / headerHeight
		float_panel_shadow.alpha = alpha
		view_float_panel.alpha = alpha
		ll_float_value.alpha = alpha
		// Scrolling the content up (dy > 0) hides a visible bar. Scrolling down shows it again,
		// unless multi-select is showing.
		if (dy > 0 && !isAnimationOut && cl_float_bottom.visibility == View.VISIBLE) {
			animateOut()
		} else if (dy < 0 && cl_float_bottom.visibility != View.VISIBLE && !adapter.multiSelectView.showing) {
			animateIn()
		}
	}

	/**
	 * Position 0 is the header. Once it is recycled off screen, the full headerHeight is returned,
	 * so the panel stays fully opaque. Otherwise, the header's top offset is capped at
	 * headerHeight. Example: a top of -120 gives 120, and a top of -500 with headerHeight 300
	 * gives 300.
	 */
	private fun getScrollYDistance(): Int {
		val view = layoutManager.findViewByPosition(0)
		return if (view == null) {
			headerHeight
		} else {
			Math.abs(view.top).let {
				if (it > headerHeight) headerHeight else it
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Brings the bar back after returning from another screen; it returns at once if the bar
		// is already visible.
		animateIn()
	}

	fun animateIn() {
		// The bar only becomes INVISIBLE at the end of animateOut, so this check skips a bar that
		// is already shown.
		if (cl_float_bottom.visibility == View.VISIBLE) return
		cl_float_bottom.visibility = View.VISIBLE
		ViewCompat.animate(cl_float_bottom)
				.translationY(0f)
				.setInterpolator(INTERPOLATOR)
				.withLayer()
				.setListener(null)
				.start()
	}


	fun animateOut() {
		if (isAnimationOut || cl_float_bottom.visibility == View.INVISIBLE) return

		// Moving the bar down by its own height slides it fully below its resting place.
		ViewCompat.animate(cl_float_bottom)
				.translationY(cl_float_bottom.height.toFloat())
				.setInterpolator(INTERPOLATOR).withLayer()
				.setListener(object : ViewPropertyAnimatorListener {
					override fun onAnimationStart(view: View) {
						isAnimationOut = true
					}

					override fun onAnimationEnd(view: View) {
						isAnimationOut = false
						cl_float_bottom.visibility = View.INVISIBLE
					}

					// A cancelled slide-out clears the flag but leaves the bar visible.
					override fun onAnimationCancel(view: View) {
						isAnimationOut = false
					}
				})
				.start()
	}

	companion object {

		@JvmStatic
		fun start(context: Context, capitalId: String, dateSpan: Array<String>, book: Book?) {
			val intent = Intent(context, CapitalDetailListActivity::class.java)
			intent.putExtra("capital_id", capitalId)
			intent.putExtra("date_span", dateSpan)
			intent.putExtra("book", book)
			context.startActivity(intent)
		}
	}
}

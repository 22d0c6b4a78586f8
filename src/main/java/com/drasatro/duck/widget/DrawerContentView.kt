/*
 * Statistics filter drawer with four tag grids: account books, top-level expense categories,
 * top-level income categories and other tags, each driven by the nested Adapter and its
 * selectList. Construction inflates the layout, binds views, attaches adapters, fills them through
 * processRawData in a coroutine launched on the hosting activity, then wires the click listeners.
 * In the category and other grids a null item stands for the no-limit tag at position 0 and starts
 * selected. Selecting a book adds or removes its categories, reset returns to the current book's
 * categories, and confirm closes the drawer and posts a statistics refresh event.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.generateColorStateList
import com.drasatro.duck.util.ext.generateStateListDrawable
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.withDefault

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DrawerContentView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Skinable {
    companion object {
        const val TAG = "DrawerContentView"
        const val NO_LIMIT = "noLimit"
    }

    /**
     * The view must be created with a BaseActivity2 context, since this cast runs at construction
     * and would throw for any other context; coroutines in this class are launched on it.
     */
    var context_: BaseActivity2 = context as BaseActivity2

    val adapterBook: Adapter<Book?> by lazy { Adapter<Book?>() }
    val adapterExpense: Adapter<Category?> by lazy { Adapter<Category?>() }
    val adapterIncome: Adapter<Category?> by lazy { Adapter<Category?>() }
    val adapterOther: Adapter<String?> by lazy { Adapter<String?>() }
    /**
     * Shared source of the current book, the book list and all categories read by processRawData,
     * reset and the book click listener.
     */
    val dataManager = StaticDataManager.getInstance()

    /**
     * Passes no layout resource because item views are built in code by createView; the same class
     * serves books, categories and plain strings, and convert branches on the item's runtime type.
     */
    class Adapter<T> : BaseQuickAdapter<T, BaseViewHolder>(0) {

        // A null entry here means the no-limit tag is selected.
        val selectList = arrayListOf<T?>() //多选列表
        var mustItem: T? = null //至少选中一个的，如账本标签

        // The selected state comes only from selectList membership, so any change to selectList
        // shows up only after a notify call.
        override fun convert(holder: BaseViewHolder, item: T) {
            val tv = holder.itemView as RatioTextView
            tv.isSelected = selectList.contains(item) //在多选列表中则选中
            if (item is Book) {
                // The pinned book gets a fixed tinted background and is disabled, so it can't be
                // toggled and its text takes the disabled colour.
                if (mustItem == item) {
                    tv.background = R.drawable.shape_f4f4f4_radius_4dp.drawable()
                            .tint(SkinManager.bgBase())
                    tv.isEnabled = false
                } else {
                    tv.background = selectorTagDrawable
                    tv.isEnabled = true
                }
                tv.text = item.name
            } else if (item == null || item is Category) {
                tv.isEnabled = true
                // Null is the no-limit tag inserted at position 0 by processRawData and reset.
                if (item == null) {
                    tv.background = noLimitTagDrawable
                    tv.text = "不限"
                } else {
                    tv.background = selectorTagDrawable
                    tv.text = (item as Category).name
                }
            } else if (item == null || item is String) {
                tv.isEnabled = true
                if (item == null) {
                    tv.background = noLimitTagDrawable
                    tv.text = "不限"
                } else {
                    tv.background = selectorTagDrawable
                    tv.text = item as String
                }
            }
        }

        // Wraps the code-built RatioTextView in a holder, so the adapter needs no XML item layout.
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) = createBaseViewHolder(createView(parent, viewType))

        fun createView(parent: ViewGroup, viewType: Int): View {
            return RatioTextView(parent.context).apply {
                ratio = 2.5f
                // MATCH_PARENT in both directions, with 5 dp margins on every side.
                layoutParams = LinearLayout.LayoutParams(-1, -1).apply {
                    val margin = 5.dp
                    setMargins(margin, margin, margin, margin)
                }
                background = selectorTagDrawable
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                isSingleLine = true
                setPadding(5.dp, 0, 5.dp, 0)
                setTextColor(selectorTextColor)
                textSize = 12f
            }
        }

        // A getter, so each read builds a new drawable that reflects the night mode at that
        // moment; convert reads it on every bind.
        val selectorTagDrawable: StateListDrawable
            //选择器背景
            get() = generateStateListDrawable(
                    Pair(
                            intArrayOf(-android.R.attr.state_selected), (if (SkinManager.isNightMode()) R.drawable.shape_round_bg_4dp_night else R.drawable.shape_round_bg_4dp)
                            .drawable()
                    ),
                    Pair(
                            intArrayOf(android.R.attr.state_selected), R.drawable.shape_round_tag_4dp.drawable()
                    )
            )

        val noLimitTagDrawable: StateListDrawable
            //无限制选择器背景
            get() = generateStateListDrawable(
                    Pair(
                            intArrayOf(-android.R.attr.state_selected), (if (SkinManager.isNightMode()) R.drawable.shape_round_bg_4dp_night else R.drawable.shape_round_bg_4dp)
                            .drawable()
                    ),
                    Pair(
                            intArrayOf(android.R.attr.state_selected), R.drawable.shape_round_tag_white_4dp.drawable()
                    )
            )

        // Order of states matters: unselected and enabled uses textLevel1, selected and enabled
        // uses colorThemeLight, and any disabled item, such as the pinned book, uses textLevel8.
        val selectorTextColor: ColorStateList
            //点击效果
            get() = generateColorStateList(
                    arrayOf(
                            intArrayOf(-android.R.attr.state_selected, android.R.attr.state_enabled),
                            intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_enabled)), intArrayOf(SkinManager.textLevel1(), SkinManager.colorThemeLight(), SkinManager.textLevel8()
            )
            )

        // Toggles one item while keeping no-limit exclusive. Tapping a selected item removes it;
        // if that item was no-limit, every non-null item is selected instead, e.g. data [null, A,
        // B], selection [null] becomes [A, B]. Tapping an unselected no-limit clears everything
        // first, giving [null]; tapping an unselected real item drops null, so [null] plus A
        // becomes [A].
        fun clickItem(item: T?) {
            TLog.e("logcat", "1")
            if (selectList.contains(item)) {
                TLog.e("logcat", "2   -- size:${selectList.size}")
                selectList.remove(item)
                if (item == null) {
                    TLog.e("logcat", "3   -- size:${selectList.size}")
                    selectList.addAll(data.filterNotNull())
                }
            } else {
                if (item == null) {
                    selectList.clear()
                } else {
                    selectList.remove(null)
                }
                selectList.add(item)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Bound once in init; the four lists show the adapters attached in loadData.
     */
    var rvBook: RecyclerView
    var rvExpense: RecyclerView
    var rvIncome: RecyclerView
    var rvOther: RecyclerView
    var viewExpense: View
    var viewIncome: View
    var viewOther: View
    var tvOther: TextView
    var ivArrowExpense: ImageView
    var ivArrowIncome: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_statistics_drawer, this)
        // Sizes the status bar placeholder to the real status bar height, pushing the drawer
        // content below it.
        findViewById<View>(com.drasatro.developer.R.id.status_bar).layoutParams.height = UI.getStatusHeight(context)
        rvBook = findViewById(R.id.rv_book)
        rvExpense = findViewById(R.id.rv_expense)
        rvIncome = findViewById(R.id.rv_income)
        rvOther = findViewById(R.id.rv_other)
        viewExpense = findViewById(R.id.view_expense)
        viewIncome = findViewById(R.id.view_income)
        viewOther = findViewById(R.id.view_other)
        tvOther = findViewById(R.id.tv_other)
        ivArrowExpense = findViewById(R.id.iv_arrow_expense)
        ivArrowIncome = findViewById(R.id.iv_arrow_income)
        // Adapters are created lazily on first access here, and data loading starts before
        // listeners exist.
        loadData()
        initListener()
    }

    private fun loadData() {
        //设置收入，支出色彩
        resetIEColor()
        //初始化标签
        rvBook.adapter = adapterBook
        rvExpense.adapter = adapterExpense
        rvIncome.adapter = adapterIncome
        rvOther.adapter = adapterOther
        processRawData()
    }

    /**
     * Runs in a coroutine on the host activity; list building is moved to Dispatchers.Default
     * while adapter updates run in the launching context.
     */
    fun processRawData() = context_.launch {
        val book = dataManager.book
        val bookList = withContext(Dispatchers.Default) {
            // Copies the book list and moves the current book to index 0; when there is no current
            // book the original order is kept.
            dataManager.books.toMutableList<Book?>().apply {
                if (book == null) {
                    return@apply
                }
                //调成首位
                this.remove(book)
                this.add(0, book)
            }
        }
        // mustItem is the current book and selectList is cleared, so at first no other book is
        // selected.
        adapterBook.setNewInstance(bookList)
        adapterBook.selectList.clear()
        adapterBook.mustItem = book

        // Joins selected book ids with the pinned book's id. As selectList was just cleared this
        // is effectively the current book's id, and categories below are kept when their
        // accountBookId occurs inside this string.
        val ids = adapterBook.selectList.filterNotNull().joinToString("") { it.localId } + adapterBook.mustItem?.localId

        adapterExpense.selectList.clear()
        // No-limit starts selected, matching the null inserted at index 0 of the data.
        adapterExpense.selectList.add(null)
        adapterExpense.setNewInstance(
                withContext(Dispatchers.Default) {
                    // Keeps only top-level categories (no localParentId) with attribute 1, the
                    // expense grid; the income grid below uses attribute 2.
                    dataManager.categories
                            .filter { it.localParentId.isNullOrEmpty() && it.attribute == 1 && ids.contains(it.accountBookId) }
                            .toMutableList<Category?>().apply {
                                add(0, null) //首位插入无限制
                            }
                }
        )

        adapterIncome.selectList.clear()
        adapterIncome.selectList.add(null)
        adapterIncome.setNewInstance(
                withContext(Dispatchers.Default) {
                    dataManager.categories
                            .filter { it.localParentId.isNullOrEmpty() && it.attribute == 2 && ids.contains(it.accountBookId) }
                            .toMutableList<Category?>().apply {
                                add(0, null) //首位插入无限制
                            }
                }
        )

        adapterOther.selectList.clear()
        adapterOther.selectList.add(null)
        // Null is first, the three tags after it appear only when isOpenCapital() is true, and the
        // last tag is always added.
        mutableListOf<String?>(null)
                .apply {
                    if (isOpenCapital()) {
                        add("手续费")
                        add("利息")
                        add("优惠")
                    }
                    add("退款")
                    adapterOther.setNewInstance(this)
                }
    }

    /**
     * Tints the expense and income header markers with the colours PCUtils returns.
     */
    fun resetIEColor() {
        viewExpense.background.tint(PCUtils.getEColor())
        viewIncome.background.tint(PCUtils.getIColor())
    }

    fun confirm() {
        context_.launch(Dispatchers.Default) {
            // Works on a copy, so adapterOther's own selection is not changed by the adjustments
            // below.
            val selectList = adapterOther.selectList.toMutableList()
            if (!isOpenCapital()) {
                selectList.remove("手续费")
                selectList.remove("利息")
                selectList.add("优惠")
            }
            Event(Event.TYPE_REFRESH_STATISTICS).post()
        }
    }

    private fun initListener() {
        findViewById<View>(R.id.ll_expense).setOnClickListener {
            // Toggles the expense grid; the arrow points at 180 degrees while the grid is open and
            // 0 when collapsed.
            val (vis, rotation) = if (rvExpense.visibility == View.VISIBLE) Pair(View.GONE, 0f) else Pair(View.VISIBLE, 180f)
            rvExpense.visibility = vis
            ivArrowExpense.rotation = rotation
        }

        findViewById<View>(R.id.ll_income).setOnClickListener {
            val (vis, rotation) = if (rvIncome.visibility == View.VISIBLE) Pair(View.GONE, 0f) else Pair(View.VISIBLE, 180f)
            rvIncome.visibility = vis
            ivArrowIncome.rotation = rotation
        }

        findViewById<View>(R.id.tv_reset).setOnClickListener {
            UMUtils.onEvent("chart_condition_reset")
            reset()
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            (parent as MyDrawLayout).closeDrawer(Gravity.RIGHT)
            400L.runDelayed {
                confirm()
                UMUtils.onEvent("chart_condition_confirm")
            }
        }

        //事件监听
        adapterBook.setOnItemClickListener { _, _, position ->
            val item = adapterBook.getItem(position)
            // The pinned book can't be toggled, matching its disabled look in convert.
            if (item == adapterBook.mustItem) {
                return@setOnItemClickListener
            }
            // Finds the clicked book's top-level categories on a background dispatcher and groups
            // them by attribute, 1 for expense and 2 for income.
            context_.launch {
                withDefault {
                    dataManager.categories
                            .filter { it.accountBookId == item!!.localId && it.localParentId.isNullOrEmpty() }
                            .groupBy { it.attribute }
                }
                            .apply {
                                // Read before clickItem flips the selection: true means the book
                                // is being deselected. E.g. with expense data [null, C1],
                                // selecting a book whose expense category is C2 gives [null, C1,
                                // C2]; deselecting it removes C2 from the data and from
                                // selectList.
                                val checked = adapterBook.selectList.contains(item)
                                if (checked) {
                                    this[1]?.apply {
                                        adapterExpense.data.removeAll(this)
                                        adapterExpense.selectList.removeAll(this)
                                    }
                                    this[2]?.apply {
                                        adapterIncome.data.removeAll(this)
                                        adapterIncome.selectList.removeAll(this)
                                    }
                                } else {
                                    this[1]?.apply { adapterExpense.data.addAll(this) }
                                    this[2]?.apply { adapterIncome.data.addAll(this) }
                                }
                            }
                // Categories were changed directly on data and selectList, so all three grids are
                // refreshed after the book selection is toggled.
                adapterBook.clickItem(item)
                adapterExpense.notifyDataSetChanged()
                adapterIncome.notifyDataSetChanged()
                adapterBook.notifyDataSetChanged()
            }
        }
        adapterExpense.setOnItemClickListener { _, _, position ->
            val item = adapterExpense.getItem(position)
            adapterExpense.clickItem(item)
        }
        adapterIncome.setOnItemClickListener { _, _, position ->
            val item = adapterIncome.getItem(position)
            adapterIncome.clickItem(item)
        }
        adapterOther.setOnItemClickListener { _, _, position ->
            val item = adapterOther.getItem(position)
            adapterOther.clickItem(item)
        }
    }

    /**
     * Does nothing when there is no current book. Otherwise each category grid is rebuilt as
     * [null] plus the current book's top-level categories, and only no-limit stays selected.
     */
    fun reset() {
        context_.launch {
            val item = adapterBook.mustItem ?: return@launch
            adapterExpense.setNewInstance(mutableListOf<Category?>(null))
            adapterIncome.setNewInstance(mutableListOf<Category?>(null))

            withDefault {
                dataManager.categories
                        .filter { it.accountBookId == item.localId && it.localParentId.isNullOrEmpty() }
                        .groupBy { it.attribute }
            }
                        .apply {
                            this[1]?.apply { adapterExpense.data.addAll(this) }
                            this[2]?.apply { adapterIncome.data.addAll(this) }
                        }
            adapterExpense.apply {
                selectList.clear()
                // With selectList emptied, null is unselected, so clickItem clears again, selects
                // only no-limit and notifies.
                clickItem(null)
            }
            adapterIncome.apply {
                selectList.clear()
                clickItem(null)
            }
            adapterOther.apply {
                selectList.clear()
                clickItem(null)
            }
            // Clears other selected books; the pinned book was never in selectList, so it stays as
            // it is.
            adapterBook.apply {
                selectList.clear()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebinding makes convert read the skin-dependent getters again; the color argument is not
     * read here.
     */
    override fun loadSkin(color: Int) {
        adapterExpense.notifyDataSetChanged()
        adapterIncome.notifyDataSetChanged()
        adapterBook.notifyDataSetChanged()
        adapterOther.notifyDataSetChanged()
    }
}

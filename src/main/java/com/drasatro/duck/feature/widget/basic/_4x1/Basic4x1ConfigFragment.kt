/*
 * Runs the settings screen for a 4x1 home-screen widget, keeping one WidgetBean and a list of
 * chosen content items. It loads a stored WidgetBean for the app-widget id from the launching
 * intent, or builds one with default colours, alpha and content. It then parses the bean's data
 * string into selectList and fills the live preview. Clicks on colours, the seek bar, a book or
 * the content dialog update the preview and adapter state. The save button copies that state back
 * into the bean, serializes selectList, sets the activity result, inserts or updates the database
 * row, finishes and asks WidgetManager to refresh the widget. initView must bind the lateinit
 * views before loadData or any refresh method touches them.
 */
package com.drasatro.duck.feature.widget.basic._4x1

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.AppWidgetColorRVAdapter
import com.drasatro.duck.feature.appwidget.config.BookRVAdapter
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.dialog.dialogs.Widget2Dialog
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.widget.FixScrollRecyclerView

class Basic4x1ConfigFragment : BaseFragment<BaseContract.Presenter>() {

    companion object {
        /**
         * Stored colours are bare hex digits; the adapters' selectedColor carries a leading '#',
         * which is added in loadData and stripped again on save.
         */
        const val DEFAULT_TEXT_COLOR = "FFCA00"
        const val DEFAULT_BG_COLOR = "FFFFFF"

        /**
         * Format is comma-separated entries, each an integer key and a label joined by '#'.
         * loadData and backToBook parse it, and save rebuilds it the same way, so this default
         * gives three preview rows.
         */
        const val DEFAULT_DATA = "1#今日支出,5#月收入,6#月结余"

        fun newInstance() = Basic4x1ConfigFragment()
    }

    /**
     * The same list backs both colour strips, and indexOf on a selected colour gives the position
     * to scroll to.
     */
    val colors = getStringArray(R.array.app_widget_colors).toMutableList()

    lateinit var ivAdd: ImageView
    lateinit var ivBorder: ImageView
    lateinit var ivBg: ImageView
    lateinit var ivDuck: ImageView

    lateinit var tvAlpha: TextView
    lateinit var tvCycle: TextView
    lateinit var tvKey1: TextView
    lateinit var tvKey2: TextView
    lateinit var tvKey3: TextView
    lateinit var tvKey4: TextView
    lateinit var tvValue1: TextView
    lateinit var tvValue2: TextView
    lateinit var tvValue3: TextView
    lateinit var tvValue4: TextView

    lateinit var seekBar: SeekBar
    lateinit var rvBook: RecyclerView
    lateinit var rvColorText: FixScrollRecyclerView
    lateinit var rvColorBg: FixScrollRecyclerView

    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout
    lateinit var ll3: LinearLayout
    lateinit var ll4: LinearLayout

    lateinit var groupEmpty: Group
    lateinit var groupBook: Group

    /**
     * Stays -1 when the intent carries no EXTRA_APPWIDGET_ID.
     */
    var appWidgetId = -1
    /**
     * Set by refreshTextCycle from the current book's budget entity and passed to
     * WidgetManager.getShowKey when building every label.
     */
    var budgetType = -1
    /**
     * True only when no stored row existed at load; it forces the book list to be shown instead of
     * the saved values.
     */
    var isNew = false

    /**
     * Current content items in display order; saving serializes it, and backToBook replaces it
     * with the defaults.
     */
    lateinit var selectList: MutableList<Pair<Int, String>>

    lateinit var widgetBean: WidgetBean

    val bookAdapter = BookRVAdapter()
    val textColorAdapter = AppWidgetColorRVAdapter()
    val bgColorAdapter = AppWidgetColorRVAdapter()

    override fun getLayoutRes() = R.layout.fragment_widget_setting_4x1

    override fun initView() {
        groupEmpty = findViewById(R.id.group_empty) as Group
        groupBook = findViewById(R.id.group_select_book) as Group

        tvCycle = findViewById(R.id.tv_cycle) as TextView

        rvBook = findViewById(R.id.rv_book) as RecyclerView
        rvColorText = findViewById(R.id.rv_text_color) as FixScrollRecyclerView
        rvColorBg = findViewById(R.id.rv_bg_color) as FixScrollRecyclerView
        seekBar = findViewById(R.id.seek_bar) as SeekBar
        tvAlpha = findViewById(R.id.tv_alpha) as TextView

        ll1 = findViewById(R.id.ll_1) as LinearLayout
        ll2 = findViewById(R.id.ll_2) as LinearLayout
        ll3 = findViewById(R.id.ll_3) as LinearLayout
        ll4 = findViewById(R.id.ll_4) as LinearLayout
        tvKey1 = findViewById(R.id.tv_key_1) as TextView
        tvKey2 = findViewById(R.id.tv_key_2) as TextView
        tvKey3 = findViewById(R.id.tv_key_3) as TextView
        tvKey4 = findViewById(R.id.tv_key_4) as TextView
        tvValue1 = findViewById(R.id.tv_value_1) as TextView
        tvValue2 = findViewById(R.id.tv_value_2) as TextView
        tvValue3 = findViewById(R.id.tv_value_3) as TextView
        tvValue4 = findViewById(R.id.tv_value_4) as TextView

        ivAdd = findViewById(R.id.iv_add) as ImageView
        ivBorder = findViewById(R.id.iv_border) as ImageView
        ivBg = findViewById(R.id.iv_bg) as ImageView
        ivDuck = findViewById(R.id.iv_duck) as ImageView

        // Both colour strips scroll at half their normal fling speed.
        rvColorText.setFlingScale(0.5)
        rvColorBg.setFlingScale(0.5)
    }

    override fun loadData() {
        appWidgetId = _mActivity.intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1
        )

        // An existing row is reused as loaded; otherwise a fresh bean gets defaults and is only
        // written to the database on save.
        WidgetDBHelper.query(appWidgetId)?.let { widget ->
            widgetBean = widget
        } ?: run {
            isNew = true
            widgetBean = WidgetBean()
            widgetBean.localId = Common.uuid()
            widgetBean.guid = UserHelper.getInstance().user.guid
            // widgetId 使用自己的,与localId不同
            widgetBean.widgetId = appWidgetId
            widgetBean.textColor = DEFAULT_TEXT_COLOR
            widgetBean.backgroundColor = DEFAULT_BG_COLOR
            widgetBean.alpha = 100
            widgetBean.widgetType = 2
            widgetBean.data = DEFAULT_DATA
        }

        // 白天 06:59:59  夜晚  21:00:00
        val now = TimeUtils.getCurrentTime().substring(8)
        // Plain string comparison works because both sides are six-digit strings. "123000" lies
        // between the bounds and shows duck_1, while "220000" shows duck_2. Both bounds are
        // exclusive.
        if (now > "065959" && now < "210000") {
            ivDuck.setImageResource(R.mipmap.ic_app_widget_4x1_duck_1)
        } else {
            ivDuck.setImageResource(R.mipmap.ic_app_widget_4x1_duck_2)
        }

        // Each entry splits on '#', so "5#label" becomes Pair(5, "label"). An entry without '#'
        // throws IndexOutOfBoundsException, and a non-numeric key throws NumberFormatException.
        val strings = widgetBean.data.split(",")
        val keyValue = mutableListOf<Pair<Int, String>>()
        strings.forEach { str ->
            val list = str.split("#")
            keyValue.add(Pair(list[0].toInt(), list[1]))
        }
        selectList = keyValue.toMutableList()

        rvColorBg.adapter = bgColorAdapter
        rvColorText.adapter = textColorAdapter
        bgColorAdapter.setNewInstance(colors)
        textColorAdapter.setNewInstance(colors)

        refreshAlpha(widgetBean.alpha)

        // Stored values lack '#', which Color.parseColor and the adapters' colour entries include.
        bgColorAdapter.selectedColor = "#" + widgetBean.backgroundColor
        textColorAdapter.selectedColor = "#" + widgetBean.textColor

        // selectedColor was just assigned, so this block always runs and paints the preview with
        // the stored colours.
        textColorAdapter.selectedColor?.let { color ->
            rvColorText.scrollToPosition(colors.indexOf(color))
            refreshTextColor(color)
        }
        bgColorAdapter.selectedColor?.let { color ->
            rvColorBg.scrollToPosition(colors.indexOf(color))
            refreshBgColor(color)
        }


        // 非新建widget,已选择过book，刷新显示
        // 删除的账本不显示
        if (!isNew && BookDBHelper.queryByIdFilterDelete(widgetBean.bookId) != null) {
            seekBar.progress = widgetBean.alpha
            groupEmpty.invisible(true)
            groupBook.invisible(true)

            refreshKeyValue(selectList)
        } else {
            // 新建widget或账本已删除，需要重新选择账本
            val list = BookDBHelper.queryUseingBook()
            // invisible is passed true when at least one book exists, so the empty-state group and
            // the book list depend on the same count.
            groupEmpty.invisible(list.size > 0)

            if (list.size > 0) {
                rvBook.adapter = bookAdapter
                bookAdapter.setNewInstance(list)
            }

            seekBar.progress = widgetBean.alpha
            // Only the label line is filled here; the values appear once a book is clicked,
            // because that handler calls refreshKeyValue.
            refreshTextCycle(selectList)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.btn_save).setOnClickListener {
            //这里 保存自身选择的状态
            widgetBean.alpha = seekBar.progress
            // Drops the '#' to match the stored form, and falls back to the defaults if nothing is
            // selected.
            widgetBean.backgroundColor = bgColorAdapter.selectedColor?.substring(1) ?: DEFAULT_BG_COLOR
            widgetBean.textColor = textColorAdapter.selectedColor?.substring(1) ?: DEFAULT_TEXT_COLOR

            val stringList = mutableListOf<String>()
            // Each item is reported as an analytics event and serialized as "key#label", so
            // Pair(5, "X") becomes "5#X".
            selectList.forEach { item ->
                UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(item))
                stringList.add("${item.first}#${item.second}")
            }
            widgetBean.data = stringList.joinToString(",") { it }

            val intent = Intent()
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The result is set before finish so the host receives RESULT_OK with this widget id.
            _mActivity.setResult(Activity.RESULT_OK, intent)

            // Re-querying decides the operation: the first save of a new bean inserts, and any
            // later save updates the same row.
            if (WidgetDBHelper.query(appWidgetId) == null) {
                WidgetDBHelper.insert(widgetBean)
                _mActivity.finish()
            } else {
                WidgetDBHelper.update(widgetBean)
                _mActivity.finish()
            }

            // Runs after the row is written, so the refresh for this id with this action can read
            // the new settings.
            WidgetManager.refresh(widgetBean.widgetId, "com.drasatro.duck.action.BASIC_4X1_UPDATE")
        }

        findViewById<View>(R.id.btn_select_content).setOnClickListener {
            // The callback repaints the preview with the list the dialog returns. The current book
            // id and selectList are passed in.
            Widget2Dialog.showContentChoiceDialog(
                    _mActivity as Context,
                    3,
                    widgetBean.bookId,
                    selectList
            ) { selectedList ->
                refreshKeyValue(selectedList)
            }
        }

        // Choosing a book stores its localId, hides the list and fills the values for the current
        // selection.
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            widgetBean.bookId = book.localId
            // 选中账本后隐藏账本列表
            groupBook.gone(true)

            refreshKeyValue(selectList)
        }

        // Stores the '#'-prefixed colour that save will strip, then repaints the text and icons.
        textColorAdapter.setOnItemClickListener { _, _, position ->
            textColorAdapter.getItem(position).let {
                textColorAdapter.selectedColor = it
                refreshTextColor(it)
            }
        }

        // Stores the background colour for save and tints the preview background.
        bgColorAdapter.setOnItemClickListener { _, _, position ->
            bgColorAdapter.getItem(position).let {
                bgColorAdapter.selectedColor = it
                refreshBgColor(it)
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only updates the preview; the progress is copied into widgetBean.alpha on save.
                refreshAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        findViewById<View>(com.drasatro.developer.R.id.iv_back).setOnClickListener {
            backToBook()
        }
    }

    /**
     * Maps progress to view alpha by dividing by 100, so 60 gives 0.6f on both the border and the
     * background.
     */
    private fun refreshAlpha(progress: Int) {
        tvAlpha.text = "${progress}%"
        ivBorder.alpha = progress / 100F
        ivBg.alpha = progress / 100F
    }

    private fun refreshTextCycle(selectList: List<Pair<Int, String>>) {
        val entity = BudgetDataHelper.getBudgeting(widgetBean.bookId)
        // With no budget entity, budgetType falls back to -1.
        budgetType = entity?.let { it.c.t } ?: -1

        val key1Array = selectList.map {
            getText(it)
        }
        // Labels are joined with " / ", so three items read "A / B / C".
        tvCycle.text = key1Array.joinToString(" / ") { it }
    }

    private fun getText(it: Pair<Int, String>) = WidgetManager.getShowKey(budgetType, it)

    private fun refreshKeyValue(selectList: List<Pair<Int, String>>) {
        val bookId = widgetBean.bookId
        // Called first so budgetType is current before the row labels are built below.
        refreshTextCycle(selectList)

        // gone gets true for ll1 and ll2 with one item, for ll3 with one or two items, and for ll4
        // with more than one item. So a single item uses row 4, and two or three items use rows 1
        // to 3.
        ll1.gone(selectList.size == 1)
        ll2.gone(selectList.size == 1)
        ll3.gone(selectList.size == 1 || selectList.size == 2)
        ll4.gone(selectList.size > 1)

        // A list of zero or more than three items sets no key or value text, and items beyond the
        // third are never shown.
        when (selectList.size) {
            1 -> {
                selectList[0].let {
                    tvKey4.text = getText(it)
                    tvValue4.text = WidgetCalcHelper.getAmount(bookId, it)
                }
            }
            2, 3 -> {
                selectList[0].let {
                    tvKey1.text = getText(it)
                    tvValue1.text = WidgetCalcHelper.getAmount(bookId, it)
                }
                selectList[1].let {
                    tvKey2.text = getText(it)
                    tvValue2.text = WidgetCalcHelper.getAmount(bookId, it)
                }
                if (selectList.size == 3) {
                    selectList[2].let {
                        tvKey3.text = getText(it)
                        tvValue3.text = WidgetCalcHelper.getAmount(bookId, it)
                    }
                }
            }
        }
    }

    private fun refreshTextColor(colorStr: String) {
        // Expects a '#RRGGBB'-style string; Color.parseColor throws IllegalArgumentException on
        // anything it cannot parse.
        val color = Color.parseColor(colorStr)
        tvKey1.setTextColor(color)
        tvKey2.setTextColor(color)
        tvKey3.setTextColor(color)
        tvKey4.setTextColor(color)
        tvValue1.setTextColor(color)
        tvValue2.setTextColor(color)
        tvValue3.setTextColor(color)
        tvValue4.setTextColor(color)
        // The add icon and the border take the text colour, so the frame matches the text.
        ivAdd.drawable.tint(color)
        ivBorder.drawable.tint(color)
    }

    private fun refreshBgColor(colorStr: String) {
        val color = Color.parseColor(colorStr)
        // Only the background drawable takes this colour; its transparency comes from
        // refreshAlpha.
        ivBg.drawable.tint(color)
    }

    private fun backToBook() {
        // Drops any chosen content and goes back to the default items, then reparses them exactly
        // as loadData does.
        widgetBean.data = DEFAULT_DATA
        selectList.clear()

        //刷新
        val strings = widgetBean.data.split(",")
        val keyValue = mutableListOf<Pair<Int, String>>()
        strings.forEach { str ->
            val list = str.split("#")
            keyValue.add(Pair(list[0].toInt(), list[1]))
        }
        selectList = keyValue.toMutableList()

        // Offers the book list again; widgetBean.bookId keeps the old value until another book is
        // clicked.
        val list = BookDBHelper.queryUseingBook()
        if (list.size > 0) {
            groupBook.visibility = View.VISIBLE
            groupEmpty.visibility = View.INVISIBLE

            rvBook.adapter = bookAdapter
            bookAdapter.setNewInstance(list)
        } else {
            groupEmpty.visibility = View.VISIBLE
        }
    }
}

/*
 * Lets the user configure a 4x1 home-screen widget: choosing a book, up to three summary items,
 * text and background colours, and opacity, with a live preview. loadData reads the widget id from
 * the launching intent and loads the stored WidgetBean, or builds a default one. It then shows
 * either a book picker or the preview. Click handlers in initListener change widgetBean,
 * selectList and the adapters' selected colours, and the refresh helpers redraw the preview from
 * those. Saving writes widgetBean back to WidgetDBHelper and finishes the activity.
 */
package com.drasatro.duck.feature.appwidget.config._4x1

import android.app.Activity
import android.appwidget.AppWidgetManager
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

import com.drasatro.developer.R as DeveloperR

class Setting4x1Fragment : BaseFragment<BaseContract.Presenter>() {

    lateinit var groupEmpty: Group
    lateinit var groupBook: Group
    lateinit var tvCycle: TextView
    lateinit var rvBook: RecyclerView
    lateinit var rvColorText: FixScrollRecyclerView
    lateinit var rvColorBg: FixScrollRecyclerView
    lateinit var seekBar: SeekBar
    lateinit var tvAlpha: TextView
    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout
    lateinit var ll3: LinearLayout
    lateinit var ll4: LinearLayout
    lateinit var tvKey1: TextView
    lateinit var tvKey2: TextView
    lateinit var tvKey3: TextView
    lateinit var tvKey4: TextView
    lateinit var tvValue1: TextView
    lateinit var tvValue2: TextView
    lateinit var tvValue3: TextView
    lateinit var tvValue4: TextView
    lateinit var ivAdd: ImageView
    lateinit var ivBorder: ImageView
    lateinit var ivBg: ImageView
    lateinit var ivDuck: ImageView

    /**
     * Stays -1 when the launching intent carries no EXTRA_APPWIDGET_ID; that id is then used for
     * the database lookup and the saved row.
     */
    var appWidgetId = -1

    lateinit var widgetBean: WidgetBean
    val bookAdapter = BookRVAdapter()
    val textColorAdapter = AppWidgetColorRVAdapter()
    val bgColorAdapter = AppWidgetColorRVAdapter()
    /**
     * One list feeds both colour adapters, so a stored colour's index is the same in both pickers.
     */
    val colors = getStringArray(R.array.app_widget_colors).toMutableList()

    /**
     * Set only in loadData when no stored row exists; this picks default values and forces the
     * book picker.
     */
    var isNew = false
    /**
     * Written by refreshTextCycle and read by getText, so labels depend on refreshTextCycle having
     * run first.
     */
    var budgetType = -1

    /**
     * The chosen summary items as (code, label) pairs, parsed from and joined back into
     * widgetBean.data.
     */
    lateinit var selectList: MutableList<Pair<Int, String>>


    override fun initView() {
        groupEmpty = findViewById(R.id.group_empty)
        groupBook = findViewById(R.id.group_select_book)
        tvCycle = findViewById(R.id.tv_cycle)
        rvBook = findViewById(R.id.rv_book)
        rvColorText = findViewById(R.id.rv_text_color)
        rvColorBg = findViewById(R.id.rv_bg_color)
        seekBar = findViewById(R.id.seek_bar)
        tvAlpha = findViewById(R.id.tv_alpha)
        ll1 = findViewById(R.id.ll_1)
        ll2 = findViewById(R.id.ll_2)
        ll3 = findViewById(R.id.ll_3)
        ll4 = findViewById(R.id.ll_4)
        tvKey1 = findViewById(R.id.tv_key_1)
        tvKey2 = findViewById(R.id.tv_key_2)
        tvKey3 = findViewById(R.id.tv_key_3)
        tvKey4 = findViewById(R.id.tv_key_4)
        tvValue1 = findViewById(R.id.tv_value_1)
        tvValue2 = findViewById(R.id.tv_value_2)
        tvValue3 = findViewById(R.id.tv_value_3)
        tvValue4 = findViewById(R.id.tv_value_4)
        ivAdd = findViewById(R.id.iv_add)
        ivBorder = findViewById(R.id.iv_border)
        ivBg = findViewById(R.id.iv_bg)
        ivDuck = findViewById(R.id.iv_duck)

        rvColorText.setFlingScale(0.5)
        rvColorBg.setFlingScale(0.5)
    }

    override fun loadData() {
        // Other steps on this screen need views bound in initView, so this method must run after
        // it.
        appWidgetId = _mActivity.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val widget = WidgetDBHelper.query(appWidgetId)
        if (null == widget) {
            isNew = true
            // A fresh configuration starts fully opaque (alpha 100) with the default colours and
            // the three default items.
            widgetBean = WidgetBean().apply {
                localId = Common.uuid()
                guid = UserHelper.getInstance().user.guid
                widgetId = appWidgetId
                textColor = DEFAULT_TEXT_COLOR
                backgroundColor = DEFAULT_BG_COLOR
                alpha = 100
                widgetType = 2
                data = DEFAULT_DATA
            }
        } else {
            widgetBean = widget
        }
        val currentTime = TimeUtils.getCurrentTime()
        val currentTimeStr = currentTime.substring(8)
        // Compares the time string's tail as text. For equal-length digit strings this matches
        // numeric order, so "120000" falls inside the range and gets duck_1, while "223000" gets
        // duck_2.
        ivDuck.setImageResource(if (currentTimeStr > "065959" && currentTimeStr < "210000") R.mipmap.ic_app_widget_4x1_duck_1 else R.mipmap.ic_app_widget_4x1_duck_2)
        // "1#a,5#b,6#c" becomes [(1,a),(5,b),(6,c)]. An entry without '#' or with a non-numeric
        // code throws here.
        selectList = widgetBean.data.split(",").map { it.split("#").let { l -> Pair(l[0].toInt(), l[1]) } }.toMutableList()
        rvColorBg.adapter = bgColorAdapter
        rvColorText.adapter = textColorAdapter
        bgColorAdapter.setNewInstance(colors)
        textColorAdapter.setNewInstance(colors)
        refreshAlpha(widgetBean.alpha)
        // Colours are stored without '#'. Adding it gives the "#RRGGBB" form that Color.parseColor
        // and the colour list use.
        bgColorAdapter.selectedColor = "#" + widgetBean.backgroundColor
        textColorAdapter.selectedColor = "#" + widgetBean.textColor
        textColorAdapter.selectedColor?.let {
            // indexOf returns -1 if the stored colour is not in app_widget_colors.
            rvColorText.scrollToPosition(colors.indexOf(it))
            refreshTextColor(it)
        }
        bgColorAdapter.selectedColor?.let {
            rvColorBg.scrollToPosition(colors.indexOf(it))
            refreshBgColor(it)
        }
        // A new widget, or one whose book no longer exists, goes to book selection. Otherwise the
        // preview shows values for the stored book directly.
        if (isNew || null == BookDBHelper.queryByIdFilterDelete(widgetBean.bookId)) {
            // For a new widget the seek bar keeps its layout default here. The preview was already
            // drawn at alpha 100 by refreshAlpha above.
            if (!isNew) seekBar.progress = widgetBean.alpha
            val books = BookDBHelper.queryUseingBook()
            invisible(groupEmpty, books.size > 0)
            if (books.size > 0) {
                rvBook.adapter = bookAdapter
                bookAdapter.setNewInstance(books)
            }
            // Only the item labels are shown at this point, because no book has been chosen yet to
            // compute amounts from.
            refreshTextCycle(selectList)

        } else {
            seekBar.progress = widgetBean.alpha
            invisible(groupEmpty, true)
            invisible(groupBook, true)
            refreshKeyValue(selectList)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_save).setOnClickListener {
            widgetBean.alpha = seekBar.progress
            // Strips the leading '#' so the stored value matches the format loadData expects. It
            // falls back to the default when nothing is selected.
            widgetBean.backgroundColor = (bgColorAdapter.selectedColor?.substring(1) ?: DEFAULT_BG_COLOR)
            widgetBean.textColor = (textColorAdapter.selectedColor?.substring(1) ?: DEFAULT_TEXT_COLOR)
            // Logs one analytics event per selected item while rebuilding the "code#label,..."
            // string that loadData parses.
            widgetBean.data = selectList.map { UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(it)); "${it.first}#${it.second}" }.joinToString(",")
            // Checks the database again instead of trusting isNew, so the insert/update choice
            // matches what is actually stored.
            if (null == WidgetDBHelper.query(appWidgetId)) {
                WidgetDBHelper.insert(widgetBean)
                // As the app widget host expects, returning RESULT_OK with the widget id completes
                // placement of a newly added widget.
                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                _mActivity.setResult(Activity.RESULT_OK, resultValue)
                _mActivity.finish()
            } else {
                WidgetDBHelper.update(widgetBean)
                // An existing widget is already placed, so it is redrawn directly with the updated
                // row.
                WidgetManager.update4x1AppWidget(_mActivity, appWidgetId)
                _mActivity.finish()
            }
        }

        findViewById<View>(R.id.tv_select_content).setOnClickListener {
            // Passes the current items and book so the dialog can show the current choice; its
            // result only redraws the preview.
            Widget2Dialog.showContentChoiceDialog(_mActivity, 3, widgetBean.bookId, selectList) {
                refreshKeyValue(it)
            }
        }

        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            // Choosing a book switches from the picker to the preview, with amounts computed for
            // that book.
            widgetBean.bookId = book.localId
            gone(groupBook, true)
            refreshKeyValue(selectList)
        }

        textColorAdapter.setOnItemClickListener { _, _, position ->
            val item = textColorAdapter.getItem(position)
            textColorAdapter.selectedColor = item
            refreshTextColor(item)
        }

        bgColorAdapter.setOnItemClickListener { _, _, position ->
            val item = bgColorAdapter.getItem(position)
            bgColorAdapter.selectedColor = item
            refreshBgColor(item)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for programmatic changes too, so setting seekBar.progress in loadData also
            // redraws the preview.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                refreshAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        findViewById<View>(DeveloperR.id.iv_back).setOnClickListener { backToBook() }
    }

    /**
     * Maps percent to view alpha: progress 75 shows "75%" and sets 0.75 on the border and
     * background images.
     */
    private fun refreshAlpha(progress: Int) {
        tvAlpha.text = "$progress%"
        val alpha = progress / 100.0f
        ivBorder.alpha = alpha
        ivBg.alpha = alpha
    }

    private fun refreshTextCycle(pairs: List<Pair<Int, String>>) {
        // When the book has no budgeting data, budgetType falls back to -1.
        budgetType = BudgetDataHelper.getBudgeting(widgetBean.bookId)?.c?.t ?: -1
        // Labels are joined with " / ", for example three items give "A / B / C".
        tvCycle.text = pairs.joinToString(" / ") { getText(it) }
    }

    private fun getText(pair: Pair<Int, String>) = WidgetManager.getShowKey(budgetType, pair)

    /**
     * Layout by item count: ll4 holds a single item, while ll1 and ll2 hold two or three items.
     * ll3 is used only for a third item. With zero or more than three items, no text is set.
     */
    private fun refreshKeyValue(pairs: List<Pair<Int, String>>) {
        val bookId = widgetBean.bookId
        // Called first so budgetType is current before getText builds the labels below.
        refreshTextCycle(pairs)
        gone(ll1, pairs.size == 1)
        gone(ll2, pairs.size == 1)
        gone(ll3, pairs.size == 1 || pairs.size == 2)
        gone(ll4, pairs.size > 1)
        when (pairs.size) {
            1 -> {
                val pair = pairs[0]
                tvKey4.text = getText(pair)
                tvValue4.text = WidgetCalcHelper.getAmount(bookId, pair)
            }

            2, 3 -> {
                val pair1 = pairs[0]
                val pair2 = pairs[1]
                tvKey1.text = getText(pair1)
                tvKey2.text = getText(pair2)
                tvValue1.text = WidgetCalcHelper.getAmount(bookId, pair1)
                tvValue2.text = WidgetCalcHelper.getAmount(bookId, pair2)
                if (pairs.size == 3) {
                    val pair3 = pairs[2]
                    tvKey3.text = getText(pair3)
                    tvValue3.text = WidgetCalcHelper.getAmount(bookId, pair3)
                }
            }
        }
    }

    /**
     * Expects "#RRGGBB"; parseColor throws on anything else. The add icon and border are tinted
     * together with the texts.
     */
    private fun refreshTextColor(colorStr: String) {
        val color = Color.parseColor(colorStr)
        tvKey1.setTextColor(color)
        tvKey2.setTextColor(color)
        tvKey3.setTextColor(color)
        tvKey4.setTextColor(color)
        tvValue1.setTextColor(color)
        tvValue2.setTextColor(color)
        tvValue3.setTextColor(color)
        tvValue4.setTextColor(color)
        tint(ivAdd.drawable, color)
        tint(ivBorder.drawable, color)
    }

    private fun refreshBgColor(colorStr: String) {
        // Only the background image is tinted; refreshAlpha controls its opacity separately.
        tint(ivBg.drawable, Color.parseColor(colorStr))
    }

    /**
     * Resets the item choice to the defaults and reopens the book picker, or the empty state when
     * no book is in use.
     */
    private fun backToBook() {
        widgetBean.data = DEFAULT_DATA
        // Empties the old list object first, so any other holder of that reference sees it emptied
        // before selectList is replaced.
        selectList.clear()
        selectList = widgetBean.data.split(",").map { it.split("#").let { l -> Pair(l[0].toInt(), l[1]) } }.toMutableList()
        val books = BookDBHelper.queryUseingBook()
        if (books.size > 0) {
            groupBook.visibility = View.VISIBLE
            groupEmpty.visibility = View.INVISIBLE
            rvBook.adapter = bookAdapter
            bookAdapter.setNewInstance(books)
        } else {
            groupEmpty.visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes() = R.layout.fragment_widget_setting_4x1

    companion object {

        fun newInstance() = Setting4x1Fragment()

        /**
         * Hex without '#', the same form in which colours are stored in WidgetBean.
         */
        const val DEFAULT_TEXT_COLOR = "FFCA00"
        const val DEFAULT_BG_COLOR = "FFFFFF"
        /**
         * Three "code#label" entries, comma-separated, parsed by loadData and backToBook into
         * selectList.
         */
        const val DEFAULT_DATA = "1#今日支出,5#月收入,6#月结余"
    }
}

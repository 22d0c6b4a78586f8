/*
 * Drives the settings screen for a 2x2 home-screen widget, loading a stored WidgetBean for the
 * widget id in the host activity's intent or building a default one, then previewing it live. The
 * colour lists, alpha seek bar, book list and content dialog each write into widgetBean or
 * selectList and repaint the preview. Saving serialises that state back into widgetBean, then
 * either inserts it and returns RESULT_OK to the widget host, or updates it and refreshes the
 * placed widget. initView must run before loadData and initListener, since both use the views it
 * binds.
 */
package com.drasatro.duck.feature.appwidget.config._2x2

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

class Setting2x2Fragment : BaseFragment<BaseContract.Presenter>() {


    lateinit var tvCycle: TextView
    lateinit var rvBook: RecyclerView
    lateinit var rvColorText: FixScrollRecyclerView
    lateinit var rvColorBg: FixScrollRecyclerView
    lateinit var groupEmpty: Group
    lateinit var groupBook: Group
    lateinit var seekBar: SeekBar
    lateinit var tvAlpha: TextView
    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout
    lateinit var tvKey1: TextView
    lateinit var tvKey2: TextView
    lateinit var tvValue1: TextView
    lateinit var tvValue2: TextView
    lateinit var ivAdd: ImageView
    lateinit var ivBorder: ImageView
    lateinit var ivBg: ImageView
    lateinit var ivDuck: ImageView


    companion object {
        fun newInstance() = Setting2x2Fragment()
        /**
         * Content entries are "type#label" pairs joined by commas; the type must parse as an Int
         * and a label must follow the '#', or parsing in loadData and backToBook throws.
         */
        const val DEFAULT_DATA = "1#今日支出,5#月收入"
        /**
         * Colours are kept as hex without '#'; loadData adds the '#' for Color.parseColor and the
         * save handler strips it again.
         */
        const val DEFAULT_TEXT_COLOR = "FFCA00"
        const val DEFAULT_BG_COLOR = "FFFFFF"
    }

    override fun getLayoutRes() = R.layout.fragment_widget_setting_2x2

    /**
     * Set only in loadData when no stored row exists for appWidgetId; it sends the screen to the
     * book picker even if a bookId is present.
     */
    var isNew: Boolean = false
    /**
     * Stays -1 when the intent carries no EXTRA_APPWIDGET_ID.
     */
    var appWidgetId = -1
    lateinit var widgetBean: WidgetBean
    lateinit var selectList: MutableList<Pair<Int, String>>
    val bookAdapter = BookRVAdapter()
    val textColorAdapter = AppWidgetColorRVAdapter()
    val bgColorAdapter = AppWidgetColorRVAdapter()
    /**
     * One list backs both colour adapters, so each stored colour is looked up in the same entries
     * and scrolled to by index.
     */
    val colors = getStringArray(R.array.app_widget_colors).toMutableList()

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
        tvKey1 = findViewById(R.id.tv_key_1)
        tvKey2 = findViewById(R.id.tv_key_2)
        tvValue1 = findViewById(R.id.tv_value_1)
        tvValue2 = findViewById(R.id.tv_value_2)
        ivAdd = findViewById(R.id.iv_add)
        ivBorder = findViewById(R.id.iv_border)
        ivBg = findViewById(R.id.iv_bg)
        ivDuck = findViewById(R.id.iv_duck)
        rvColorText.setFlingScale(0.5)
        rvColorBg.setFlingScale(0.5)
    }

    override fun loadData() {
        // An unknown id makes WidgetDBHelper.query return null, which builds a fresh bean with
        // default colours, full opacity and DEFAULT_DATA.
        appWidgetId = _mActivity.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        widgetBean = WidgetDBHelper.query(appWidgetId) ?: run {
            isNew = true
            WidgetBean().apply {
                localId = Common.uuid()
                guid = UserHelper.getInstance().user.guid
                widgetId = appWidgetId
                textColor = DEFAULT_TEXT_COLOR
                backgroundColor = DEFAULT_BG_COLOR
                alpha = 100
                widgetType = 3
                data = DEFAULT_DATA
            }
        }

      val currentTime = TimeUtils.getCurrentTime()
        // Compares the current-time text from index 8 onward as a string; with fixed-width digits
        // this matches numeric order, so a suffix of "120000" picks duck_1 and "220000" picks
        // duck_2.
        if(currentTime.substring(8)>"065959"&&currentTime.substring(8)<"210000"){
            ivDuck.setImageResource(R.mipmap.ic_app_widget_2x2_duck_1)
        }else{
            ivDuck.setImageResource(R.mipmap.ic_app_widget_2x2_duck_2)
        }

        // For DEFAULT_DATA this yields two pairs, (1, first label) and (5, second label).
        selectList = widgetBean.data.split(",").map {
            val split = it.split("#")
            Pair(split[0].toInt(), split[1])
        }.toMutableList()
        rvColorBg.adapter = bgColorAdapter
        rvColorText.adapter = textColorAdapter
        bgColorAdapter.setNewInstance(colors)
        textColorAdapter.setNewInstance(colors)
        refreshAlpha(widgetBean.alpha)
        bgColorAdapter.selectedColor = "#" + widgetBean.backgroundColor
        textColorAdapter.selectedColor = "#" + widgetBean.textColor
        // selectedColor was assigned just above, so both blocks run; colors.indexOf gives -1 when
        // the stored colour is not in the array.
        textColorAdapter.selectedColor?.let {
            rvColorText.scrollToPosition(colors.indexOf(it))
            refreshTextColor(it)
        }
        bgColorAdapter.selectedColor?.let {
            rvColorBg.scrollToPosition(colors.indexOf(it))
            refreshBgColor(it)
        }
        // Previewing values directly needs an existing widget whose book is still found by
        // queryByIdFilterDelete; otherwise the user picks a book from the ones in use.
        if (!isNew && BookDBHelper.queryByIdFilterDelete(widgetBean.bookId) != null) {
            seekBar.progress = widgetBean.alpha
            invisible(groupEmpty, true)
            invisible(groupBook, true)
            refreshKeyValue(selectList)
        } else {
            val list = BookDBHelper.queryUseingBook()
            // The empty-state flag follows whether any book is in use, and the adapter is only
            // attached when there is one.
            invisible(groupEmpty, list.size > 0)
            if (list.size > 0) {
                rvBook.adapter = bookAdapter
                bookAdapter.setNewInstance(list)
            }
            seekBar.progress = widgetBean.alpha
            // Only the cycle label is filled here; keys and values wait until a book is chosen, as
            // getAmount needs a bookId.
            refreshTextCycle(selectList)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_save).setOnClickListener {
            // Preview state lives in the adapters and seek bar, so it is copied into widgetBean
            // only at save time.
            widgetBean.alpha = seekBar.progress
            widgetBean.backgroundColor = bgColorAdapter.selectedColor?.substring(1) ?: DEFAULT_BG_COLOR
            widgetBean.textColor = textColorAdapter.selectedColor?.substring(1) ?: DEFAULT_TEXT_COLOR
            // Each chosen entry fires one analytics event before the list is joined;
            // [(1,"a"),(5,"b")] becomes "1#a,5#b".
            widgetBean.data = selectList.apply {
                forEach {
                    UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(it))
                }
            }.map {
                "${it.first}#${it.second}"
            }.joinToString(",") { it }

            when {
                // Decides by re-querying the store, not by isNew: a first save inserts and reports
                // RESULT_OK with the widget id, which the widget host needs to keep the widget;
                // later saves update the row and redraw the placed widget.
                WidgetDBHelper.query(appWidgetId) == null -> {
                    WidgetDBHelper.insert(widgetBean)
                    _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                    _mActivity.finish()
                }
                else -> {
                    WidgetDBHelper.update(widgetBean)
                    WidgetManager.update2x2AppWidget(_mActivity, appWidgetId)
                    _mActivity.finish()
                }
            }
        }


        /**
         * 配置标准化的内容
         */
        findViewById<View>(R.id.tv_content).setOnClickListener {
            // The callback repaints with the list the dialog hands back.
            Widget2Dialog.showContentChoiceDialog(_mActivity, 2, widgetBean.bookId, selectList) {
                refreshKeyValue(it)
            }
        }

        // Picking a book stores its localId, hides the picker and fills keys and values for the
        // current selection.
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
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
            bgColorAdapter.selectedColor = item;
            refreshBgColor(item)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                refreshAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        findViewById<View>(com.drasatro.developer.R.id.iv_back).setOnClickListener {
            backToBook()
        }
    }

    /**
     * Progress is a percentage; 60 shows "60%" and sets alpha 0.6 on the border and background
     * only, leaving the text opaque.
     */
    private fun refreshAlpha(progress: Int) {
        tvAlpha.text = "$progress%"
        val al = progress / 100f
        ivBorder.alpha = al
        ivBg.alpha = al
    }

    /**
     * -1 while the book has no budget, else the budget's type.
     */
    var budgetType = -1
    /**
     * Sets budgetType before building labels, because getText reads it through
     * WidgetManager.getShowKey; labels are joined with " / ".
     */
    private fun refreshTextCycle(selectList: List<Pair<Int, String>>) {
        val budgeting = BudgetDataHelper.getBudgeting(widgetBean.bookId)
        if(budgeting!=null){
            budgetType = budgeting.c.t
        } else {
            budgetType = -1
        }

        tvCycle.text = selectList.map { getText(it) }.joinToString(" / ") { it }
    }

    private fun getText(pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, pair)
    }

    /**
     * Calls refreshTextCycle first so budgetType matches the current book before key labels are
     * made.
     */
    fun refreshKeyValue(selectList: List<Pair<Int, String>>) {
        val bookId = widgetBean.bookId

        refreshTextCycle(selectList)

        // With one entry the second row is hidden; only sizes 1 and 2 change the key and value
        // texts, so other sizes leave them as they were.
        gone(ll2, selectList.size == 1)
        when (selectList.size) {
            1 -> {
                selectList[0].let {
                    tvKey1.text = getText(it)
                    tvValue1.text = WidgetCalcHelper.getAmount(bookId, it)
                }
            }
            2 -> {
                val pair0 = selectList[0]
                val pair1 = selectList[1]
                tvKey1.text = getText(pair0)
                tvKey2.text = getText(pair1)
                tvValue1.text = WidgetCalcHelper.getAmount(bookId, pair0)
                tvValue2.text = WidgetCalcHelper.getAmount(bookId, pair1)
            }
        }
    }

    private fun refreshTextColor(it: String) {
        // Expects a '#'-prefixed colour string such as "#FFCA00"; the text colour also tints the
        // add icon and the border.
        val color = Color.parseColor(it)
        tvKey1.setTextColor(color)
        tvKey2.setTextColor(color)
        tvValue1.setTextColor(color)
        tvValue2.setTextColor(color)
        ivAdd.drawable.tint(color)
        ivBorder.drawable.tint(color)
    }

    private fun refreshBgColor(it: String) {
        val color = Color.parseColor(it)
        ivBg.drawable.tint(color)
    }

    /**
     * Resets the content selection to DEFAULT_DATA and shows the book picker again, or the empty
     * state when no book is in use; widgetBean.bookId is left unchanged.
     */
    private fun backToBook() {
        widgetBean.data = DEFAULT_DATA
        selectList.clear()
        selectList = widgetBean.data.split(",").map {
            val split = it.split("#")
            Pair(split[0].toInt(), split[1])
        }.toMutableList()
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

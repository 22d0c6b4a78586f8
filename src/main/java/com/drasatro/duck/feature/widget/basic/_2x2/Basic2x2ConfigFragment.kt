/*
 * Configures a 2x2 home-screen widget. It loads the stored WidgetBean for the widget id taken from
 * the launching intent, or builds a default one, shows a live preview, and writes the bean back on
 * confirm. loadData fills the preview from the bean. The listeners set up in initListener then
 * change that same bean, selectList and the color adapters as the user picks a book, contents,
 * colors and alpha. selectList holds the chosen contents as parsed number#label pairs and is
 * turned back into widgetBean.data on confirm. The lateinit views bound in initView must be set
 * before loadData or initListener touch them.
 */
package com.drasatro.duck.feature.widget.basic._2x2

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
import com.drasatro.duck.util.getStringArray
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.FixScrollRecyclerView

class Basic2x2ConfigFragment : BaseFragment<BaseContract.Presenter>() {

    lateinit var groupEmpty: Group
    lateinit var groupBook: Group

    lateinit var tvCycle: TextView

    lateinit var rvBook: RecyclerView
    lateinit var rvColorText: FixScrollRecyclerView
    lateinit var rvColorBg: FixScrollRecyclerView

    lateinit var seekBar: SeekBar
    lateinit var tvAlpha: TextView
    lateinit var ivBorder: ImageView
    lateinit var ivBg: ImageView
    lateinit var ivDuck: ImageView

    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout

    lateinit var tvKey1: TextView
    lateinit var tvKey2: TextView
    lateinit var tvValue1: TextView
    lateinit var tvValue2: TextView

    lateinit var ivAdd: ImageView

    val bookAdapter = BookRVAdapter()
    val textColorAdapter = AppWidgetColorRVAdapter()
    val bgColorAdapter = AppWidgetColorRVAdapter()
    /**
     * Color strings from a resource array. loadData looks up stored colors with a "#" prefix in
     * this list, so a stored color matches an entry only if the entry has that same form.
     */
    val colors = getStringArray(R.array.app_widget_colors).toMutableList()

    /**
     * Stays -1 until loadData reads the widget id from the activity intent, and remains -1 if the
     * extra is missing.
     */
    var appWidgetId = -1
    /**
     * Passed to WidgetManager.getShowKey to build labels. refreshTextCycle resets it before each
     * use.
     */
    var budgetType = -1
    lateinit var widgetBean: WidgetBean
    /**
     * True only when no stored bean exists for this widget id, so a new widget always starts on
     * the book chooser.
     */
    var isNew = false

    /**
     * The chosen contents, each a Pair of a number and a label parsed from an entry such as
     * "1#label". It is the source for the preview and for widgetBean.data on confirm.
     */
    lateinit var selectList: MutableList<Pair<Int, String>>

    companion object {
        // Colors are stored as hex without "#". The adapters hold them with "#" added.
        const val DEFAULT_TEXT_COLOR = "FFCA00"
        const val DEFAULT_BG_COLOR = "FFFFFF"
        // Two comma-separated entries of the form number#label, which parse into two pairs of
        // selectList.
        const val DEFAULT_DATA = "1#今日支出,5#月收入"

        fun newInstance(): Basic2x2ConfigFragment {
            return Basic2x2ConfigFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_widget_setting_2x2
    }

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

        tvKey1 = findViewById(R.id.tv_key_1) as TextView
        tvKey2 = findViewById(R.id.tv_key_2) as TextView
        tvValue1 = findViewById(R.id.tv_value_1) as TextView
        tvValue2 = findViewById(R.id.tv_value_2) as TextView

        ivAdd = findViewById(R.id.iv_add) as ImageView
        ivBorder = findViewById(R.id.iv_border) as ImageView
        ivBg = findViewById(R.id.iv_bg) as ImageView
        ivDuck = findViewById(R.id.iv_duck) as ImageView

        rvColorText.setFlingScale(0.5)
        rvColorBg.setFlingScale(0.5)
    }

    override fun loadData() {
        appWidgetId = _mActivity.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // Reuses the stored bean when one exists. Otherwise a bean is built with the default
        // colors, alpha 100 and the default data, and isNew is set.
        widgetBean = WidgetDBHelper.query(appWidgetId)?.let {
            it
        } ?: run {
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

        // pick the duck image by time of day
        val time = TimeUtils.getCurrentTime().substring(8)
        // Fixed-width digit strings compare lexically in numeric order. So "120000" picks the
        // first image, while "063000" or "213000" picks the second.
        if (time > "065959" && time < "210000") {
            ivDuck.setImageResource(R.mipmap.ic_app_widget_2x2_duck_1)
        } else {
            ivDuck.setImageResource(R.mipmap.ic_app_widget_2x2_duck_2)
        }

        val data = widgetBean.data
        // For "1#A,5#B" this yields [(1,"A"), (5,"B")]. An entry with no "#", or with a
        // non-numeric first part, throws here.
        selectList = data.split(",")
            .map {
                val list = it.split("#")
                Pair(list[0].toInt(), list[1])
            }
            .toMutableList()

        rvColorBg.adapter = bgColorAdapter
        rvColorText.adapter = textColorAdapter
        bgColorAdapter.setNewInstance(colors)
        textColorAdapter.setNewInstance(colors)

        refreshAlpha(widgetBean.alpha)
        // The stored hex gets a "#" so it can match the color list entries and be parsed by
        // Color.parseColor.
        bgColorAdapter.selectedColor = "#${widgetBean.backgroundColor}"
        textColorAdapter.selectedColor = "#${widgetBean.textColor}"

        textColorAdapter.selectedColor?.let {
            // indexOf returns -1 when the stored color is not in the list.
            rvColorText.scrollToPosition(colors.indexOf(it))
            refreshTextColor(it)
        }
        bgColorAdapter.selectedColor?.let {
            rvColorBg.scrollToPosition(colors.indexOf(it))
            refreshBgColor(it)
        }

        // The stored or default alpha is pushed into the seek bar, since confirm reads the
        // alpha back from the bar.
        seekBar.progress = widgetBean.alpha
        // An existing widget whose book is still found by queryByIdFilterDelete goes straight to
        // the content preview. In every other case the book chooser is prepared.
        if (!isNew && BookDBHelper.queryByIdFilterDelete(widgetBean.bookId) != null) {
            groupEmpty.invisible(true)
            groupBook.invisible(true)

            refreshKeyValue(selectList)
        } else {

            val bookUseing = BookDBHelper.queryUseingBook()
            // The empty group's state depends on whether queryUseingBook returns any book. The
            // adapter is attached only when there is at least one.
            groupEmpty.invisible(bookUseing.size > 0)

            if (bookUseing.size > 0) {
                rvBook.adapter = bookAdapter
                bookAdapter.setNewInstance(bookUseing)
            }

            // Only the cycle text is filled here. The key/value rows wait until a book is picked.
            refreshTextCycle(selectList)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tvConfirm).setOnClickListener {

            // Alpha is read from the seek bar, which is why loadData seeded its progress.
            widgetBean.alpha = seekBar.progress
            // substring(1) drops the leading "#" so the stored form matches the defaults.
            widgetBean.backgroundColor = bgColorAdapter.selectedColor?.substring(1) ?: DEFAULT_BG_COLOR
            widgetBean.textColor = textColorAdapter.selectedColor?.substring(1) ?: DEFAULT_TEXT_COLOR

            // Turns selectList back into number#label entries joined by ",", the same format
            // loadData parses. One analytics event is sent per entry.
            widgetBean.data = selectList.map {
                UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(it))
                "${it.first}#${it.second}"
            }.joinToString(",") { it }

            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The result carries the widget id with RESULT_OK.
            _mActivity.setResult(Activity.RESULT_OK, resultValue)

            // Insert versus update is decided by a fresh lookup, not by isNew.
            if (WidgetDBHelper.query(appWidgetId) == null) {
                WidgetDBHelper.insert(widgetBean)
                _mActivity.finish()
            } else {
                WidgetDBHelper.update(widgetBean)
                _mActivity.finish()
            }

            WidgetManager.refresh(appWidgetId, "com.drasatro.duck.action.BASIC_2X2_UPDATE")
        }

        findViewById<View>(R.id.tvSelect).setOnClickListener {
            // The list handed to the callback is rendered by refreshKeyValue.
            Widget2Dialog.showContentChoiceDialog(_mActivity, 2 , widgetBean.bookId, selectList) {
                refreshKeyValue(it)
            }
        }

        bookAdapter.setOnItemClickListener { _, _, position ->
            bookAdapter.getItem(position).let {

                // Picking a book stores its localId as the widget's book and hides the chooser.
                // The preview is then filled from the current selection.
                widgetBean.bookId = it.localId
                groupBook.gone(true)

                refreshKeyValue(selectList)
            }
        }

        textColorAdapter.setOnItemClickListener { _, _, position ->
            val data = textColorAdapter.getItem(position)
            textColorAdapter.selectedColor = data
            refreshTextColor(data)
        }

        bgColorAdapter.setOnItemClickListener { _, _, position ->
            val data = bgColorAdapter.getItem(position)
            bgColorAdapter.selectedColor = data
            refreshBgColor(data)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs both for user drags and for the progress set in loadData, so the label and the
            // preview alpha follow the bar.
            override fun onProgressChanged(p0: SeekBar, progress: Int, fromUser: Boolean) {
                refreshAlpha(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })

        findViewById<View>(com.drasatro.developer.R.id.iv_back).setOnClickListener {
            backToBook()
        }
    }

    private fun refreshAlpha(progress: Int) {
        tvAlpha.text = "${progress}%"

        // Progress is a percentage: 50 becomes an alpha of 0.5f on the border and background
        // images.
        val alpha = progress / 100f
        ivBorder.alpha = alpha
        ivBg.alpha = alpha
    }

    private fun refreshTextCycle(selectList: List<Pair<Int, String>>) {
        budgetType = 0
        // A null result from getBudgeting leaves budgetType at 0.
        BudgetDataHelper.getBudgeting(widgetBean.bookId)?.run {
            // If the book has no budget, budgetType stays 0.
            budgetType = c.t
        }
        // The labels are joined with " / ", so two entries give "label1 / label2".
        tvCycle.text = selectList.map { getText(it) }.joinToString(" / ") { it }
    }

    private fun getText(pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, pair)
    }

    /**
     * Fills the preview rows for one or two entries. ll2.gone is passed true only for a single
     * entry. With any other size, only the cycle text and ll2 are touched.
     */
    private fun refreshKeyValue(selectList: List<Pair<Int, String>>) {
        val bookId = widgetBean.bookId

        refreshTextCycle(selectList)
        ll2.gone(selectList.size == 1)

        when (selectList.size) {
            1 -> {
                selectList[0].let {

                    tvKey1.text = getText(it)

                    // The amount is computed for the widget's current bookId and the selected
                    // entry.
                    tvValue1.text = WidgetCalcHelper.getAmount(bookId, it)
                }
            }
            2 -> {
                val data1 = selectList[0]
                val data2 = selectList[1]

                tvKey1.text = getText(data1)
                tvKey2.text = getText(data2)

                tvValue1.text = WidgetCalcHelper.getAmount(bookId, data1)
                tvValue2.text = WidgetCalcHelper.getAmount(bookId, data2)
            }
        }
    }

    /**
     * The text color applies to both key/value rows, the add icon and the border image.
     */
    private fun refreshTextColor(color: String) {

        // parseColor throws on a malformed string.
        val parsedColor = Color.parseColor(color)

        tvKey1.setTextColor(parsedColor)
        tvKey2.setTextColor(parsedColor)

        tvValue1.setTextColor(parsedColor)
        tvValue2.setTextColor(parsedColor)

        ivAdd.drawable.tint(parsedColor)
        ivBorder.drawable.tint(parsedColor)
    }

    private fun refreshBgColor(color: String) {
        // Unlike the text color, the background color tints only the background image.
        val parsedColor = Color.parseColor(color)

        ivBg.drawable.tint(parsedColor)
    }

    /**
     * Goes back from the preview to choosing a book. The content selection is reset to
     * DEFAULT_DATA, and the book list is shown again when queryUseingBook returns any book.
     */
    private fun backToBook() {

        widgetBean.data = DEFAULT_DATA

        selectList.clear()

        // Parses the default data the same way loadData does, so the preview restarts from the two
        // default entries.
        selectList = widgetBean.data.split(",")
            .map {
                val list = it.split("#")
                Pair(list[0].toInt(), list[1])
            }
            .toMutableList()

        BookDBHelper.queryUseingBook().let {

            if (it.size > 0) {
                groupBook.visibility = View.VISIBLE
                groupEmpty.visibility = View.INVISIBLE

                rvBook.adapter = bookAdapter
                bookAdapter.setNewInstance(it)
            } else {
                // With no books, only the empty group is made visible. groupBook's visibility is
                // not changed here.
                groupEmpty.visibility = View.VISIBLE
            }
        }
    }

}

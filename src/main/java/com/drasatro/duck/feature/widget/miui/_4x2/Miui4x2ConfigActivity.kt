/*
 * Lets the user configure a MIUI 4x2 summary widget: it loads the WidgetBean for the app-widget id
 * in the launching intent, then offers a book, one of four period presets and a background alpha,
 * with a live preview. Every choice is written into widgetBean in memory, and only the complete
 * button saves it through WidgetDBHelper and broadcasts a refresh. widgetBean is lateinit and set
 * in initView, so loadData and every listener depend on initView having run first.
 */
package com.drasatro.duck.feature.widget.miui._4x2

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.SeekBar

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.BookRVAdapter
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string

import kotlinx.android.synthetic.main.fragment_widget_setting_miui_4x2.*
import kotlinx.coroutines.launch

class Miui4x2ConfigActivity : BaseActivity2() {

    lateinit var widgetBean: WidgetBean

    val bookAdapter = BookRVAdapter()
    val dataManager = StaticDataManager.getInstance()

    override fun getLayoutId(): Int = R.layout.fragment_widget_setting_miui_4x2

    override fun isSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false

    override fun initView() {
        // A missing extra yields -1, which is passed to the query unchanged.
        widgetBean = WidgetDBHelper.query(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        rv_book.adapter = bookAdapter
    }

    override fun loadData() {
        launch {
            val userBook = BookDBHelper2.queryUserBookById(widgetBean.bookId)
            // No user book for the stored bookId means no book is chosen yet, so the week preset
            // is selected and the user gets either the book list or the empty state, depending on
            // whether StaticDataManager has any books.
            if (userBook == null) {
                seek_bar.progress = widgetBean.alpha
                clickItem(0)
                // 获取下账簿
                if (dataManager.books.isEmpty()) {
                    gone(group_empty, false)
                } else {
                    gone(group_empty, true)
                    bookAdapter.setNewInstance(dataManager.books.toMutableList())
                    gone(group_select_book, false)
                }
            } else {
                seek_bar.progress = widgetBean.alpha
                // Recovers the preset index from the period character in the saved data; the week
                // check runs first, and the all-time string contains none of 周, 月 or 年, so it
                // falls through to 3.
                clickItem(
                    when {
                        widgetBean.data.contains("周") -> 0
                        widgetBean.data.contains("月") -> 1
                        widgetBean.data.contains("年") -> 2
                        else -> 3
                    }
                )
                gone(group_empty, true)
                gone(group_select_book, true)
            }
        }
    }


    override fun initListener() {
        // Picking a book stores its localId, then jumps to the month preset, which also redraws
        // the preview for the new book.
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            widgetBean.bookId = book.localId
            gone(group_select_book, true)
            clickItem(1)
        }
        ll_1.setOnClickListener { clickItem(0) }
        ll_2.setOnClickListener { clickItem(1) }
        ll_3.setOnClickListener { clickItem(2) }
        ll_4.setOnClickListener { clickItem(3) }

        // Back reopens book selection rather than leaving the activity.
        iv_back.setOnClickListener {
            val books = dataManager.books
            if (books.isEmpty()) {
                gone(group_empty, false)
            } else {
                gone(group_select_book, false)
                bookAdapter.setNewInstance(books.toMutableList())
            }
        }

        // The broadcast action is one of those listed in Miui4x2Provider.actions, so the provider
        // can redraw this widget from the bean just saved.
        iv_complete.setOnClickListener {
            WidgetDBHelper.update(widgetBean)
            WidgetManager.refresh(widgetBean.widgetId, "com.drasatro.duck.action.MIUI_4X2_UPDATE")
            finish()
        }

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                loadAlpha()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * Clears all four tabs before marking the chosen one, then overwrites widgetBean.data with
     * that preset's three entries; any index other than 0, 1 or 2 is treated as the all-time
     * preset.
     */
    fun clickItem(index: Int) {
        tv_1.isSelected = false
        tv_2.isSelected = false
        tv_3.isSelected = false
        tv_4.isSelected = false
        gone(iv_1, true)
        gone(iv_2, true)
        gone(iv_3, true)
        gone(iv_4, true)
        val dataStr = when (index) {
            0 -> {
                tv_1.isSelected = true
                gone(iv_1, false)
                "29#本周结余,28#本周收入,27#本周支出"
            }

            1 -> {
                tv_2.isSelected = true
                gone(iv_2, false)
                "6#本月结余,5#本月收入,4#本月支出"
            }

            2 -> {
                tv_3.isSelected = true
                gone(iv_3, false)
                "32#本年结余,31#本年收入,30#本年支出"
            }

            else -> {
                tv_4.isSelected = true
                gone(iv_4, false)
                "9#总结余,8#总收入,7#总支出"
            }
        }
        widgetBean.data = dataStr
        loadPreview()
    }

    fun loadAlpha() {
        // Maps progress 0..100 onto drawable alpha 0..255, so 50 gives 127 after truncation, and
        // keeps the raw percentage in the bean for saving.
        iv_bg.drawable.alpha = (255 * (seek_bar.progress / 100f)).toInt()
        tv_alpha.text = "${seek_bar.progress}%"
        widgetBean.alpha = seek_bar.progress
    }

    fun loadPreview() {
        // data holds comma-separated "id#label" entries
        val list = widgetBean.data.split(",").map {
            val split = it.split("#")
            Pair(
                split[0].toInt(),
                split[1]
            )
        }
        // With the month preset, list holds (6, 本月结余), (5, 本月收入) and (4, 本月支出). The data must have
        // at least three entries, each containing a #, or the indexing here and in the split
        // fails.
        tv_key_1.text = WidgetManager.getShowKey(0, list[0])
        tv_value_1.text =
            WidgetCalcHelper.getAmount(widgetBean.bookId, list[0])
        tv_key_2.text = WidgetManager.getShowKey(0, list[1])
        tv_value_2.text = WidgetCalcHelper.getAmount(widgetBean.bookId, list[1])
        tv_key_3.text = WidgetManager.getShowKey(0, list[2])
        tv_value_3.text = WidgetCalcHelper.getAmount(widgetBean.bookId, list[2])
        // Only the second and third values are recolored, using PCUtils.getIColor and getEColor.
        tv_value_2.setTextColor(PCUtils.getIColor())
        tv_value_3.setTextColor(PCUtils.getEColor())
        loadAlpha()
    }

    companion object {

        /**
         * Returns a plain Intent carrying the widget id that initView reads back; NEW_TASK is
         * needed to start an activity from a non-activity context such as a widget provider.
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            return Intent(
                context,
                Miui4x2ConfigActivity::class.java
            ).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            ).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        }

        fun toUri(): Uri {
            return Uri.Builder().scheme(string(R.string.scheme))
                .authority(string(R.string.host))
                .appendPath("feature")
                .appendPath("widget")
                .appendPath("miui")
                .appendPath("_4x2")
                .appendPath("Miui4x2ConfigActivity")
                .build()
        }
    }

}

/*
 * Sets up one 2x2 home-screen widget. initView loads its WidgetBean using the widget id from the
 * launching intent. loadData then shows a book picker, an empty state when there are no books, or
 * a preview of the first two data entries if the widget's book exists. Picking a book stores its
 * localId in the bean and loads the preview, and the seek bar sets the alpha of both the preview
 * background and the bean. Changes stay in widgetBean until iv_complete writes it to the database,
 * refreshes the widget and closes.
 */
package com.drasatro.duck.feature.widget.miui._2x2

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

import kotlinx.android.synthetic.main.fragment_widget_setting_miui_2x2.*
import kotlinx.coroutines.launch

class Miui2x2ConfigActivity : BaseActivity2() {

    lateinit var widgetBean: WidgetBean

    val bookAdapter = BookRVAdapter()
    val dataManager = StaticDataManager.getInstance()

    override fun getLayoutId(): Int = R.layout.fragment_widget_setting_miui_2x2

    override fun isSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false

    override fun initView() {
        // When the intent has no widget id, getIntExtra passes -1 to the query.
        widgetBean = WidgetDBHelper.query(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        rv_book.adapter = bookAdapter
    }

    override fun loadData() {
        launch {
            // No matching book: the book picker is shown, or the empty state if there are no books.
            val userBook = BookDBHelper2.queryUserBookById(widgetBean.bookId)
            if (userBook == null) {
                seek_bar.progress = widgetBean.alpha
                if (dataManager.books.isEmpty()) {
                    gone(group_empty, false)
                } else {
                    gone(group_empty, true)
                    // toMutableList hands the adapter a new list, so changes the adapter makes to
                    // its data leave dataManager.books as it is.
                    bookAdapter.setNewInstance(dataManager.books.toMutableList())
                    gone(group_select_book, false)
                }
            } else {
                seek_bar.progress = widgetBean.alpha
                gone(group_empty, true)
                gone(group_select_book, true)
                loadPreview()
            }
        }
    }

    override fun initListener() {
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            // The choice lives only in widgetBean until iv_complete stores it.
            widgetBean.bookId = book.localId
            gone(group_select_book, true)
            loadPreview()
        }

        // Reopens the picker, or the empty state, without clearing bookId, so completing without a
        // new pick keeps the book already chosen.
        iv_back.setOnClickListener {
            val books = dataManager.books
            if (books.isEmpty()) {
                gone(group_empty, false)
            } else {
                gone(group_select_book, false)
                bookAdapter.setNewInstance(books.toMutableList())
            }
        }

        // The action string is Miui2x2Provider's own update action.
        iv_complete.setOnClickListener {
            WidgetDBHelper.update(widgetBean)
            WidgetManager.refresh(widgetBean.widgetId, "com.drasatro.duck.action.MIUI_2X2_UPDATE")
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

    fun loadAlpha() {
        // Progress is a percent mapped to 0–255. For example, 40 gives (255 * 0.40).toInt() = 102,
        // 100 gives 255, and 0 makes the background fully clear.
        iv_bg.drawable.alpha = (255 * (seek_bar.progress / 100f)).toInt()
        tv_alpha.text = "${seek_bar.progress}%"
        // The bean keeps the percent, not the 0–255 value.
        widgetBean.alpha = seek_bar.progress
    }

    fun loadPreview() {
        // data holds comma-separated "id#label" entries; the 2x2 widget shows the first two
        val list = widgetBean.data.split(",").map {
            // For example, "3#a,5#b" becomes (3, "a") and (5, "b"). An id that isn't a number
            // throws NumberFormatException, and an entry without "#" has no split[1]. Data with
            // only one entry has no list[1] for the lines below.
            val split = it.split("#")
            Pair(split[0].toInt(), split[1])
        }
        tv_key_1.text = WidgetManager.getShowKey(0, list[0])
        tv_value_1.text = WidgetCalcHelper.getAmount(widgetBean.bookId, list[0])
        tv_key_2.text = WidgetManager.getShowKey(0, list[1])
        tv_value_2.text = WidgetCalcHelper.getAmount(widgetBean.bookId, list[1])
        tv_value_1.setTextColor(PCUtils.getIColor())
        tv_value_2.setTextColor(PCUtils.getEColor())
        // loadAlpha runs last so the preview background, the percent label and the bean all match
        // the seek bar after every preview load.
        loadAlpha()
    }

    companion object {

        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            // NEW_TASK with MULTIPLE_TASK starts the screen in a new task each time, even if one
            // is already open for another widget.
            return Intent(
                context,
                Miui2x2ConfigActivity::class.java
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
                .appendPath("_2x2")
                .appendPath("Miui2x2ConfigActivity")
                .build()
        }
    }

}

/*
 * Edits and saves the settings of one 4x4 calendar widget, held in the shared `widgetBean`.
 * `loadData` reads the widget id from the host activity's intent, then loads the stored bean or
 * builds a new one. It shows the book list when no valid book is set, and finally calls `reload`.
 * `reload` draws the preview from the text colors, background and `alpha`, and writes them back
 * into `widgetBean`. The seek bar, the skin picker result (request 100) and the book list change
 * that state. The complete button then inserts or updates the bean and refreshes the widget.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.BookRVAdapter
import com.drasatro.duck.feature.skin.SkinActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.color
import kotlinx.android.synthetic.main.fragment_widget_setting_4x4.*

class Basic4x4ConfigFragment : BaseFragment<BaseContract.Presenter>() {

    companion object {
        fun newInstance() = Basic4x4ConfigFragment()
    }

    // This is assigned only in `loadData`. Any listener or `reload` call that runs before then
    // throws UninitializedPropertyAccessException.
    lateinit var widgetBean: WidgetBean
    var appWidgetId : Int = -1
    override fun getLayoutRes() = R.layout.fragment_widget_setting_4x4

    override fun initListener() {
        iv_back.setOnClickListener {
            _mActivity.finish()
        }
        iv_complete.setOnClickListener {

            // The background string already carries the alpha from the last `reload`. This line
            // also copies the slider value into its own field.
            widgetBean.alpha = seek_bar.progress
            val intent = Intent()
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            _mActivity.setResult(Activity.RESULT_OK, intent)
            // A missing row means this is the first save, so the bean is inserted; otherwise the
            // stored row is updated.
            if (WidgetDBHelper.query(appWidgetId) == null) {
                WidgetDBHelper.insert(widgetBean)
                _mActivity.finish()
            } else {
                WidgetDBHelper.update(widgetBean)
                _mActivity.finish()
            }
            // `finish()` does not stop this block, so the refresh still runs after the activity is
            // asked to close.
            WidgetManager.refresh(
                widgetBean.widgetId, "com.drasatro.duck.action.BASIC_4X4_UPDATE"
            )
        }

        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position)
            // The book's `localId` is stored, and on the next load `queryByIdFilterDelete` checks
            // it again.
            widgetBean.bookId = book.localId
            gone(group_select_book, true)
        }

        view_show_content.setOnClickListener {
            val skinIntent = Intent(context, SkinActivity::class.java)
            skinIntent.putExtra("select_model", true)
            // The result comes back in `onActivityResult`, which reads the "colors" and "is_night"
            // extras.
            startActivityForResult(skinIntent, 100)
        }

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags change `alpha` and redraw. Setting `seek_bar.progress` in
                    // `loadData` only updates the label, because fromUser is false then.
                    alpha = progress
                    reload()
                }
                tv_alpha.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        val developerBack: View = findViewById(com.drasatro.developer.R.id.iv_back)
        developerBack.setOnClickListener {
            backToBook()
        }
    }

    // This repeats the book-list setup from `loadData`. When there are no books, `group_empty` is
    // made visible instead.
    private fun backToBook(){
        if (BookDBHelper.queryUseingBook().isNotEmpty()) {
            val books = BookDBHelper.queryUseingBook()
            invisible(group_empty, books.size > 0)
            if (books.size > 0) {
                rv_book.adapter = bookAdapter
                bookAdapter.setNewInstance(books)
                invisible(group_select_book, false)
            }
        } else {
            group_empty.visibility = View.VISIBLE
        }
    }

    override fun loadData() {
        appWidgetId =
            _mActivity.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // Null means no saved settings exist for this widget id, so a fresh bean is built below.
        val bean = WidgetDBHelper.query(appWidgetId)
        if (bean == null){
            isNew = true
            widgetBean = WidgetBean()
            widgetBean.localId = Common.uuid()
            widgetBean.guid = UserHelper.getInstance().user.guid
            widgetBean.widgetId = appWidgetId
            widgetBean.widgetType = 7
            // The data field starts as the current time in the calendar format, followed by "#".
            widgetBean.data = "${curTime().formatTime(TimeUtils.getCalendarFormat())}#"
            widgetBean.backgroundColor = ""
            widgetBean.textColor = ""
        } else {
            widgetBean = bean
        }
        // The picker is shown for a new widget, or when the saved `bookId` no longer resolves
        // through `queryByIdFilterDelete`.
        if (isNew || BookDBHelper.queryByIdFilterDelete(widgetBean.bookId) == null) {
            val books = BookDBHelper.queryUseingBook()
            invisible(group_empty, books.size > 0)
            if (books.size > 0) {
                rv_book.adapter = bookAdapter
                bookAdapter.setNewInstance(books)
                invisible(group_select_book, false)
            }
        } else {
            invisible(group_empty, true)
            invisible(group_select_book, true)

            val bg = widgetBean.backgroundColor
            if (!bg.isNullOrEmpty()) {
                // For example, "000000#DUCK#60" gives alpha 60, which sets the slider to 60 and
                // the label to "60%".
                alpha = bg.split("#DUCK#")[1].toInt()
                seek_bar.progress = alpha
                tv_alpha.text = "$alpha%"
            }
        }

        // This runs on both paths, with the bean's colors or the defaults.
        reload()
    }

    var isNew = false
    val bookAdapter = BookRVAdapter()

    // This is the background opacity in percent. It is shared by the slider, `loadData`, `reload`
    // and `onActivityResult`.
    var alpha = 100

    // With no arguments it redraws the bean's current state. `onActivityResult` passes in the
    // newly picked values.
    fun reload(colors_: String = widgetBean.textColor, bgColor_ : String = widgetBean.backgroundColor) {
        // An empty value falls back to a default list of four colors. At least four entries are
        // needed, because `colors[0]` to `colors[3]` are indexed below.
        val textColors = colors_.ifEmpty {
            "FFFFD54F,FFA89376,FFEFB255,FFBF8700"
        }
        val isNight : Boolean
        // Night mode means the background string contains "000000". For example, "000000#DUCK#80"
        // is night with color "000000", while an empty string is day with "FFFFFF".
        val bdColor = if (bgColor_.isEmpty()) {
            isNight = false
            "FFFFFF"
        }else {
            isNight = bgColor_.contains("000000")
            bgColor_.split("#DUCK#")[0]
        }
        val mainTextColor = if (isNight) {
            -0x54000001
        } else {
            -0x55000000
        }
        tv_date.setTextColor(mainTextColor)
        iv_arrow2.drawable.tint(mainTextColor)

        val splitColor = textColors.split(",")
        val colors = splitColor.map {
            it.hex2Color()
        }

        // Writing these back lets the complete button save exactly what the preview shows. The
        // background is rebuilt with the current `alpha`, so slider changes are saved too.
        widgetBean.textColor = textColors
        // background is stored as "<color>#DUCK#<alpha>"
        widgetBean.backgroundColor = "${bdColor}#DUCK#$alpha"
        color_1.background.tint(colors[0])
        color_2.background.tint(colors[1])
        color_3.background.tint(colors[2])
        color_4.background.tint(colors[3])
        iv_level_1.drawable.tint(colors[0])
        iv_level_2.drawable.tint(colors[2])
        iv_level_3.drawable.tint(colors[3])
        iv_level_5.drawable.tint(if (isNight) Color.WHITE else Color.BLACK)
        iv_back_today.drawable.tint(colors[0])
        iv_filter.drawable.tint(colors[0])
        iv_add.drawable.tint(colors[0])
        // Black or white is tinted at the slider's progress over 100 as its alpha; for example,
        // progress 60 gives 0.6.
        val ivBGColor = if (isNight) {
            val color = "000000".hex2Color()
            color.alpha(seek_bar.progress / 100F)
        }else {
            val color = "FFFFFF".hex2Color()
            color.alpha(seek_bar.progress / 100F)
        }

        iv_bg.background.tint(ivBGColor)

        // The color set here replaces the `mainTextColor` applied to `tv_date` above.
        if (isNight) {
            tv_date.setTextColor(R.color.white.color())
        } else {
            tv_date.setTextColor(R.color.black.color())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, missing data or a null "colors" extra leaves the preview unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val skinJson = data.getStringExtra("colors")
            val isNightMode = data.getBooleanExtra("is_night", false)
            skinJson?.apply {
                // The new background keeps the current `alpha`; for example, night mode with alpha
                // 70 gives "000000#DUCK#70".
                reload(
                    this,
                    "${if(isNightMode)"000000" else "FFFFFF"}#DUCK#$alpha"
                )
            }
        }
    }
}

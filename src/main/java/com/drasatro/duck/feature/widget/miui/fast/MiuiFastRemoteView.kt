/*
 * Renders the MIUI quick-entry widget: up to four shortcut slots from the record's comma-separated
 * data, each with an icon, label and click intent. refresh resets the error panel and slots, then
 * shows the missing-record, signed-out or empty-data panel, or fills the slots. Slot text and
 * icons are tinted with the record's color and slot backgrounds with a translucent form of it
 * before the base refresh runs.
 */
package com.drasatro.duck.feature.widget.miui.fast

import android.content.Context
import android.content.Intent
import android.graphics.Color

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.base.MiuiRemoteView
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog

class MiuiFastRemoteView(context: Context, widgetId: Int) : MiuiRemoteView(
    context,
    widgetId,
    R.layout.app_widget_miui_fast
) {

    override var miuiEditUri: String? = MiuiFastConfigActivity.toUri().toString()

    override fun refresh(intent: Intent?) {
        val bean = WidgetDBHelper.query(widgetId)
        TLog.e("logcat", "miui@remotefast-refresh:" + bean?.data)
        gone(R.id.rl_empty)
        // Slots are made invisible rather than gone, so unused ones keep their space; iv_content
        // is removed entirely until a third slot needs it.
        invisible(R.id.iv_content1)
        invisible(R.id.iv_content2)
        invisible(R.id.iv_content3)
        invisible(R.id.iv_content4)
        gone(R.id.iv_content)
        if (bean == null) {
            //没有小部件数据
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login)
            setText(R.id.tv_error, "请移除重新添加")
            setOnClickIntent(R.id.ll_root, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }

        if (!UserHelper.getInstance().isLogin()) {
            TLog.e("logcat", "miui@remotefast-refresh-no-login")
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_duck_widget_no_login)
            setText(R.id.tv_error, "登录以使用此小部件")
            setOnClickIntent(R.id.ll_root, MainActivity.getClickPendingIntent(context))
            super.refresh(intent)
            return
        }

        // A record with no data yet sends the tap to the config screen to choose shortcuts.
        if (bean.data.isNullOrEmpty()) {
            visible(R.id.rl_empty)
            setImage(R.id.iv_error, R.mipmap.ic_recover_empty)
            setText(R.id.tv_error, "点击卡片设置菜单")
            setOnClickIntent(
                R.id.ll_root,
                MiuiFastConfigActivity.getClickPendingIntent(context, widgetId)
            )
            super.refresh(intent)
            return
        }

        //刷新数据
        val selectList = bean.data.split(",")
        TLog.e("logcat", "miui@remote-selectList:" + selectList.size)
        // split on a non-empty string returns at least one element, so this branch always runs
        // here.
        if (selectList.isNotEmpty()) {
            visible(R.id.ll_1)
            visible(R.id.v_1)
            visible(R.id.iv_content1)
            // getResByType gives the icon resource as first and the label as second; tapping the
            // slot opens the main screen, passing the entry string.
            val res = MiuiFastConfigActivity.getResByType(selectList[0])
            setImage(R.id.iv1, res.first)
            setText(R.id.tv_1, res.second)
            setOnClickIntent(
                R.id.iv_content1,
                MainActivity.getClickPendingIntent(context, selectList[0])
            )
        }
        if (selectList.size > 1) {
            visible(R.id.iv_content2)
            val res = MiuiFastConfigActivity.getResByType(selectList[1])
            setImage(R.id.iv2, res.first)
            setText(R.id.tv_2, res.second)
            setOnClickIntent(
                R.id.iv_content2,
                MainActivity.getClickPendingIntent(context, selectList[1])
            )
        }
        if (selectList.size > 2) {
            // From three slots up the layout switches: ll_1 and v_1, shown for one or two slots,
            // are hidden and iv_content appears.
            gone(R.id.ll_1)
            gone(R.id.v_1)
            visible(R.id.iv_content)
            visible(R.id.iv_content3)
            val res = MiuiFastConfigActivity.getResByType(selectList[2])
            setImage(R.id.iv3, res.first)
            setText(R.id.tv_3, res.second)
            setOnClickIntent(
                R.id.iv_content3,
                MainActivity.getClickPendingIntent(context, selectList[2])
            )
        }
        if (selectList.size > 3) {
            visible(R.id.iv_content4)
            val res = MiuiFastConfigActivity.getResByType(selectList[3])
            setImage(R.id.iv4, res.first)
            setText(R.id.tv_4, res.second)
            setOnClickIntent(
                R.id.iv_content4,
                MainActivity.getClickPendingIntent(context, selectList[3])
            )
        }

        val widgetColor = bean.textColor
        // textColor must be six hex digits without '#'. "FFCA00" gives opaque #FFCA00, and the 20
        // prefix makes #20FFCA00, the same color at alpha 0x20 (32 of 255); an eight-digit value
        // would give an invalid string and parseColor would throw.
        val color = Color.parseColor("#${widgetColor}")
        val color2 = Color.parseColor("#20${widgetColor}")

        setTextColor(R.id.tv_1, color)
        setTextColor(R.id.tv_2, color)
        setTextColor(R.id.tv_3, color)
        setTextColor(R.id.tv_4, color)
        setTint(R.id.iv1, color)
        setTint(R.id.iv2, color)
        setTint(R.id.iv3, color)
        setTint(R.id.iv4, color)
        setTint(R.id.v_bg_1, color2)
        setTint(R.id.v_bg_2, color2)
        setTint(R.id.v_bg_3, color2)
        setTint(R.id.v_bg_4, color2)
        setTint(R.id.v_bg_center, color2)

        super.refresh(intent)
    }
}

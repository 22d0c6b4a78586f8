/*
 * A settings screen that loads stored preferences from MMKV into its switches and labels, then
 * writes them back as the user taps each row. Each toggle row flips its switch, saves the new
 * state under its key and, for some rows, posts an Event so other screens redraw. Most rows also
 * send an analytics event with the new on or off state. The income and expense colour choice goes
 * through changeColor, which saves a flag and then refreshes the labels, the 4x4 item view and all
 * widgets. Listeners read the switch state back after flipping it, so loadData must have synced
 * the switches first, or the first tap saves the opposite of the stored value.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.UserDialog2
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4ItemView
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.activity_special_setting.*

class SpecialSettingActivity : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SpecialSettingActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_special_setting

    // Each control takes its stored value or the fallback given here; for example, pressed_sound
    // falls back to true, so on a fresh install that switch shows on.
    override fun loadData() {
        tv_income_color.setTextColor(PCUtils.getIColor())
        tv_expense_color.setTextColor(PCUtils.getEColor())
        switch_show_decimals.isChecked = MMKVUtil.get("show_decimals_while_int", false)
        // When isOpenSecondary() is false, the simple-category group is hidden and the decimals
        // row gets the bottom-rounded background instead.
        if (isOpenSecondary()) {
            switch_simple_category.isChecked = MMKVUtil.get("pc_simple_category", false)
        } else {
            group_simple_category.gone(true)
            view_show_decimals.background =
                drawable(R.drawable.shape_round_white_down_radius_8)
        }
        // A stored 0 shows the first label and any other value shows the second, the same mapping
        // the default-attr dialog callback uses.
        tv_default_attr_value.text =
            if (MMKVUtil.get("default_attr", 0) == 0) "支出" else "收入"
        switch_fast_record.isChecked = MMKVUtil.get("fast_record", false)
        switch_precise_time.isChecked = MMKVUtil.get("pc_precise_time", true)
        switch_pressed_sound.isChecked = MMKVUtil.get("pressed_sound", true)
        switch_pressed_haptic.isChecked = MMKVUtil.get("pressed_haptic", true)
        switch_default_show_year.isChecked = MMKVUtil.get("pc_default_show_year", false)
        switch_show_realtime_surplus.isChecked = MMKVUtil.get("pc_show_realtime_surplus", false)
        switch_hide_capital_icon.isChecked = MMKVUtil.get("hide_capital_icon", false)
        switch_show_account_name.isChecked = MMKVUtil.get("pc_show_home_account_name", true)
    }

    override fun initListener() {
        view_ie_color.setOnFastClickListener {
            // The dialog passes the chosen type on to changeColor, where 0 selects the first
            // colour scheme.
            UserDialog2.showIEColorDialog(this) {
                changeColor(it)
            }
        }
        // Flip first, then save the flipped value, so the stored value always matches the switch
        // on screen; the bill event and widget refresh follow because both show amounts that
        // depend on this flag.
        view_show_decimals.setOnFastClickListener {
            switch_show_decimals.isChecked = !switch_show_decimals.isChecked
            MMKVUtil.put("show_decimals_while_int", switch_show_decimals.isChecked)
            postBillEvent()
            // Analytics fires only when the option is turned on, not when it is turned off.
            if (switch_show_decimals.isChecked) {
                UMUtils.onEvent("setting_decimals")
            }
            WidgetManager.refreshAll()
        }
        view_simple_category.setOnFastClickListener {
            switch_simple_category.isChecked = !switch_simple_category.isChecked
            MMKVUtil.put("pc_simple_category", switch_simple_category.isChecked)
            postBillEvent()
            UMUtils.onEvent("prefer_child_switch", UMUtils.getSwitch(switch_simple_category.isChecked))
        }
        tv_default_attr.setOnFastClickListener {
            // The dialog's result is stored as is, and the label is set with the same 0 rule as in
            // loadData.
            Bill2Dialog.showDefaultAttrDialog(this) {
                MMKVUtil.put("default_attr", it)
                tv_default_attr_value.text = if (it == 0) "支出" else "收入"
            }
        }
        view_fast_record.setOnFastClickListener {
            switch_fast_record.isChecked = !switch_fast_record.isChecked
            // Only the preference is saved here; no Event is posted and no widget is refreshed.
            MMKVUtil.put("fast_record", switch_fast_record.isChecked)
            if (switch_fast_record.isChecked) {
                UMUtils.onEvent("setting_fast")
            }
        }
        view_precise_time.setOnFastClickListener {
            switch_precise_time.isChecked = !switch_precise_time.isChecked
            MMKVUtil.put("pc_precise_time", switch_precise_time.isChecked)
            UMUtils.onEvent("prefer_time_switch", UMUtils.getSwitch(switch_precise_time.isChecked))
        }
        view_pressed_sound.setOnFastClickListener {
            switch_pressed_sound.isChecked = !switch_pressed_sound.isChecked
            MMKVUtil.put("pressed_sound", switch_pressed_sound.isChecked)
            UMUtils.onEvent("prefer_sound_switch", UMUtils.getSwitch(switch_pressed_sound.isChecked))
        }
        view_pressed_haptic.setOnFastClickListener {
            switch_pressed_haptic.isChecked = !switch_pressed_haptic.isChecked
            MMKVUtil.put("pressed_haptic", switch_pressed_haptic.isChecked)
            UMUtils.onEvent("prefer_vibrate_switch", UMUtils.getSwitch(switch_pressed_haptic.isChecked))
        }
        view_default_show_year.setOnFastClickListener {
            switch_default_show_year.isChecked = !switch_default_show_year.isChecked
            MMKVUtil.put("pc_default_show_year", switch_default_show_year.isChecked)
            // Posts the chart-year event so that charts listening for it can switch their default
            // view.
            post(Event(Event.TYPE_PC_CHANGE_CHART_YEAR))
            UMUtils.onEvent("prefer_year_switch", UMUtils.getSwitch(switch_default_show_year.isChecked))
        }
        view_realtime_surplus.setOnFastClickListener {
            switch_show_realtime_surplus.isChecked = !switch_show_realtime_surplus.isChecked
            MMKVUtil.put("pc_show_realtime_surplus", switch_show_realtime_surplus.isChecked)
            UMUtils.onEvent("prefer_balance_switch", UMUtils.getSwitch(switch_show_realtime_surplus.isChecked))
        }
        iv_tip_realtime_surplus.setOnFastClickListener {
            CapitalDialog.showIntroRealtimeSurplusDialog(this)
        }
        view_hide_capital_icon.setOnFastClickListener {
            // The capital icon can only be hidden while the capital feature is off
            if (switch_hide_capital_icon.isChecked.not() && isOpenCapital()) {
                toast { "隐藏图标需先关闭资产功能" }
                return@setOnFastClickListener
            }
            switch_hide_capital_icon.isChecked = !switch_hide_capital_icon.isChecked
            MMKVUtil.put("hide_capital_icon", switch_hide_capital_icon.isChecked)
            post(Event(Event.TYPE_PC_CHANGE_CAPITAL_ICON))
            UMUtils.onEvent("prefer_assetsicon_switch", UMUtils.getSwitch(switch_hide_capital_icon.isChecked))
        }
        view_show_account_name.setOnFastClickListener {
            switch_show_account_name.isChecked = !switch_show_account_name.isChecked
            MMKVUtil.put("pc_show_home_account_name", switch_show_account_name.isChecked)
            postBillEvent()
            UMUtils.onEvent("prefer_account_switch", UMUtils.getSwitch(switch_show_account_name.isChecked))
        }
    }

    // A type of 0 stores pc_ie as true, and any other type stores false. The flag is written
    // before the events, label recolouring and widget refreshes that follow.
    fun changeColor(type: Int) {
        MMKVUtil.put("pc_ie", type == 0)
        post(Event(Event.TYPE_PC_CHANGE_IE_COLOR))
        postBillEvent()
        tv_income_color.setTextColor(PCUtils.getIColor())
        tv_expense_color.setTextColor(PCUtils.getEColor())
        UMUtils.onEvent("prefer_color", if (type == 0) "红收绿支" else "绿收红支")
        Basic4x4ItemView.refreshIEColor()
        WidgetManager.refreshAll()
    }

    // The flags start from 0 and only FLAG_DISPATCH_BILL is added, so the main-data dispatch
    // carries just the bill flag. This is shared by the decimals, simple-category, account-name
    // and colour changes.
    fun postBillEvent() {
        post(Event(Event.TYPE_DISPATCH_MAIN_DATA, flags = 0.addFlags(Event.FLAG_DISPATCH_BILL)))
    }
}

/*
 * Shows a two-tab intro screen (widget and floating window) and edits the floating-window
 * settings: an on/off switch, one of three styles, and size and transparency sliders. Each setting
 * lives in MMKVUtil under a key built with appendGuid, and every screen path reads and writes
 * those same keys with the same defaults. loadData selects the widget tab and fills the controls
 * from storage; the listeners write changes back and then call FloatManager to show, dismiss or
 * reload the float. onBack compares the stored values with those captured when the activity was
 * built and reports each one that changed through UMUtils.onEvent.
 */
package com.drasatro.duck.feature.floats

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.dialogs.FloatDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_desktop_intro.*

class DesktopIntroActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DesktopIntroActivity::class.java))
        }
    }

    // Captured once at construction, before any edit on this screen, so onBack can tell which
    // settings changed; the defaults 0, 0.75 and 0.5 match those used in reloadFloatSetting and
    // onBack.
    val initStyle: Int = MMKVUtil.get("float_bill_style".appendGuid(), 0)
    val initSize: Float = MMKVUtil.get("float_bill_size".appendGuid(), 0.75F)
    val initTrans: Float = MMKVUtil.get("float_bill_trans".appendGuid(), 0.5F)

    override fun getLayoutId() = R.layout.activity_desktop_intro

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isSkinable(): Boolean {
        return false
    }

    override fun initView() {
        switch_float.followNightMode = false

        progress_size.paintBackground.strokeWidth = 2.dpF
        progress_size.paintBackground.color = 0x12000000
        progress_size.paintCircleBorder.color = Color.TRANSPARENT
        progress_size.minPercent = 0.5F
        progress_size.isDynamicProgress = true
        // Both gradient stops use the same theme colour, so the progress arc is drawn in one flat
        // colour; the transparency slider below gets the same setup except for its minPercent.
        progress_size.setProgressGradient(
            intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()),
            floatArrayOf(0F, 1F)
        )
        progress_trans.paintBackground.strokeWidth = 2.dpF
        progress_trans.paintBackground.color = 0x12000000
        progress_trans.paintCircleBorder.color = Color.TRANSPARENT
        progress_trans.minPercent = 0.3F
        progress_trans.isDynamicProgress = true
        progress_trans.setProgressGradient(
            intArrayOf(SkinManager.colorThemeLight(), SkinManager.colorThemeLight()),
            floatArrayOf(0F, 1F)
        )
    }

    override fun loadData() {
        // Selecting the widget tab before calling switchType makes the widget content show first;
        // switchType only reads tv_tab_widget.isSelected, so tv_tab_float needs no state here.
        tv_tab_widget.isSelected = true
        switchType()
        reloadFloatSetting()
    }

    // Rebuilds every control from storage. The switch shows on only when the stored flag, the
    // overlay permission and VIP status are all true, so a stored true with the permission revoked
    // shows off without changing storage. The percent labels truncate: 0.75 gives "75%", and 0.756
    // gives 75.6, shown as "75%".
    fun reloadFloatSetting() {
        //开关
        switch_float.isChecked = MMKVUtil.get("float_bill_switch".appendGuid(), false) && XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW) && VIPHelper.isVIP()
        //样式
        val style: Int = MMKVUtil.get("float_bill_style".appendGuid(), 0)
        // Each marker is passed whether its style differs from the stored index, so only the
        // marker for the stored style 0, 1 or 2 is shown.
        iv_select_1.gone(style != 0)
        iv_select_2.gone(style != 1)
        iv_select_3.gone(style != 2)
        //大小
        val size: Float = MMKVUtil.get("float_bill_size".appendGuid(), 0.75F)
        progress_size.percent = size
        tv_size_value.text = (size * 100F).toInt().toString() + "%"
        //透明
        val trans: Float = MMKVUtil.get("float_bill_trans".appendGuid(), 0.5F)
        progress_trans.percent = trans
        tv_trans_value.text = (trans * 100F).toInt().toString() + "%"
    }

    // Restyles both tabs, their corner views and the intro image from the widget tab's selected
    // state alone; invisible rather than gone keeps both content panels' space in the layout.
    fun switchType() {
        if (tv_tab_widget.isSelected) {
            tv_tab_float.typeface = Typeface.DEFAULT
            tv_tab_widget.typeface = Typeface.DEFAULT_BOLD
            tv_tab_widget.setTextColor(SkinManager.colorThemeLight())
            tv_tab_float.setTextColor(color(R.color.gray_999999))
            cl_widget.invisible(false)
            cl_float.invisible(true)
            tv_tab_widget.background.tint(Color.WHITE)
            tv_tab_float.background.tint(Color.TRANSPARENT)
            view_corner1.background.tint(Color.WHITE)
            view_corner2.background.tint(Color.TRANSPARENT)
            iv_intro.setImageResource(R.mipmap.ic_intro_widget)
        } else {
            tv_tab_float.setTextColor(SkinManager.colorThemeLight())
            tv_tab_widget.setTextColor(color(R.color.gray_999999))
            tv_tab_float.typeface = Typeface.DEFAULT_BOLD
            tv_tab_widget.typeface = Typeface.DEFAULT
            cl_widget.invisible(true)
            cl_float.invisible(false)
            tv_tab_float.background.tint(Color.WHITE)
            tv_tab_widget.background.tint(Color.TRANSPARENT)
            view_corner2.background.tint(Color.WHITE)
            view_corner1.background.tint(Color.TRANSPARENT)
            iv_intro.setImageResource(R.mipmap.ic_intro_float)
        }
    }

    override fun initListener() {
        tv_tab_widget.setOnClickListener {
            tv_tab_widget.isSelected = true
            tv_tab_float.isSelected = false
            switchType()
        }
        tv_tab_float.setOnClickListener {
            UMUtils.onEvent("float_view", UMUtils.getIsVIPValue())
            tv_tab_widget.isSelected = false
            tv_tab_float.isSelected = true
            switchType()
        }
        // Checked means the float is on, so a click turns it off: storage is cleared and the float
        // dismissed. Turning it on needs VIP first, then the overlay permission; a user without
        // VIP is sent to VIPIntroSingleActivity and nothing is stored.
        switch_float.setOnClickListener {
            if (switch_float.isChecked) {
                UMUtils.onEvent("float_switch", UMUtils.getSwitch(false))
                switch_float.isChecked = false
                MMKVUtil.put("float_bill_switch".appendGuid(), false)
                FloatManager.dismissFloat()
            } else {
                if (VIPHelper.isVIP()) {
                    // With the permission already granted, the float is enabled at once: the event
                    // is reported, the switch checked, the flag stored, and the global and basket
                    // windows shown.
                    if (XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
                        UMUtils.onEvent("float_switch", UMUtils.getSwitch(true))
                        switch_float.isChecked = true
                        MMKVUtil.put("float_bill_switch".appendGuid(), true)
                        FloatManager.showGlobalWindow()
                        FloatManager.showBasketWindow()
                    } else {
                        // The dialog's callback starts the system permission request; a grant runs
                        // the same enabling steps as the direct path, and a denial only shows a
                        // toast, leaving the stored flag false.
                        FloatDialog.showPermissionDialog(this) {
                            XXPermissions.with(this)
                                .permission(Permission.SYSTEM_ALERT_WINDOW)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                        UMUtils.onEvent("float_switch", UMUtils.getSwitch(true))
                                        switch_float.isChecked = true
                                        MMKVUtil.put("float_bill_switch".appendGuid(), true)
                                        FloatManager.showGlobalWindow()
                                        FloatManager.showBasketWindow()
                                    }

                                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                        toast { "请先授予悬浮窗权限" }
                                    }
                                })
                        }
                    }
                } else {
                    VIPIntroSingleActivity.start(this, 23, "悬浮窗")
                }
            }
        }
        // Each style tile stores its index, reloads the float so it uses the new style, then
        // refreshes this screen's markers from storage.
        fl_style_1.setOnClickListener {
            MMKVUtil.put("float_bill_style".appendGuid(), 0)
            FloatManager.reloadDuckFloat()
            reloadFloatSetting()
        }
        fl_style_2.setOnClickListener {
            MMKVUtil.put("float_bill_style".appendGuid(), 1)
            FloatManager.reloadDuckFloat()
            reloadFloatSetting()
        }
        fl_style_3.setOnClickListener {
            MMKVUtil.put("float_bill_style".appendGuid(), 2)
            FloatManager.reloadDuckFloat()
            reloadFloatSetting()
        }

        // Only changes with byUser set are saved, so changes reported with byUser false leave
        // storage alone and do not reload the float.
        progress_size.onChangeListener = { percent, byUser ->
            if (byUser) {
                MMKVUtil.put("float_bill_size".appendGuid(), percent)
                tv_size_value.text = (percent * 100F).toInt().toString() + "%"
                FloatManager.reloadDuckFloat()
            }
        }

        // Same flow as the size slider, under the transparency key.
        progress_trans.onChangeListener = { percent, byUser ->
            if (byUser) {
                MMKVUtil.put("float_bill_trans".appendGuid(), percent)
                tv_trans_value.text = (percent * 100F).toInt().toString() + "%"
                FloatManager.reloadDuckFloat()
            }
        }
    }

    // Reports only while the overlay permission is granted and the stored switch is on. Values are
    // compared exactly with those captured at construction: if size went from 0.75 to 0.9,
    // "float_button_size" is sent with "90". Any style index other than 0 or 1 falls into the else
    // label.
    override fun onBack() {
        super.onBack()
        if (XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW) && MMKVUtil.get("float_bill_switch".appendGuid(), false)) {
            val style: Int = MMKVUtil.get("float_bill_style".appendGuid(), 0)
            val size: Float = MMKVUtil.get("float_bill_size".appendGuid(), 0.75F)
            val trans: Float = MMKVUtil.get("float_bill_trans".appendGuid(), 0.5F)
            if (style != initStyle) {
                UMUtils.onEvent("float_button", when (style) {
                    0 -> "加号"
                    1 -> "裸体鸭"
                    else -> "大佬鸭"
                })
            }
            if (size != initSize) {
                UMUtils.onEvent("float_button_size", (size * 100F).toInt().toString())
            }
            if (trans != initTrans) {
                UMUtils.onEvent("float_button_clear", (trans * 100F).toInt().toString())
            }
        }
    }

}

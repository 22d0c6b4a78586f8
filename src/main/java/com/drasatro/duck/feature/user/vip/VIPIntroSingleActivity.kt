/*
 * A screen that presents one VIP feature, chosen by the integer "pay_from" extra. The two start
 * helpers put the extras on the Intent, and lazy properties read them back. loadData maps payFrom
 * to a title, an intro text and an image, and records one UMUtils event. It then builds a
 * VIPIntroView from those values and adds it to fl_container. The go button forwards the same
 * payFrom and umValue to VIPActivity.
 */
package com.drasatro.duck.feature.user.vip

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.string

class VIPIntroSingleActivity : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context, payFrom: Int, umValue: String? = null) {
            Intent(context, VIPIntroSingleActivity::class.java).apply {
                putExtra("pay_from", payFrom)
                putExtra("um_value", umValue)
                context.startActivity(this)
            }
        }

        @JvmStatic
        fun start(context: Context, payFrom: Int, isAlert: Boolean) {
            Intent(context, VIPIntroSingleActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("pay_from", payFrom)
                putExtra("is_alert", isAlert)
                context.startActivity(this)
            }
        }
    }

    /**
     * A missing extra yields 0, which is not a listed case in loadData and so falls to the
     * privacy-password content with the "pop_pattern" event.
     */
    val payFrom by lazy {
        intent.getIntExtra("pay_from", 0)
    }
    val isAlert by lazy {
        intent.getBooleanExtra("is_alert", false)
    }

    /**
     * Never null after the elvis, so it can go straight to VIPActivity.start and the pay_from 20
     * event.
     */
    val umValue by lazy {
        intent.getStringExtra("um_value") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_intro_single
    }

    override fun initListener() {
        // Forwards the values read from this screen's own extras, so the VIP page sees the same
        // payFrom and umValue that opened this one.
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            VIPActivity.start(this, payFrom, false, umValue)
        }
    }

    override fun loadData() {
        // Each branch records its event first and then returns the Triple that is destructured
        // into title, intro and img. Only case 20 passes umValue along with its event.
        val (title, intro, img) = when (payFrom) {
            3 -> {
                UMUtils.onEvent("pop_book")
                Triple(
                    string(R.string.vip_intro_more_book_title),
                    string(R.string.vip_intro_more_book),
                    R.mipmap.ic_vip_intro_more_book
                )
            }
            4 -> {
                UMUtils.onEvent("pop_bill")
                Triple(
                    string(R.string.vip_intro_more_bill_title),
                    string(R.string.vip_intro_more_bill),
                    R.mipmap.ic_vip_intro_more_bill
                )
            }
            8 -> {
                UMUtils.onEvent("pop_login")
                Triple(
                    string(R.string.vip_intro_multi_device_title),
                    string(R.string.vip_intro_multi_device),
                    R.mipmap.ic_vip_intro_multi_device
                )
            }
            2 -> {
                UMUtils.onEvent("pop_export")
                Triple(
                    string(R.string.vip_intro_export_title),
                    string(R.string.vip_intro_export),
                    R.mipmap.ic_vip_intro_export
                )
            }
            5 -> {
                UMUtils.onEvent("pop_resume")
                Triple(
                    string(R.string.vip_intro_recover_title),
                    string(R.string.vip_intro_recover),
                    R.mipmap.ic_vip_intro_recover
                )
            }
            12 -> {
                UMUtils.onEvent("pop_account")
                Triple(
                    string(R.string.vip_intro_more_capital_title),
                    string(R.string.vip_intro_more_capital),
                    R.mipmap.ic_vip_intro_more_capital
                )
            }
            13 -> {
                UMUtils.onEvent("pop_widget")
                Triple(
                    string(R.string.vip_intro_widget_title),
                    string(R.string.vip_intro_widget),
                    R.mipmap.ic_vip_intro_widget
                )
            }
            17 -> {
                UMUtils.onEvent("pop_budget")
                Triple(
                    string(R.string.vip_intro_category_budget_title),
                    string(R.string.vip_intro_category_budget),
                    R.mipmap.ic_vip_intro_category_budget
                )
            }
            18 -> {
                UMUtils.onEvent("pop_calendar")
                Triple(
                    string(R.string.vip_intro_calendar_title),
                    string(R.string.vip_intro_calendar),
                    R.mipmap.ic_vip_intro_calendar
                )
            }
            19 -> {
                UMUtils.onEvent("pop_cycle")
                Triple(
                    string(R.string.vip_intro_cycle_bill_title),
                    string(R.string.vip_intro_cycle_bill),
                    R.mipmap.ic_vip_intro_cycle
                )
            }
            20 -> {
                UMUtils.onEvent("pop_refund", umValue)
                Triple(
                    string(R.string.vip_intro_refund_title),
                    string(R.string.vip_intro_refund),
                    R.mipmap.ic_vip_intro_refund
                )
            }
            21 -> {
                UMUtils.onEvent("pop_plan")
                Triple(
                    string(R.string.vip_intro_wish_title),
                    string(R.string.vip_intro_wish),
                    R.mipmap.ic_vip_intro_wish
                )
            }
            15 -> {
                UMUtils.onEvent("pop_picture")
                Triple(
                    string(R.string.vip_intro_bill_img_title),
                    string(R.string.vip_intro_bill_img),
                    R.mipmap.ic_vip_intro_img
                )
            }
            22 -> {
                UMUtils.onEvent("pop_skin")
                Triple(
                    string(R.string.vip_intro_skin_title),
                    string(R.string.vip_intro_skin),
                    R.mipmap.ic_vip_intro_skin
                )
            }
            23 -> {
                UMUtils.onEvent("pop_float")
                Triple(
                    string(R.string.vip_intro_float_title),
                    string(R.string.vip_intro_float),
                    R.mipmap.ic_vip_intro_float
                )
            }
            else -> {
                if (payFrom == 10) {
                    UMUtils.onEvent("pop_fingerprint")
                } else {
                    UMUtils.onEvent("pop_pattern")
                }
                Triple(
                    string(R.string.vip_intro_privacy_pwd_title),
                    string(R.string.vip_intro_privacy_pwd),
                    R.mipmap.ic_vip_intro_pwd
                )
            }
        }
        // intro is split on newlines inside VIPIntroView, so each line of the string resource
        // becomes its own paragraph.
        val view = VIPIntroView(this, title, intro, img)
        // payFrom 8 always calls showMultiDevice, whatever isAlert is. Other values call it only
        // when opened with isAlert true. For example, start(ctx, 22, true) calls it and then
        // replaces the hint text, while start(ctx, 22) leaves the view unchanged.
        if (payFrom == 8) {
            view.showMultiDevice()
        } else if (isAlert) {
            view.showMultiDevice()
            if (payFrom == 22) {
                // Overwrites the layout's hint with a fixed expiry message, and only for the skin
                // case, 22.
                view.findViewById<TextView>(R.id.tv_multi_device_hint).text = "您的会员已到期，已自动为您更换默认主题皮肤"
            }
        }
        // loadData adds a new view on each call; it does not replace what is already in
        // fl_container.
        findViewById<FrameLayout>(R.id.fl_container).addView(view)
    }

    /**
     * All three skin hooks return false: activity, status bar and toolbar.
     */
    override fun isSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }
}

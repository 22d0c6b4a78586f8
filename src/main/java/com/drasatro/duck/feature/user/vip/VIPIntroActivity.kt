/*
 * Shows a VIP membership intro screen: an endlessly looping pager of feature pages, a three-option
 * price picker (half year, year, forever) and a pay button. The launch extras are read lazily and
 * supply the starting page, the price table, the discount countdown and the pay source. initData
 * decides discount mode and starts the timer, loadData fills the pager, and initListener wires up
 * the price options, the pay button and the page indicator. The selected option's checkbox state
 * is shared by everything: clicks set it, the timer re-clicks it when the discount ends, and the
 * pay button combines it with offerPrice to choose the order type for the Alipay flow.
 */
package com.drasatro.duck.feature.user.vip

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Amount
import com.drasatro.duck.data.model.Order
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.module.pay.Alipay
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.activity_vip_intro.*
import kotlinx.coroutines.launch
import java.text.DecimalFormat

class VIPIntroActivity : BaseActivity2() {

    /**
     * Index of the feature page to open on, default 0; it also seeds the page indicator before any
     * swipe.
     */
    val position by lazy { intent.getIntExtra("position", 0) }
    /**
     * Null when the extra is missing or is not an Amount; the option clicks then change only the
     * selection and leave the price text as it is.
     */
    val amount by lazy { intent.getSerializableExtra("amount") as? Amount }
    /**
     * Discount length in seconds; any value above 0 forces discounted mode whatever the
     * offer_price extra says.
     */
    val seconds by lazy { intent.getIntExtra("seconds", 0) }
    val payFrom by lazy { intent.getIntExtra("pay_from", 0) }
    /**
     * Always prints two decimals, so 12 becomes "12.00" and 9.9 becomes "9.90".
     */
    val df = DecimalFormat("0.00")
    /**
     * Sixteen pages built once and reused by the adapter; their order fixes the indices used by
     * position, the indicator and the analytics title sent in pay.
     */
    val views by lazy {
        arrayOf(
            VIPIntroView(
                this,
                string(R.string.vip_intro_multi_device_title),
                string(R.string.vip_intro_multi_device),
                R.mipmap.ic_vip_intro_multi_device
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_more_bill_title),
                string(R.string.vip_intro_more_bill),
                R.mipmap.ic_vip_intro_more_bill
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_more_book_title),
                string(R.string.vip_intro_more_book),
                R.mipmap.ic_vip_intro_more_book
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_more_capital_title),
                string(R.string.vip_intro_more_capital),
                R.mipmap.ic_vip_intro_more_capital
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_wish_title),
                string(R.string.vip_intro_wish),
                R.mipmap.ic_vip_intro_wish
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_bill_img_title),
                string(R.string.vip_intro_bill_img),
                R.mipmap.ic_vip_intro_img
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_category_budget_title),
                string(R.string.vip_intro_category_budget),
                R.mipmap.ic_vip_intro_category_budget
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_calendar_title),
                string(R.string.vip_intro_calendar),
                R.mipmap.ic_vip_intro_calendar
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_export_title),
                string(R.string.vip_intro_export),
                R.mipmap.ic_vip_intro_export
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_cycle_bill_title),
                string(R.string.vip_intro_cycle_bill),
                R.mipmap.ic_vip_intro_cycle
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_recover_title),
                string(R.string.vip_intro_recover),
                R.mipmap.ic_vip_intro_recover
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_refund_title),
                string(R.string.vip_intro_refund),
                R.mipmap.ic_vip_intro_refund
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_widget_title),
                string(R.string.vip_intro_widget),
                R.mipmap.ic_vip_intro_widget
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_privacy_pwd_title),
                string(R.string.vip_intro_privacy_pwd),
                R.mipmap.ic_vip_intro_pwd
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_skin_title),
                string(R.string.vip_intro_skin),
                R.mipmap.ic_vip_intro_skin
            ),
            VIPIntroView(
                this,
                string(R.string.vip_intro_float_title),
                string(R.string.vip_intro_float),
                R.mipmap.ic_vip_intro_float
            )
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_intro

    override fun isStatusBarSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun isSkinable(): Boolean = false

    override fun initView() {
        // Strikes through the original price so it reads as the crossed-out amount beside the
        // discounted one.
        tv_origin_amount.paint.apply {
            isAntiAlias = true
            flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
    }

    /**
     * True while discounted prices are shown; every option click and the pay-type mapping read it,
     * so changing it must be followed by re-clicking the selected option.
     */
    var offerPrice = false
    var countDownTimer: CountDownTimer? = null
    override fun initData() {
        // The extra is read first, then overridden to true when a countdown is given.
        offerPrice = intent.getBooleanExtra("offer_price", false)
        if (seconds > 0) {
            offerPrice = true
            // Multiplying by 1000L does the math in Long, so 90 seconds becomes 90000 ms without
            // Int overflow; ticks arrive every second but do nothing.
            countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {

                override fun onTick(p0: Long) {

                }

                // When the discount ends, hides the original price and re-clicks whichever option
                // is selected, so its listener rewrites tv_amount with the regular price now that
                // offerPrice is false.
                override fun onFinish() {
                    offerPrice = false
                    gone(tv_origin_amount, true)
                    if (cb_half_year.isSelected) {
                        view_half_year.performClick()
                    } else if (cb_year.isSelected) {
                        view_year.performClick()
                    } else if (cb_forever.isSelected) {
                        view_forever.performClick()
                    }
                }
            }
            countDownTimer?.start()
        }


        // Selects the forever option by default; it is posted so the click runs later on the main
        // thread rather than inside initData.
        view_forever.post {
            view_forever.performClick()
        }

        // With no discount, the struck-through original price has nothing to show.
        if (!offerPrice) {
            gone(tv_origin_amount, true)
        }

    }

    override fun loadData() {
        view_pager.adapter = Adapter(views)
        // start near the middle of the endless pager so it can be swiped both ways
        view_pager.currentItem = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % views.size + position
        // One-based label, so position 0 shows "1/16".
        tv_page.text = "${position + 1}/${views.size}"
    }

    /**
     * Clears every checkbox and label; each option click calls it first so that at most one option
     * stays selected.
     */
    fun unClickItem() {
        cb_half_year.isSelected = false
        cb_year.isSelected = false
        cb_forever.isSelected = false
        tv_half_year.isSelected = false
        tv_year.isSelected = false
        tv_forever.isSelected = false
    }

    override fun initListener() {
        // In discount mode it shows the half-year pre price and fills the original-price line;
        // otherwise it shows only the regular half-year price.
        view_half_year.setOnClickListener {
            unClickItem()
            cb_half_year.isSelected = true
            amount?.let { amount ->
                if (offerPrice) {
                    tv_amount.text = df.format(amount.halfYearPrePrice.toDouble())
                    tv_origin_amount.text = "原价￥" + df.format(amount.halfYearPrice.toDouble())

                } else {
                    tv_amount.text = df.format(amount.halfYearPrice.toDouble())

                }
            }
        }
        // Same pattern as half year, using the yearly prices.
        view_year.setOnClickListener {
            unClickItem()
            cb_year.isSelected = true
            amount?.let { amount ->

                if (offerPrice) {
                    tv_amount.text = df.format(amount.yearPrePrice.toDouble())
                    tv_origin_amount.text = "原价￥" + df.format(amount.yearPrice.toDouble())
                } else {
                    tv_amount.text = df.format(amount.yearPrice.toDouble())
                }
            }
        }


        // Same pattern, using the forever prices; this is also the default selection posted from
        // initData.
        view_forever.setOnClickListener {
            unClickItem()
            cb_forever.isSelected = true
            amount?.let { amount ->

                if (offerPrice) {
                    tv_amount.text = df.format(amount.foreverPrePrice.toDouble())
                    tv_origin_amount.text = "原价￥" + df.format(amount.foreverPrice.toDouble())
                } else {
                    tv_amount.text = df.format(amount.foreverPrice.toDouble())
                }
            }
        }

        view_pay.setOnFastClickListener {
            showRewardDialog {
                // order types: 2 / 3 / 4 for half year / year / forever, x1 for the discounted variant
                val payType: Int = when {
                    offerPrice && cb_half_year.isSelected -> 21
                    !offerPrice && cb_half_year.isSelected -> 2
                    offerPrice && cb_year.isSelected -> 31
                    !offerPrice && cb_year.isSelected -> 3
                    offerPrice && cb_forever.isSelected -> 41
                    !offerPrice && cb_forever.isSelected -> 4
                    else -> -1
                }
                // With no option selected the mapping yields -1 and the click does nothing.
                if (payType != -1) {
                    pay(payType)
                }
            }
        }

        // Only page selection matters here; the scroll callbacks are left empty.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                UMUtils.onEvent("vip_introduce_turn")
                // Reduces the huge pager index back to a page, so 1073741809 gives 1 and shows
                // "2/16".
                tv_page.text = "${position % views.size + 1}/${views.size}"
            }

        })
    }

    /**
     * Runs in a coroutine. It logs the title of the page currently shown, then fetches the Alipay
     * parameter string for this order type and pay source. If that string is null, no payment
     * starts; otherwise an Order tagged with the type is handed to Alipay.
     */
    fun pay(orderType: Int) {
        launch {
            UMUtils.onEvent(
                "vip_introduce_buy",
                views[view_pager.currentItem % views.size].title
            )
            val infoStr = HttpSysSetting.toAlipayParm(orderType, payFrom)
            infoStr?.let {
                val order = Order()
                order.payType = orderType
                Alipay(this@VIPIntroActivity, order).payV2(it)
            }
        }
    }

    /**
     * Forever VIPs already own the top tier, so pressing pay shows a bottom dialog that offers a
     * tip, and the purchase continues only if they confirm. Everyone else goes straight to the
     * listener.
     */
    fun showRewardDialog(listener: () -> Unit) {
        if (VIPHelper.isForeverVIP()) {
            AppDialog.showMessageDialog(
                this,
                Gravity.BOTTOM,
                "打赏",
                "您已是记账鸭永久会员，要打赏辛苦开发的记账鸭团队吗？",
                "赏你啦~"
            ) {
                UMUtils.onEvent("vip_reward")
                listener()
            }
        } else {
            listener()
        }
    }

    /**
     * Cancels the countdown so onFinish cannot click views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Reports Int.MAX_VALUE pages and maps each position onto the same sixteen view instances by
     * modulo, which makes swiping loop without end in both directions.
     */
    class Adapter(val views: Array<VIPIntroView>) : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are the views themselves, so the key returned by instantiateItem can be
            // compared directly.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The modulo keeps any position in range, so positions 16 and 32 both reuse page 0.
            val p = position % views.size
            container.addView(views[p])
            return views[p]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Detaches only; the same view instance is added again when its position comes back.
            container.removeView(obj as View)
        }

        override fun getCount(): Int = Int.MAX_VALUE

    }

    companion object {
        /**
         * Packs the arguments under the extra keys that the lazy properties read. A seconds value
         * of 0 means no countdown, and pos defaults to the first page.
         */
        @JvmStatic
        fun start(context: Context,
                  pos: Int = 0,
                  amount: Amount?,
                  seconds: Int = 0,
                  payFrom: Int,
                  offerPrice: Boolean
        ) {
            val intent = Intent(context, VIPIntroActivity::class.java)
            intent.putExtra("position", pos)
            intent.putExtra("amount", amount)
            intent.putExtra("seconds", seconds)
            intent.putExtra("pay_from", payFrom)
            intent.putExtra("offer_price", offerPrice)
            context.startActivity(intent)
        }
    }
}

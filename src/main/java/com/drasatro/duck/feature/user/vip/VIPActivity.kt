/*
 * Shows a VIP purchase screen with the user's avatar and VIP status, three price cards, and three
 * canvas-drawn grids of perks that open an intro page. loadData fetches prices from
 * HttpSysSetting.amount(). When the server reports remaining seconds, or the caller asked for an
 * offer price, the screen shows discounted prices and a countdown, and amountToOrigin restores
 * regular prices when the timer ends. The offerPrice flag set along that path decides which order
 * type each card passes to pay, which asks the server for Alipay parameters. A 601 event shows a
 * success dialog and reruns loadData.
 */
package com.drasatro.duck.feature.user.vip

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Amount
import com.drasatro.duck.data.model.Order
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.VIP2Dialog
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.module.pay.Alipay
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.GridCanvasAdapter

import kotlinx.android.synthetic.main.activity_vip2.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.text.DecimalFormat

class VIPActivity : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context, payFrom: Int, offerPrice: Boolean = false, umValue: String? = null) {
            val intent = Intent(context, VIPActivity::class.java)
            intent.putExtra("pay_from", payFrom)
            intent.putExtra("offer_price", offerPrice)
            intent.putExtra("um_value", umValue)
            context.startActivity(intent)
        }
    }

    /**
     * Set from the "pay_from" extra. It selects the analytics event in initData and is forwarded
     * to the payment request and to VIPIntroActivity.
     */
    var payFrom = 0
    /**
     * When true, the card clicks send the offer order types (21, 31, 41) instead of 2, 3, 4.
     * loadData sets it to true whenever it shows discounted prices, and amountToOrigin sets it
     * back to false.
     */
    var offerPrice = false
    /**
     * Stays null until HttpSysSetting.amount() returns. A perk clicked before then passes null to
     * VIPIntroActivity.
     */
    var amount: Amount? = null
    /**
     * Seconds left on the offer countdown, updated on each timer tick and passed to
     * VIPIntroActivity so the intro page can continue the same countdown.
     */
    var seconds = 0

    /**
     * Always prints two decimals. For example, a price of 68 shows as "68.00".
     */
    val df = DecimalFormat("0.00")
    /**
     * The paints are lazy, so color() and the dp sizes are resolved on first draw rather than
     * during construction.
     */
    val paint by lazy { paintInit() }
    val bitmapPaint by lazy { bitmapPaintInit() }
    val textPaint by lazy { textPaintInit() }
    val textDoingPaint by lazy { textDoingPaintInit() }
    /**
     * Assigned in onPostCreate. The click listeners read the adapters only when a grid item is
     * tapped, which can only happen after the posted block has set them on the grids.
     */
    lateinit var adapter: GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>
    lateinit var adapter2: GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>
    lateinit var adapter3: GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>

    val dp8 = 8.getDp()
    val dp10 = 10.getDp()
    val dp12 = 12.getDp()
    val dp20 = 20.getDp()
    val dp24 = 24.getDp()
    /**
     * Fractions of an item's width: the circle is about 0.54 of it and the icon inside the circle
     * about 0.32.
     */
    val circleWidthRatio = 0.5405405f
    val bitmapWidthRatio = 0.3243243f
    val stuffData by lazy { stuffDataInit() }
    val stuffData2 by lazy { stuffData2Init() }
    val stuffData3 by lazy { stuffData3Init() }
    /**
     * Kept so a rerun of loadData (after event 601) can cancel the old countdown, and so onDestroy
     * can stop the countdown before the views go away.
     */
    var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_vip2

    override fun isRegisterEventBus(): Boolean = true
    override fun isToolbarSkinable(): Boolean = false
    override fun isStatusBarSkinable(): Boolean = false
    override fun isSkinable(): Boolean = false

    override fun initView() {

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Each grid gets its own anonymous adapter. They all forward to drawItem, converting the
        // right and bottom edges into a width and a height.
        adapter = object : GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>(this@VIPActivity) {
            override fun onDrawItem(
                canvas: Canvas,
                isTouch: Boolean,
                position: Int,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int
            ) {
                drawItem(this, canvas, isTouch, position, mItems[position], left, top, right - left, bottom - top)
            }
        }
        adapter.addAll(stuffData)
        adapter2 = object : GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>(this@VIPActivity) {
            override fun onDrawItem(
                canvas: Canvas,
                isTouch: Boolean,
                position: Int,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int
            ) {
                drawItem(this, canvas, isTouch, position, mItems[position], left, top, right - left, bottom - top)
            }
        }
        adapter2.addAll(stuffData2)
        adapter3 = object : GridCanvasAdapter<Pair<Int, Triple<String, Int, Int>>>(this@VIPActivity) {
            override fun onDrawItem(
                canvas: Canvas,
                isTouch: Boolean,
                position: Int,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int
            ) {
                drawItem(this, canvas, isTouch, position, mItems[position], left, top, right - left, bottom - top)
            }
        }
        adapter3.addAll(stuffData3)
        // Grid heights are known only after layout, so the line heights and adapters are set in a
        // post. gcv_1 and gcv_2 use half their height per line, which gives two lines of four.
        // gcv_3 uses its full height, which gives one line.
        gcv_1.post {
            TLog.e("logcat", "gcv_1.height：${gcv_1.height}  width:${gcv_1.width}")
            gcv_1.setLineHeight(gcv_1.height / 2)
            gcv_2.setLineHeight(gcv_2.height / 2)
            gcv_3.setLineHeight(gcv_3.height)
            gcv_1.setAdapter(adapter)
            gcv_2.setAdapter(adapter2)
            gcv_3.setAdapter(adapter3)
        }
    }


    /**
     * Only records analytics. umValue is lazy, so the "um_value" extra is read only in the payFrom
     * 20 case.
     */
    override fun initData() {
        payFrom = intent.getIntExtra("pay_from", 0)
        offerPrice = intent.getBooleanExtra("offer_price", false)
        val umValue: String by lazy {
            intent.getStringExtra("um_value") ?: ""
        }
        UMUtils.onEvent("vip_view", UMUtils.getIsVIPValue())
        // Each known payFrom code fires its own popup event. Any other code fires only "vip_view".
        when (payFrom) {
            2 -> UMUtils.onEvent("pop_export_vip")
            3 -> UMUtils.onEvent("pop_book_vip")
            5 -> UMUtils.onEvent("pop_resume_vip")
            8 -> UMUtils.onEvent("pop_login_vip")
            10 -> UMUtils.onEvent("pop_fingerprint_vip")
            11 -> UMUtils.onEvent("pop_pattern_vip")
            12 -> UMUtils.onEvent("pop_account_vip")
            15 -> UMUtils.onEvent("pop_picture_vip")
            17 -> UMUtils.onEvent("pop_budget_vip")
            19 -> UMUtils.onEvent("pop_cycle_vip")
            20 -> UMUtils.onEvent("pop_refund_vip", umValue)
            21 -> UMUtils.onEvent("pop_plan_vip")
            22 -> UMUtils.onEvent("pop_skin_vip")
            23 -> UMUtils.onEvent("pop_float_vip")
        }
    }

    /**
     * Runs once at start and again after each 601 event, so the header and prices reflect the
     * latest user data.
     */
    override fun loadData() {
        val user = UserHelper.getInstance().getUser()
        Glide.with(this)
            .load(user.avatarUrl)
            .apply(RequestOptions.circleCropTransform())
            .into(iv_avatar)
        tv_nickname.text = user.nickname
        if (VIPHelper.isVIP()) {
            iv_v.setImageResource(R.mipmap.ic_vip_yes_v)
            tv_vip_status.background = drawable(R.drawable.shape_vip_yes_v)
            tv_vip_status.setTextColor(color(R.color.brown_BF8700))
            if (VIPHelper.isForeverVIP()) {
                tv_vip_status.text = "永久会员"
            } else {
                tv_vip_status.text = "${user.vipEndDate.formatTime(TimeUtils.getSqliteFormat())}到期"
            }
        } else {
            iv_v.setImageResource(R.mipmap.ic_vip_no_v)
            tv_vip_status.background = drawable(R.drawable.shape_vip_no_v)
            tv_vip_status.text = "未开通"
            tv_vip_status.setTextColor(color(R.color.gray_AEB0C7))
        }
        // Shows a loading dialog for the request. If amount() returns null, the dialog is
        // dismissed and the price views keep whatever they already show.
        launch {
            showLoadingDialog()
            val amount = HttpSysSetting.amount()
            if (amount == null) {
                dismissLoadingDialog()
                return@launch
            }
            this@VIPActivity.amount = amount
            // The discounted layout is chosen if the server gives a positive countdown or the
            // caller passed offer_price. offerPrice is then forced to true so purchases use the
            // offer order types.
            if (amount.seconds > 0 || offerPrice) {
                cl_count_down.gone(false)
                offerPrice = true
                tv_half_year_origin_amount.gone(false)
                tv_year_origin_amount.gone(false)
                tv_forever_origin_amount.gone(false)
                tv_half_year_amount.text = df.format(amount.halfYearPrePrice.toDouble())
                tv_year_amount.text = df.format(amount.yearPrePrice.toDouble())
                tv_forever_amount.text = df.format(amount.foreverPrePrice.toDouble())
                tv_half_year_origin_amount.text = "原价￥${df.format(amount.halfYearPrice.toDouble())}"
                tv_year_origin_amount.text = "原价￥${df.format(amount.yearPrice.toDouble())}"
                tv_forever_origin_amount.text = "原价￥${df.format(amount.foreverPrice.toDouble())}"
                tv_half_year_buy.text = "抢购"
                tv_year_buy.text = "抢购"
                tv_forever_buy.text = "抢购"
                // Builds the discount label from the forever prices. For example, 68 / 128 * 10 =
                // 5.3125; the first decimal digit is 3, which falls in 0..4 and becomes 0, giving
                // "5.0". With 98 / 128 * 10 = 7.65625, the digit is 6, which becomes 5, giving
                // "7.5".
                val discount =
                    (amount.foreverPrePrice.toDouble() / amount.foreverPrice.toDouble() * 10).toString()
                        .split(".")
                var num = discount[1].substring(0, 1).toInt()
                num = if (num in 0 until 5) {
                    0
                } else {
                    5
                }
                val nowDiscount = "${discount[0]}.${num}"
                tv_discount.text = "限时${nowDiscount}折"
                // A positive seconds value starts a real countdown and hides group_notice. An
                // offer forced by the caller shows group_notice and has no timer, so it lasts
                // until the screen is reloaded.
                if (amount.seconds > 0) {
                    group_notice.gone(true)
                    // The server gives seconds and CountDownTimer takes milliseconds. For example,
                    // 90 seconds becomes 90000 ms, ticking once per second.
                    val second = amount.seconds.toLong() * 1000L
                    // Cancels any earlier timer first, so a reload does not leave two timers both
                    // calling amountToOrigin.
                    countDownTimer?.cancel()
                    countDownTimer = object : CountDownTimer(second, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            seconds = (millisUntilFinished / 1000L).toInt()
                        }

                        override fun onFinish() {
                            amountToOrigin(amount)
                        }
                    }
                    countDownTimer?.start()
                } else {
                    group_notice.gone(false)
                }
            } else {
                amountToOrigin(amount)
            }
            dismissLoadingDialog()
        }
    }

    /**
     * Switches the cards to regular pricing. It hides the countdown and the original-price views,
     * relabels the buy buttons, resets offerPrice so later purchases send the base order types,
     * and changes the card and container aspect ratios for the shorter layout.
     */
    fun amountToOrigin(amount: Amount) {
        ll_discount.gone(true)
        tv_half_year_origin_amount.gone(true)
        tv_year_origin_amount.gone(true)
        tv_forever_origin_amount.gone(true)
        tv_half_year_origin_line.gone(true)
        tv_year_origin_line.gone(true)
        tv_forever_origin_line.gone(true)
        tv_half_year_buy.text = "购买"
        tv_year_buy.text = "购买"
        tv_forever_buy.text = "限时购买"
        offerPrice = false
        cl_count_down.gone(true)
        (cl_half_year.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "w,106.67:123.33"
        (cl_year.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "w,106.67:123.33"
        (cl_forever.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "w,106.67:123.33"
        (view_amount_height.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,340:123.33"
        tv_half_year_amount.text = df.format(amount.halfYearPrice.toDouble())
        tv_year_amount.text = df.format(amount.yearPrice.toDouble())
        tv_forever_amount.text = df.format(amount.foreverPrice.toDouble())
    }

    private fun onPostCreateNewStuffView(
        activity: VIPActivity,
        viewList: MutableList<VIPStuffView>,
        id: Int
    ): VIPStuffView {
        val v = VIPStuffView(activity)
        v.id = id
        viewList.add(v)
        return v
    }

    /**
     * Draws one perk cell. Take a 370 px wide item: the circle is 370 * 0.5405405 ≈ 200 px wide,
     * with a radius of about 100. Its top edge sits dp10 below the cell top, centred horizontally.
     * An icon 0.3243243 * 370 ≈ 120 px square (truncated to 119) is drawn at its centre. The label
     * goes dp8 below the circle.
     */
    fun drawItem(
        adapter: GridCanvasAdapter<*>,
        canvas: Canvas,
        isTouch: Boolean,
        position: Int,
        item: Pair<Int, Triple<String, Int, Int>>,
        x: Int,
        y: Int,
        itemWidth: Int,
        itemHeight: Int
    ) {
        val circleWidth = circleWidthRatio * itemWidth
        val radius = circleWidth / 2f
        val cx = (x + itemWidth / 2).toFloat()
        val cy = y + radius + dp10
        val bitmapWidth = (bitmapWidthRatio * itemWidth).toInt()
        // Icon resource 0 marks a placeholder. Its circle gets the "孵化中" text instead of an image,
        // and its label gets no arrow.
        val isDoing = item.second.second == 0
        paint.color = item.second.third
        canvas.drawCircle(cx, cy, radius, paint)
        if (isDoing) {
            canvas.drawText(
                "孵化中",
                cx - adapter.getTextWidth("孵化中", textDoingPaint) / 2f,
                cy - adapter.getTextBaseLine(textDoingPaint),
                textDoingPaint
            )
        } else {
            adapter.glideToCanvas(
                canvas,
                bitmapPaint,
                item.second.second,
                x + itemWidth / 2 - bitmapWidth / 2,
                cy.toInt() - bitmapWidth / 2,
                bitmapWidth,
                bitmapWidth
            )
        }
        val textWidth = adapter.getTextWidth(item.second.first, textPaint)
        val textHeight = adapter.getTextHeight(textPaint)
        val textBaseLineY = adapter.getTextBaseLine(textPaint)
        // For real perks, the label and the dp8 arrow that follows it are centred as a pair, so
        // the label moves left by an extra half of dp8.
        val textLeft = cx - if (isDoing){
            textWidth / 2f
        } else{
            (textWidth + dp8) / 2f
        }
        canvas.drawText(item.second.first,
            textLeft,
            cy + radius + dp8 + textHeight / 2 - textBaseLineY,
            textPaint)
        // The arrow starts exactly at the label's right edge and is vertically centred on the
        // label line, with a 1 px downward nudge.
        if (!isDoing) {
            val size = dp8
            adapter.glideToCanvas(canvas,
                bitmapPaint,
                R.mipmap.ic_arrow_gray_2,
                (textLeft + textWidth).toInt(),
                (cy + radius + dp8 + textHeight / 2 - size / 2 + 1).toInt(),
                size,
                size)
        }
    }

    override fun initListener() {
        // Each grid maps the tapped position back through its own adapter, so positions never
        // cross between grids.
        gcv_1.setOnItemClickListener {
            clickItem(adapter.getItem(it))
        }
        gcv_2.setOnItemClickListener {
            clickItem(adapter2.getItem(it))
        }
        gcv_3.setOnItemClickListener {
            clickItem(adapter3.getItem(it))
        }
        iv_letter.setOnClickListener {
            UMUtils.onEvent("vip_letter")
            VIP2Dialog.showLetterDialog(this)
        }
        // A fast-click listener is used on the price cards, so a repeated tap does not start a
        // second purchase. The offer or base order type is read when the tap happens, so it
        // follows any switch made by amountToOrigin.
        cl_half_year.setOnFastClickListener {
            showRewardDialog {
                pay(if (offerPrice) 21 else 2)
            }
        }
        cl_year.setOnFastClickListener {
            showRewardDialog {
                pay(if (offerPrice) 31 else 3)
            }
        }
        cl_forever.setOnFastClickListener {
            showRewardDialog {
                pay(if (offerPrice) 41 else 4)
            }
        }
        tv_redeem_code.setOnClickListener {
            VIP2Dialog.showInputRedeemCodeDialog(this) {
                redeem(it)
            }
        }
        tv_anchor2.setOnClickListener {
            WebActivity2.start(this, "会员服务协议", "http://www.agreement.example/vip_agreement.html")
        }
    }

    /**
     * Runs the suspend payment in a coroutine started with the activity's launch.
     */
    fun pay(orderType: Int) {
        launch {
            pay1(orderType, this@VIPActivity)
        }
    }

    /**
     * Placeholders (icon 0) do nothing. Real perks open VIPIntroActivity on page item.first,
     * carrying the current amount, remaining seconds, payFrom and offerPrice so the intro page can
     * show the same prices.
     */
    fun clickItem(item: Pair<Int, Triple<String, Int, Int>>) {
        if (item.second.second == 0) {
            return
        }
        UMUtils.onEvent("vip_introduce", item.second.first)
        VIPIntroActivity.start(
            this,
            item.first,
            amount,
            seconds,
            payFrom,
            offerPrice
        )
    }

    /**
     * Forever VIPs first see a confirmation dialog, and the purchase runs only from its listener.
     * Everyone else goes straight to the purchase.
     */
    fun showRewardDialog(block: () -> Unit) {
        if (VIPHelper.isForeverVIP()) {
            //已经是永久会员
            AppDialog.showMessageDialog(
                this,
                80,
                "打赏",
                "您已是记账鸭永久会员，要打赏辛苦开发的记账鸭团队吗？",
                "赏你啦~",
                listener = block
            )
        } else {
            block.invoke()
        }
    }

    /**
     * Returning true stops the back press. Forever VIPs are never stopped. Other users are stopped
     * and shown the back dialog whenever the stored "vip_back_date" differs from the first 8
     * characters of curTime(). A positive answer buys the forever plan at the current price mode.
     */
    override fun interruptBack(): Boolean {
        if (VIPHelper.isForeverVIP()) {
            return false
        }
        val today = MMKVUtil.get("vip_back_date", "")
        val curTime = curTime()
        if (today != curTime.substring(0, 8)) {
            VIP2Dialog.showVipBackDialog(this) {
                if (it) {
                    pay(if (offerPrice) 41 else 4)
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Cancels the countdown so onFinish cannot touch this activity's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Only event type 601 is handled. It builds the success message from the user's vipType,
        // then reruns loadData to refresh the header and prices.
        when (event.type) {
            601 -> {
                val user = UserHelper.getInstance().getUser()
                // Each plan accepts both its base and offer order type (for example 2 and 21), the
                // same pairs the cards send to pay. The forever plan shows a fixed phrase instead
                // of an end date, and unknown types fill the message with empty strings.
                val pair = when (user.vipType) {
                    1, 11 -> {
                        Pair(
                            "月会员",
                            user.vipEndDate.formatTime(TimeUtils.getSlashYearMonthDayTimeFormat())
                        )
                    }
                    2, 21 -> {
                        Pair(
                            "半年会员",
                            user.vipEndDate.formatTime(TimeUtils.getSlashYearMonthDayTimeFormat())
                        )
                    }
                    3, 31 -> {
                        Pair(
                            "一年会员",
                            user.vipEndDate.formatTime(TimeUtils.getSlashYearMonthDayTimeFormat())
                        )
                    }
                    4, 41 -> {
                        Pair("永久会员", "你陪我长大，我陪你变老")
                    }
                    5 -> {
                        Pair(
                            "日会员",
                            user.vipEndDate.formatTime(TimeUtils.getSlashYearMonthDayTimeFormat())
                        )
                    }
                    else -> {
                        Pair("", "")
                    }
                }
                VIP2Dialog.showVipSuccessDialog(
                    this,
                    String.format(string(R.string.html_open_vip_success), pair.first, pair.second)
                )
                loadData()
            }
        }
    }

    /**
     * Asks the server for Alipay order parameters and hands them to Alipay. No parameters means
     * no order, so nothing is paid and the VIP state only changes through the server.
     */
    private suspend fun pay1(orderType: Int, activity: VIPActivity) {
        // A null response skips payment entirely. Order only carries the order type into Alipay.
        val infoStr = HttpSysSetting.toAlipayParm(orderType, activity.payFrom)
        infoStr?.let {
            val order = Order()
            order.payType = orderType
            Alipay(activity, order).payV2(it)
        }
    }

    /**
     * Sends the code to the server; on success the user is reloaded, which posts 601 and shows
     * the plan that the server granted.
     */
    private fun redeem(code: String) {
        // The loading dialog is dismissed before the result is checked, so it closes on failure as
        // well as on success.
        launch {
            showLoadingDialog()
            val result = HttpSysSetting.redeemCode(code)
            dismissLoadingDialog()
            if (result != null) {
                HttpUser.userInfo(Event.TYPE_REFRESH_USER_BY_OPEN_VIP)
            }
        }
    }

    private fun paintInit(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.style = Paint.Style.FILL
        return p
    }

    private fun bitmapPaintInit(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.isFilterBitmap = true
        return p
    }

    private fun textPaintInit(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = color(R.color.black_333333)
        p.textSize = dp12.toFloat()
        return p
    }

    private fun textDoingPaintInit(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = color(R.color.brown_BF8700)
        p.textSize = dp12.toFloat()
        return p
    }

    /**
     * First grid, two lines of four. item.first is the page index in VIPIntroActivity.
     */
    private fun stuffDataInit(): MutableList<Pair<Int, Triple<String, Int, Int>>> {
        return mutableListOf(
            Pair(
                0,
                Triple(string(R.string.vip_intro_multi_device_title), R.mipmap.ic_vip_intro_multi_device, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                1,
                Triple(string(R.string.vip_intro_more_bill_title), R.mipmap.ic_vip_intro_more_bill, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                2,
                Triple(string(R.string.vip_intro_more_book_title), R.mipmap.ic_vip_intro_more_book, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                3,
                Triple(string(R.string.vip_intro_more_capital_title), R.mipmap.ic_vip_intro_more_capital, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                4,
                Triple(string(R.string.vip_intro_wish_title), R.mipmap.ic_vip_intro_wish, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                5,
                Triple(string(R.string.vip_intro_bill_img_title), R.mipmap.ic_vip_intro_img, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                6,
                Triple(string(R.string.vip_intro_category_budget_title), R.mipmap.ic_vip_intro_category_budget, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                7,
                Triple(string(R.string.vip_intro_calendar_title), R.mipmap.ic_vip_intro_calendar, color(R.color.yellow_FFF5D6))
            )
        )
    }

    /**
     * Second grid, two lines of four, the remaining intro pages.
     */
    private fun stuffData2Init(): MutableList<Pair<Int, Triple<String, Int, Int>>> {
        return mutableListOf(
            Pair(
                8,
                Triple(string(R.string.vip_intro_export_title), R.mipmap.ic_vip_intro_export, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                9,
                Triple(string(R.string.vip_intro_cycle_bill_title), R.mipmap.ic_vip_intro_cycle, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                10,
                Triple(string(R.string.vip_intro_recover_title), R.mipmap.ic_vip_intro_recover, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                11,
                Triple(string(R.string.vip_intro_refund_title), R.mipmap.ic_vip_intro_refund, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                12,
                Triple(string(R.string.vip_intro_widget_title), R.mipmap.ic_vip_intro_widget, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                13,
                Triple(string(R.string.vip_intro_privacy_pwd_title), R.mipmap.ic_vip_intro_pwd, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                14,
                Triple(string(R.string.vip_intro_skin_title), R.mipmap.ic_vip_intro_skin, color(R.color.yellow_FFF5D6))
            ),
            Pair(
                15,
                Triple(string(R.string.vip_intro_float_title), R.mipmap.ic_vip_intro_float, color(R.color.yellow_FFF5D6))
            )
        )
    }

    /**
     * Third grid, one line of perks still to come: icon 0 draws them as "孵化中".
     */
    private fun stuffData3Init(): MutableList<Pair<Int, Triple<String, Int, Int>>> {
        // Four identical placeholders fill the single line of gcv_3. Their index of -1 is never
        // used, because clickItem returns early for icon 0.
        return mutableListOf(
            Pair(-1, Triple("敬请期待", 0, color(R.color.gray_EBEDF0))),
            Pair(-1, Triple("敬请期待", 0, color(R.color.gray_EBEDF0))),
            Pair(-1, Triple("敬请期待", 0, color(R.color.gray_EBEDF0))),
            Pair(-1, Triple("敬请期待", 0, color(R.color.gray_EBEDF0)))
        )
    }
}

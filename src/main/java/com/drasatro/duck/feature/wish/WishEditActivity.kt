/*
 * Edits the deposit plan of one wish. The screen loads a WishBean from the intent and lets the
 * user pick a deposit mode (fixed, increasing or free), a frequency in days and a start and end
 * date, then shows the figures derived from them. Input changes run through refresh. refresh
 * recomputes the frequency, picks one of ten cases from the wish amount, freq and mode, and calls
 * the reload helpers in an order set for each case. The helpers share mutable state (freq,
 * partCount, canBeAmount, dateSpan, autoCalcDate and active_link), so each one reads what earlier
 * ones wrote. active_link, set by resetActiveLink, decides which value is derived from the others,
 * and save stores the result on the wish as JSON.
 */
package com.drasatro.duck.feature.wish

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPlanBean
import com.drasatro.duck.feature.dialog.dialogs.WishDialog
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.getDay
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkAmount
import com.drasatro.duck.util.ext.getAmount
import com.drasatro.duck.widget.MyImageSpan
import com.drasatro.duck.widget.RuleView
import com.google.gson.Gson

import java.text.DecimalFormat
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class WishEditActivity : BaseActivity2() {
    /**
     * Number 1 to 10 of the refresh branch last taken; a negative wish amount matches no branch
     * and leaves it unchanged.
     */
    var type = 0
    lateinit var wishBean: WishBean
    /**
     * Which value refresh derives from the others: one of the LINK_ constants, or 0 for none. Only
     * resetActiveLink changes it.
     */
    var active_link = 0
    /**
     * Box index passed by start, 0 when the extra is missing; it is copied into the plan on save.
     */
    val boxIndex by lazy { intent.getIntExtra("box", 0) }

    var planBean = WishPlanBean()
    /**
     * Start and end date as strings in TimeUtils storage format. An empty end date means
     * reloadEndDate computes one into autoCalcDate, and resetActiveLink then always picks
     * LINK_END_DATE.
     */
    var dateSpan = arrayOf(curTime(), "")
    /**
     * Deposit interval in days, where 0 means every time; reloadFreq caps it at 365 and initData
     * starts it at 1.
     */
    var freq = 0
    /**
     * Total that partCount fixed deposits add up to. reloadPartSize updates it only in fixed mode,
     * and it is shown as the total when the wish has no amount.
     */
    var canBeAmount = 0.0
    /**
     * Number of deposits, written by reloadPartSize and read by reloadEndDate, so the order of
     * those calls in refresh matters.
     */
    var partCount = 0
    var mode = 0
    var minFixedAmount = 0.01//最小固定金额
    var increaseFactor = 0.01//递增因子
    var minIncrease = 0.01//最小的递增金额
    var maxIncrease = 0.01//最大递增金额
    var increaseStep: Int = 0
    val df: DecimalFormat = DecimalFormat("#.00")//保留两位小数的格式化对象
    var autoCalcDate = ""
    /**
     * Reset to false on every refresh. Branches 5 and 6 leave it false, the other matched branches
     * set it true, and it is passed to both date dialogs.
     */
    var cantDateAutoCalc = false//明确指定了计划周期的开始与结束日期时不自动计算
    /**
     * Upper bound given to the amount ruler and used by the clamp in the amount watcher.
     */
    val maxAmount = WishCalcHelper.MAX_AMOUNT.toFloat()

    companion object {
        const val MODEL_FIXED = 0//固定存入模式
        const val MODEL_INCREASE = 1//递增存入模式
        const val MODEL_FREE = 2//自由存入模式

        const val LINK_FREQ = 1//频率联动
        const val LINK_FIXED = 2//固定金额联动
        const val LINK_END_DATE = 3//结束时间联动
        const val LINK_INCREASE_MIN = 4//递增时，最小存入金额联动
        const val LINK_INCREASE_MAX = 5//递增时，最大存入金额联动

        @JvmStatic
        fun start(context: Context, entity: WishBean, box: Int) {
            val intent = Intent(context, WishEditActivity::class.java)
            intent.putExtra("entity", entity as Parcelable)
            intent.putExtra("box", box)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wish_plan_edit
    }

    override fun initView() {
        wishBean = intent.getParcelableExtra<Parcelable>("entity")!! as WishBean
        // The frequency ruler gets 365, the same cap reloadFreq applies, and the amount ruler gets
        // maxAmount, the same bound the amount watcher clamps to.
        findViewById<RuleView>(R.id.rule_freq).setValue(0F, 365F, 0F, 1F, 6)
        findViewById<RuleView>(R.id.rule_view_fixation).setValue(0F, maxAmount, 1F, 1F, 10)
    }

    override fun initData() {
        freq = 1
        // A wish without a target amount starts with 10 per deposit and an end date one year after
        // the start date.
        if (wishBean.amount == 0.0) {
            findViewById<EditText>(R.id.et_fixed_amount).setText("10")
            val time = TimeUtils.getStorageFormat().format(dateSpan[0].calendar().apply { add(Calendar.YEAR, 1) }.time)
            dateSpan[1] = time
        } else {
            // The amount is spread over 360 deposits and cut to two decimals, with 0.01 as the
            // floor. For example, 1000 gives floor(27777.7) = 27777, then 2.7777 × 100 = 277.77,
            // truncated to 277, which is 2.77.
            val fixedAmount = max(0.01, (floor(wishBean.amount * 10000 / 360) / 10000 * 100).toInt() / 100.0)
            findViewById<EditText>(R.id.et_fixed_amount).setText(fixedAmount.toString())
        }
    }

    override fun loadData() {
        refresh()
    }

    fun refresh() {
        // panel_many's layout params are changed in place; each mode sets its own dimension ratio
        // for the rows it shows.
        val layoutParams = findViewById<View>(R.id.panel_many).layoutParams as ConstraintLayout.LayoutParams
        when (mode) {
            MODEL_FIXED -> {
                findViewById<ImageView>(R.id.iv_model).setImageResource(R.mipmap.ic_wish_model_fixed)
                findViewById<TextView>(R.id.tv_model).text = "固定存入"
                findViewById<LinearLayout>(R.id.ll_fixed_amount).gone(false)
                findViewById<RuleView>(R.id.rule_view_fixation).gone(false)
                layoutParams.dimensionRatio = "h,322.67:135.33"
                findViewById<TextView>(R.id.tv_increasing_desc).gone(true)
                findViewById<View>(R.id.view_increasing_line).gone(true)
                findViewById<LinearLayout>(R.id.ll_free).gone(true)
            }
            MODEL_INCREASE -> {
                findViewById<ImageView>(R.id.iv_model).setImageResource(R.mipmap.ic_wish_model_increase)
                findViewById<TextView>(R.id.tv_model).text = "递增存入"
                findViewById<LinearLayout>(R.id.ll_fixed_amount).gone(true)
                findViewById<RuleView>(R.id.rule_view_fixation).gone(true)
                layoutParams.dimensionRatio = "h,322.67:168.33"
                findViewById<TextView>(R.id.tv_increasing_desc).gone(false)
                findViewById<View>(R.id.view_increasing_line).gone(false)
                findViewById<LinearLayout>(R.id.ll_free).gone(true)
                refreshIncreaseDesc()
            }
            MODEL_FREE -> {
                findViewById<ImageView>(R.id.iv_model).setImageResource(R.mipmap.ic_wish_model_free)
                findViewById<TextView>(R.id.tv_model).text = "自由存入"
                findViewById<LinearLayout>(R.id.ll_fixed_amount).gone(true)
                findViewById<RuleView>(R.id.rule_view_fixation).gone(true)
                layoutParams.dimensionRatio = "h,322.67:115"
                findViewById<TextView>(R.id.tv_increasing_desc).gone(true)
                findViewById<View>(R.id.view_increasing_line).gone(true)
                findViewById<LinearLayout>(R.id.ll_free).gone(false)
            }
        }

        // The anchors and the date row depend only on whether the wish has a target amount, not on
        // the mode.
        findViewById<TextView>(R.id.tv_anchor_1).gone(wishBean.amount > 0)
        findViewById<TextView>(R.id.tv_anchor_2).gone(wishBean.amount > 0)
        findViewById<LinearLayout>(R.id.ll_date).gone(wishBean.amount > 0)

        // All info rows are first set with gone(true), so the branches below only re-enable their
        // own rows with gone(false).
        findViewById<LinearLayout>(R.id.ll_info_freq_amount).gone(true)
        findViewById<LinearLayout>(R.id.ll_info_part_size).gone(true)
        findViewById<LinearLayout>(R.id.ll_info_date).gone(true)
        findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(true)
        findViewById<LinearLayout>(R.id.ll_info).gone(false)
        findViewById<ConstraintLayout>(R.id.cl_many).gone(false)

        cantDateAutoCalc = false

        // This runs before the branch test so that, under LINK_FREQ, the choice uses the newly
        // derived freq. That freq can drop to 0 and move the case from a fixed-frequency branch to
        // an every-time one.
        reloadFreq()
        if (wishBean.amount > 0 && freq == 0 && mode == MODEL_FREE) {//设定了存入计划金额，固定频率(每次)，自由模式
            type = 1
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount > 0 && freq == 0 && mode == MODEL_FIXED) {//设定了存入计划金额，固定频率(每次)，固定模式
            type = 2
            findViewById<LinearLayout>(R.id.ll_info_freq_amount).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            // The fixed amount is reloaded before the part count, which reads it, and the part
            // count before the end date, which reads partCount.
            reloadFixedAmount()
            reloadPartSize()
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount > 0 && freq == 0 && mode == MODEL_INCREASE) {//设定了存入计划金额，固定频率(每次)，递增模式
            type = 3
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            reloadIncreaseAmount()
            reloadPartSize()
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount > 0 && freq > 0 && mode == MODEL_FREE) {//设定了存入计划金额，固定频率，自由模式
            type = 4
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            reloadPartSize()
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount > 0 && freq > 0 && mode == MODEL_FIXED) {//设定了存入计划金额，固定频率，固定模式
            type = 5
            findViewById<LinearLayout>(R.id.ll_info_freq_amount).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            // Unlike the other branches with an amount set, this one and the increase branch below
            // keep cantDateAutoCalc false from the reset above.
            reloadFixedAmount()
            reloadPartSize()
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount > 0 && freq > 0 && mode == MODEL_INCREASE) {//设定了存入计划金额，固定频率，递增模式
            type = 6
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_date).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            reloadIncreaseAmount()
            reloadPartSize()
            reloadEndDate()
            reloadTotalAmount()
        } else if (wishBean.amount == 0.0 && freq == 0) {//没有设定存入计划金额，每次存入
            type = 7
            findViewById<LinearLayout>(R.id.ll_info).gone(true)
            findViewById<ConstraintLayout>(R.id.cl_many).gone(true)
            cantDateAutoCalc = true
            reloadEndDate()
        } else if (wishBean.amount == 0.0 && freq > 0 && mode == MODEL_FREE) {//没有设定存入计划金额，固定频率，自由模式
            type = 8
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            cantDateAutoCalc = true
            // In this branch and the next two, reloadEndDate runs before reloadPartSize, so an
            // auto-computed end date uses partCount from the previous refresh.
            reloadEndDate()
            reloadPartSize()
        } else if (wishBean.amount == 0.0 && freq > 0 && mode == MODEL_FIXED) {//没有设定存入计划金额，固定频率，固定模式
            type = 9
            findViewById<LinearLayout>(R.id.ll_info_freq_amount).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            reloadEndDate()
            reloadFixedAmount()
            reloadPartSize()
            reloadTotalAmount()
        } else if (wishBean.amount == 0.0 && freq > 0 && mode == MODEL_INCREASE) {//没有设定存入计划金额，固定频率，递增模式
            type = 10
            findViewById<LinearLayout>(R.id.ll_info_part_size).gone(false)
            findViewById<LinearLayout>(R.id.ll_info_total_amount).gone(false)
            cantDateAutoCalc = true
            reloadIncreaseAmount()
            reloadEndDate()
            reloadPartSize()
            reloadTotalAmount()
        }
    }

    /**
     * 刷新_固定金额描述
     */
    fun reloadFixedAmount() {
        // Under LINK_FIXED the amount per deposit is the wish amount divided by the number of
        // periods, days / freq, with freq 0 counted as 1. For 3650 over 365 days every 7 days this
        // is 3650 / 52.14 ≈ 70. setText fires the et_fixed_amount watcher, which, unless that
        // field's tag is true, calls resetActiveLink(LINK_FIXED) and a nested refresh.
        if (active_link == LINK_FIXED) {//如果用户不是操作的当前节点，则修正固定金额
            val fixedAmountText = (
                    wishBean.amount / (dateSpan[0].dayCount(dateSpan[1]) * 1f / (if (freq != 0) freq else 1))
                    ).string()
            findViewById<EditText>(R.id.et_fixed_amount).setText(fixedAmountText)
        }
        val fixedAmount = findViewById<EditText>(R.id.et_fixed_amount).getAmount(minFixedAmount)
        findViewById<TextView>(R.id.tv_freq).text = freq.toString()
        findViewById<TextView>(R.id.tv_info_freq).text = (if (freq == 0) "每次存入" else "每${freq}天存入")//每次存入 vs 每x天存入
        findViewById<TextView>(R.id.tv_freq_amount).text = fixedAmount.string()
    }

    /**
     * 刷新_递增金额描述
     */
    fun reloadIncreaseAmount() {
        // Only labels the frequency; increase mode computes no amounts here.
        findViewById<TextView>(R.id.tv_freq).text = freq.toString()
        findViewById<TextView>(R.id.tv_info_freq).text = if (freq == 0) "每次存入" else "每${freq}天存入"//每次存入 vs 每x天存入
    }

    /**
     * 刷新频率
     */
    fun reloadFreq() {
        // Under LINK_FREQ, freq becomes the days per deposit that spread amount / fixed deposits
        // over the date span, truncated and capped at 365. For 365 days, amount 3650 and fixed 70:
        // 52.14 deposits, 365 / 52.14 = 7.0, so freq = 7. With fixed 5 it is 365 / 730 = 0.5,
        // which truncates to 0, meaning every time.
        if (active_link == LINK_FREQ) {

            //根据固定金额计算频率
            val fixedAmount = findViewById<EditText>(R.id.et_fixed_amount).getAmount(minFixedAmount)

            //计算频率
            freq = (dateSpan[0].dayCount(dateSpan[1]) / (wishBean.amount / fixedAmount)).toInt().coerceAtMost(365)
        }
    }

    /**
     * 刷新存入次数
     */
    fun reloadPartSize() {
        // Fixed mode counts the deposits needed to reach the amount, rounded up, and canBeAmount
        // is what they add up to. For example, 1000 at 70 gives ceil(14.29) = 15 and 1050; a zero
        // amount gives 0 deposits.
        partCount = if (mode == MODEL_FIXED) {
            val fixedAmount = findViewById<EditText>(R.id.et_fixed_amount).getAmount(minFixedAmount)
            (ceil(wishBean.amount / fixedAmount).toInt()).also {
                canBeAmount = it * fixedAmount
            }
        } else if (mode != MODEL_INCREASE) {
            // Free mode has one deposit when no end date is set, otherwise the whole freq
            // intervals that fit the date span, rounded down. Increase mode always gets 0.
            if (dateSpan[1].isEmpty()) 1 else floor(dateSpan[1].dayCount(dateSpan[0]) * 1.0 / freq).toInt()
        } else 0

        findViewById<TextView>(R.id.tv_part_size).text = partCount.toString()
    }

    /**
     * 刷新结束时间
     */
    fun reloadEndDate() {
        TLog.e("logcat", "reloadEndDate   -- endDate:" + dateSpan[1])
        // An explicit end date wins. Otherwise the end is the start plus partCount intervals of
        // freq days (1 when freq is 0), so 15 deposits every 7 days end 105 days after the start.
        // The result is kept in autoCalcDate for save.
        val endDate = dateSpan[1].ifEmpty {
            autoCalcDate = TimeUtils.getStorageFormat().format(dateSpan[0].calendar().apply {
                add(Calendar.DATE, partCount * (if (freq == 0) 1 else freq))
            }.time)
            autoCalcDate
        }
        TLog.e("logcat", "reloadEndDate  --  freq:$freq  -- partCount:$partCount  -- endDate:$endDate")
        findViewById<TextView>(R.id.tv_year).text = endDate.getYear().toString()
        findViewById<TextView>(R.id.tv_year2).text = endDate.getYear().toString()
        findViewById<TextView>(R.id.tv_month).text = endDate.getMonth().toString()
        findViewById<TextView>(R.id.tv_month2).text = endDate.getMonth().toString()
        findViewById<TextView>(R.id.tv_day).text = endDate.getDay().toString()
        findViewById<TextView>(R.id.tv_day2).text = endDate.getDay().toString()
    }

    /**
     * 刷新总金额
     */
    fun reloadTotalAmount() {
        // A wish with an amount shows that amount; otherwise it shows canBeAmount, which is only
        // refreshed in fixed mode.
        findViewById<TextView>(R.id.tv_total_info).text = if (wishBean.amount > 0) "达成心愿" else "存款可达"
        findViewById<TextView>(R.id.tv_total_amount).text = (if (wishBean.amount > 0) wishBean.amount else canBeAmount).string()
    }

    /**
     * 重置联动
     */
    fun resetActiveLink(optLink: Int) {
        // With no end date, the end date is always the derived value. Otherwise, editing the fixed
        // amount makes freq derived, and editing freq makes the fixed amount derived in fixed mode
        // or the increase maximum in increase mode, while free mode keeps the current link. Any
        // other input, including LINK_END_DATE, clears the link to 0.
        active_link = if (dateSpan[1].isEmpty()) {
            LINK_END_DATE
        } else {
            when (optLink) {
                LINK_FIXED -> LINK_FREQ
                LINK_FREQ -> {
                    if (mode == MODEL_FIXED) {
                        LINK_FIXED
                    } else {
                        if (mode == MODEL_INCREASE) LINK_INCREASE_MAX else active_link
                    }
                }
                else -> 0
            }
        }
    }


    /**
     * 刷新递增模式描述
     */
    fun refreshIncreaseDesc() {
        // The coin icon is bounded to a 12dp square so it sits inline with the text.
        val coin = drawable(R.mipmap.ic_wish_coin_gray).apply { setBounds(0, 0, 12.dp, 12.dp) }
        var index = 0
        findViewById<TextView>(R.id.tv_increasing_desc).text = SpannableString("第1天存入#1，第2天存入#2...第3天存入#3，第4天存入#4，依次循环").run {
            //把每个 # 替换为金币图标
            while (index != -1) {
                // The search starts at index + 1, so each pass moves past the last # found; a # at
                // position 0 would be skipped. The loop ends when indexOf returns -1.
                index = this.indexOf("#", index + 1)
                if (index != -1) {
                    setSpan(MyImageSpan(coin), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            this
        }
    }


    /** 数学等差数列 **/
    /**
     * 获取期数
     */
    fun getArithmeticSequence_N(min: Double, factor: Double, plan: Double): Int {
        // Solves n·min + n(n−1)/2·factor = plan for n, which is factor·n² + (2·min − factor)·n −
        // 2·plan = 0, taking the positive root and rounding up. For min 1, factor 1 and plan 10:
        // (−1 + √81) / 2 = 4 periods.
        return ceil((-(2 * min - factor) + (sqrt((2 * min - factor).pow(2.0) - 4 * factor * -plan * 2))) / (2 * factor)).toInt()
    }

    /**
     * 获取最大项
     */
    fun getArithmeticSequence_Max(n: Int, min: Double, factor: Double): Double {
        // Last term of the sequence; with n 4, min 1 and factor 1 it is 4.
        return min + (n - 1) * factor
    }

    /**
     * 求和
     */
    fun getArithmeticSequence_Sum(min: Double, max: Double, n: Int): Double {
        // Sum of n terms from min to max: 4 · (1 + 4) / 2 = 10, which matches the plan in the
        // example above.
        return n * (min + max) / 2
    }


    /**
     * 保存心愿存入计划
     */
    fun save() {
        // A fresh WishPlanBean is made on each save, so no value from an earlier attempt carries
        // over.
        planBean = WishPlanBean()
        planBean.startDate = dateSpan[0]
        // When no end date was chosen, this uses the date reloadEndDate last computed.
        planBean.endDate = if (dateSpan[1].isEmpty()) autoCalcDate else dateSpan[1]
        planBean.mode = mode
        planBean.freq = freq
        planBean.box = boxIndex

        // The fixed amount is validated and stored only in fixed mode, and only when the wish has
        // an amount or freq is not 0. A non-null message from checkAmount is toasted and nothing
        // is saved.
        if ((wishBean.amount != 0.0 || freq != 0) && mode == MODEL_FIXED) {
            val amount = findViewById<EditText>(R.id.et_fixed_amount).text.toString()
            amount.checkAmount()?.let {
                toast { it }
                return
            }
            // Stored as the raw field text, not the parsed number.
            planBean.amount = amount
        }

        // The plan is stored as JSON on the wish and persisted before generatePartRect and the
        // WishActivity launch, which get the same wishBean.
        wishBean.storagePlanJson = Gson().toJson(planBean)
        WishDBHelper.save(wishBean)
        WishDataManager.getInstance().generatePartRect(wishBean)
        WishActivity.start(this, wishBean.localId)
        finish()
    }

    override fun initListener() {
        //联动固定金额的输入框
        findViewById<EditText>(R.id.et_fixed_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A true tag under the field's own id makes the watcher skip exactly one change
                // and clear the tag.
                if (findViewById<EditText>(R.id.et_fixed_amount).getTag(findViewById<EditText>(R.id.et_fixed_amount).id) == true) {
                    findViewById<EditText>(R.id.et_fixed_amount).setTag(findViewById<EditText>(R.id.et_fixed_amount).id, false)
                } else {
                    var amount = findViewById<EditText>(R.id.et_fixed_amount).getAmount()
                    // The clamp applies only to the value pushed to the ruler; the typed text
                    // stays as entered.
                    if (amount > maxAmount) amount = maxAmount.toDouble()
                    // The ruler gets the same kind of true tag under its own id before its value
                    // is set.
                    findViewById<RuleView>(R.id.rule_view_fixation).setTag(findViewById<RuleView>(R.id.rule_view_fixation).id, true)
                    findViewById<RuleView>(R.id.rule_view_fixation).setCurrentValue(amount.toFloat(), false)
                    // An edited amount makes freq the derived value, when an end date exists,
                    // before refresh recomputes everything.
                    resetActiveLink(LINK_FIXED)
                    refresh()
                }
            }
        })
        //点击模式，切换模式
        findViewById<LinearLayout>(R.id.ll_model).setOnClickListener {
            WishDialog.showModelDialog(this@WishEditActivity, mode) {
                mode = it
                // For increase mode the step dialog opens 200 ms later and refreshes again with
                // the new increaseFactor; the refresh below runs first, with the old factor.
                if (mode == MODEL_INCREASE) {
                    runDelayed(200L) {
                        WishDialog.showIncreasingDialog(this@WishEditActivity) {
                            increaseFactor = it
                            refresh()
                        }
                    }
                }
                refresh()
            }
        }
        //点击时间
        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            WishDialog.showStartEndDateDialog(this@WishEditActivity, dateSpan, cantDateAutoCalc) {
                // resetActiveLink runs before dateSpan is replaced, so it sees the previous end
                // date when choosing LINK_END_DATE.
                resetActiveLink(LINK_END_DATE)
                dateSpan = it
                refresh()
            }
        }
        findViewById<LinearLayout>(R.id.ll_budget_date).setOnClickListener {
            // The budget date row changes the dates without touching active_link.
            WishDialog.showStartEndDateDialog(this@WishEditActivity, dateSpan, cantDateAutoCalc) {
                dateSpan = it
                refresh()
            }
        }
        //点击确定
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { save() }
    }

}

/*
 * Lets the user build a saving plan for one wish, choosing a mode (fixed, increasing or free), a
 * frequency in days, the amounts and an end date, then stores the plan as JSON on the wish. Every
 * editor (text fields, rulers, the mode dialog and the date dialogs) writes its value into the
 * shared WishCalcHelper state, calls refreshOpt with a code for the edited item, and then calls
 * refresh(). refresh runs WishCalcHelper.process(), sorts the result into one of ten cases by
 * target amount, frequency and mode, and redraws only what that case needs. Programmatic updates
 * of inputs and rulers are flagged through view tags or an isFromUser check, so listeners do not
 * loop back into refresh. save checks limits, persists the wish, reports analytics and opens the
 * wish screen.
 */
package com.drasatro.duck.feature.wish

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPlanBean
import com.drasatro.duck.feature.dialog.dialogs.WishDialog
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.util.MyTextWatcher
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.getDay
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.getAmount
import com.drasatro.duck.util.ext.getInt
import com.drasatro.duck.util.ext.setText
import com.drasatro.duck.widget.MyImageSpan
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_wish_plan_edit.*

import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.sqrt

class WishEditActivity2 : BaseActivity2() {

    companion object {
        /**
         * The cast to Parcelable picks the Parcelable overload of putExtra. A WishBean that does
         * not implement Parcelable would throw ClassCastException here, before the activity
         * starts.
         */
        @JvmStatic
        fun start(context: Context, entity: WishBean, box: Int) {
            context.startActivity(
                Intent(context, WishEditActivity2::class.java)
                    .putExtra("entity", entity as Parcelable)
                    .putExtra("box", box)
            )
        }

        const val TAG = "WishEditActivity2"
    }


    /**
     * Assigned in initView from the "entity" extra, so initData and everything after it rely on
     * initView having run first.
     */
    lateinit var wishBean: WishBean
    /**
     * Lazy, so the intent is read on first use. A missing "box" extra yields 0, which save stores
     * as planBean.box.
     */
    val boxIndex: Int by lazy { intent.getIntExtra("box", 0) }
    override fun getLayoutId(): Int {
        return R.layout.activity_wish_plan_edit
    }

    override fun initView() {
        // The !! throws if the activity was launched without an "entity" extra, for example not
        // through start().
        wishBean = intent.getParcelableExtra("entity")!!
        rule_freq.setValue(0f, 366f, 1f, 1f, 7)
        rule_view_min.setValue(
            1f, WishCalcHelper.MAX_AMOUNT.toFloat(), 1f,
            1f, 10
        )
    }

    override fun initData() {
        // Seeds the shared helper state from the wish's target amount. The fixed-amount text field
        // and ruler below then read the helper's fixedAmount, so this call must come first.
        WishCalcHelper.init(wishBean.amount)
        et_fixed_amount.setText(WishCalcHelper.fixedAmount.toInt().toString())
        et_min_amount.setText("1")
        rule_view_fixation.setValue(
            1f, WishCalcHelper.MAX_AMOUNT.toFloat(), WishCalcHelper.fixedAmount.toFloat(),
            1f, 10
        )

    }


    /**
     * Single redraw path used by every listener. It recalculates first, then sets views by mode,
     * then by whether an amount exists, and finally by the ten-case table.
     */
    fun refresh() {
        WishCalcHelper.process()
        panel_many.layoutParams.apply {
            val ll = this as ConstraintLayout.LayoutParams
        }
        // Mode 0 shows the fixed-amount editors, mode 1 shows the first-amount editors and the
        // increasing description, and mode 2 shows only ll_free.
        when (WishCalcHelper.mode) {
            // 固定存钱
            0 -> {
                iv_model.setImageResource(R.mipmap.ic_wish_model_fixed)
                tv_model.text = "固定存入"
                ll_fixed_amount.gone(false)
                rule_view_fixation.gone(false)
                ll_min_amount.gone(true)
                rule_view_min.gone(true)
                view_fixed_bottom.gone(false)
                tv_mode_title.text = "计划每次存入多少钱呢？"
                tv_increasing_desc.gone(true)
                view_increasing_line.gone(true)
                ll_free.gone(true)
            }
            // 递增存钱
            1 -> {
                iv_model.setImageResource(R.mipmap.ic_wish_model_increase)
                tv_model.text = "递增存入"
                ll_fixed_amount.gone(true)
                rule_view_fixation.gone(true)
                ll_min_amount.gone(false)
                rule_view_min.gone(false)
                view_fixed_bottom.gone(true)
                tv_mode_title.text = "计划首次存入多少钱呢？"
                tv_increasing_desc.gone(false)
                view_increasing_line.gone(false)
                ll_free.gone(true)
            }
            // 自由存入
            2 -> {
                iv_model.setImageResource(R.mipmap.ic_wish_model_free)
                tv_model.text = "自由存入"
                ll_min_amount.gone(true)
                rule_view_min.gone(true)
                ll_fixed_amount.gone(true)
                rule_view_fixation.gone(true)
                view_fixed_bottom.gone(true)
                tv_increasing_desc.gone(true)
                view_increasing_line.gone(true)
                ll_free.gone(false)
            }
        }
        // These three views take wishBean.amount > 0.0 as their condition, so they switch with
        // whether the wish has a target amount, not with the mode.
        tv_anchor_1.gone(wishBean.amount > 0.0)
        tv_anchor_2.gone(wishBean.amount > 0.0)
        ll_date.gone(wishBean.amount > 0.0)

        // All info rows are reset here, and each case below turns back on only the rows it fills,
        // so rows from a previous case never linger.
        ll_info_freq_amount.gone(true)
        ll_info_part_size.gone(true)
        ll_info_date.gone(true)
        ll_info_total_amount.gone(true)
        ll_info.gone(false)
        cl_many.gone(false)
        // Reset to true on every refresh. Only cases 5 and 6 (amount, frequency, and fixed or
        // increasing mode) clear it, and the value is passed to both date dialogs.
        cantDateAutoCalc = true
        // The cases test amount > 0.0 or == 0.0, freq == 0 or > 0, and mode 0, 1 or 2. For
        // example, amount 500, freq 7 and mode 1 gives type 6. Amount 0 with freq 0 gives type 7
        // whatever the mode. A negative amount matches no branch and leaves type unchanged.
        val freq = WishCalcHelper.freq
        val mode = WishCalcHelper.mode
        // reloadFreq runs before type is assigned below, so it works out the type 7 case itself
        // from the amount and freq.
        reloadFreq()
        //-----------------有金额
        //情况1 有金额-自由存-无频率
        if (wishBean.amount > 0.0 && freq == 0 && mode == 2) {
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            type = 1
            reloadCount()
            reloadEndDate()
            reloadTotalAmount()
        }
        //情况2 有金额-固定存-无频率
        else if (wishBean.amount > 0.0 && freq == 0 && mode == 0) {
            ll_info_freq_amount.gone(false)
            ll_info_part_size.gone(false)
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            type = 2
            reloadFixedAmount()
            reloadCount()
            reloadEndDate()
            reloadTotalAmount()
        }
        //情况3 有金额-递增存-无频率
        else if (wishBean.amount > 0.0 && freq == 0 && mode == 1) {
            ll_info_part_size.gone(false)
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            type = 3
            reloadCount()
            reloadEndDate()
            reloadIncreaseAmount()
            reloadTotalAmount()
            refreshIncreaseDesc()
        }
        //情况4 有金额-自由存-固定频率
        else if (wishBean.amount > 0.0 && freq > 0 && mode == 2) {
            ll_info_part_size.gone(false)
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            type = 4
            reloadCount()
            reloadEndDate()
            reloadTotalAmount()
        }
        //情况5 有金额-固定存-固定频率
        else if (wishBean.amount > 0.0 && freq > 0 && mode == 0) {
            ll_info_freq_amount.gone(false)
            ll_info_part_size.gone(false)
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            cantDateAutoCalc = false
            type = 5
            reloadCount()
            reloadFixedAmount()
            reloadEndDate()
            reloadTotalAmount()
        }
        //情况6 有金额-递增存-固定频率
        else if (wishBean.amount > 0.0 && freq > 0 && mode == 1) {
            ll_info_part_size.gone(false)
            ll_info_date.gone(false)
            ll_info_total_amount.gone(false)
            type = 6
            cantDateAutoCalc = false
            reloadCount()
            reloadEndDate()
            reloadIncreaseAmount()
            reloadTotalAmount()
            refreshIncreaseDesc()
        }
        //------------ 无金额
        //情况7 无金额-无频率
        else if (wishBean.amount == 0.0 && freq == 0) {
            // With no amount and no frequency there is nothing to plan per deposit, so the info
            // block and cl_many are hidden and only the end date is shown.
            ll_info.gone(true)
            cl_many.gone(true)
            type = 7
            reloadEndDate()
        }
        //情况8 无金额-有频率-自由存
        else if (wishBean.amount == 0.0 && freq > 0 && mode == 2) {
            ll_info_part_size.gone(false)
            type = 8
            reloadCount()
            reloadEndDate()
        }
        //情况9 无金额-有频率-固定存
        else if (wishBean.amount == 0.0 && freq > 0 && mode == 0) {
            ll_info_freq_amount.gone(false)
            ll_info_part_size.gone(false)
            ll_info_total_amount.gone(false)
            type = 9
            reloadCount()
            reloadFixedAmount()
            reloadEndDate()
            reloadTotalAmount()
        }
        //情况10 无金额-有频率-递增存
        else if (wishBean.amount == 0.0 && freq > 0 && mode == 1) {
            ll_info_part_size.gone(false)
            ll_info_total_amount.gone(false)
            type = 10
            reloadCount()
            reloadEndDate()
            reloadIncreaseAmount()
            reloadTotalAmount()
            refreshIncreaseDesc()
        }
    }

    /**
     * tv_freq_amount always gets the helper's value. The text field and ruler are overwritten only
     * when opt is 3, the code the fixed-amount editors pass to refreshOpt. Both writes are flagged
     * so their listeners skip them.
     */
    fun reloadFixedAmount() {
        val amount = string(WishCalcHelper.fixedAmount)
        tv_freq_amount.text = amount
        if (WishCalcHelper.opt == 3) {
            et_fixed_amount.setText(true, amount)
            et_fixed_amount.setSelection(et_fixed_amount.text.length)
            rule_view_fixation.setTag(rule_view_fixation.id, true)
            rule_view_fixation.setCurrentValue(WishCalcHelper.fixedAmount.toFloat(), false)
        }
    }

    /**
     * Like reloadFixedAmount, but for the first deposit of increasing mode. The editors are pushed
     * only when opt is 4, the code the first-amount editors pass to refreshOpt.
     */
    fun reloadIncreaseAmount() {
        val min = string(WishCalcHelper.minAmount)
        if (WishCalcHelper.opt == 4) {
            et_min_amount.setText(true, min)
            et_min_amount.setSelection(et_min_amount.text.length)
            rule_view_min.setTag(rule_view_min.id, true)
            rule_view_min.setCurrentValue(WishCalcHelper.minAmount.toFloat(), false)
        }
    }

    fun reloadFreq() {
        // Computed locally because refresh calls this method before it assigns type.
        val isType7 = wishBean.amount == 0.0 && WishCalcHelper.freq == 0
        tv_info_freq.text =
            if (WishCalcHelper.freq == 0) "每次存入" else "每" + WishCalcHelper.freq + "天存入"
        tv_freq1.gone(WishCalcHelper.freq == 0 || isType7)
        tv_freq.gone(WishCalcHelper.freq == 0 || isType7)
        if (isType7) {
            tv_freq2.gone(false)
            tv_freq2.text = "自由存入"
        } else {
            if (WishCalcHelper.freq == 0) {
                tv_freq2.gone(false)
                tv_freq2.text = "无"
            } else {
                tv_freq2.gone(true)
            }
        }
        // tv_freq always receives the helper's frequency. Its watcher is told to skip the change
        // through the same true flag used for the other text fields.
        tv_freq.setText(true, WishCalcHelper.freq.toString())
        tv_freq3.gone(WishCalcHelper.freq == 0 || isType7)
        // The ruler is moved only when opt is 1, the frequency code. The tag is set first so a
        // listener checking it ignores the change.
        if (WishCalcHelper.opt == 1) {
            rule_freq.setTag(rule_freq.id, true)
            rule_freq.setCurrentValue(WishCalcHelper.freq.toFloat(), false)
        }
        //固定或递增存入时：无频率则自动设置结束日期，有频率则清除自动设置的结束日期
        if (WishCalcHelper.mode == 0 || WishCalcHelper.mode == 1) {
            // For fixed or increasing mode with no frequency and no user-chosen end date, the
            // computed endDate is copied into dateSpan[1] and opt becomes 5. isLastAutoCalc
            // records that this date was filled automatically and not by the user.
            if (
                WishCalcHelper.freq == 0
                &&
                !isLastAutoCalc
                &&
                WishCalcHelper.dateSpan[1].isEmpty()
            ) {
                WishCalcHelper.dateSpan[1] = WishCalcHelper.endDate
                WishCalcHelper.opt = 5
                isLastAutoCalc = true
            }
            // Undoes only an automatic date, and only once a frequency is set. The first block
            // requires freq == 0 and this one freq > 0, so both never fire in one call.
            if (isLastAutoCalc && WishCalcHelper.freq > 0) {
                WishCalcHelper.dateSpan[1] = ""
                isLastAutoCalc = false
            }
        }

    }

    fun reloadCount() {
        tv_part_size.text = WishCalcHelper.count.toString()
    }

    /**
     * The same end date is written into two sets of year, month and day views.
     */
    fun reloadEndDate() {
        val endDate = WishCalcHelper.endDate

        tv_year.text = getYear(endDate).toString()
        tv_year2.text = getYear(endDate).toString()
        tv_month.text = getMonth(endDate).toString()
        tv_month2.text = getMonth(endDate).toString()
        tv_day.text = getDay(endDate).toString()
        tv_day2.text = getDay(endDate).toString()
    }

    /**
     * The case number 1–10 chosen by refresh. It starts at 0 until the first refresh, and save
     * only logs it.
     */
    var type = 0

    /**
     * True while dateSpan[1] holds a date set automatically by reloadFreq or by choosing free
     * mode. It is cleared whenever that date is removed again.
     */
    var isLastAutoCalc = false
    var cantDateAutoCalc = false//能否日期自动计算


    /**
     * With a target amount, shows that amount. Without one, shows the helper's canBeAmount, the
     * sum the plan reaches.
     */
    fun reloadTotalAmount() {
        tv_total_info.text =
            if (wishBean.amount > 0.0) "达成心愿" else "存款可达"
        tv_total_amount.text =
            string(if (wishBean.amount > 0.0) wishBean.amount else WishCalcHelper.canBeAmount)
    }

    /**
     * Last term of an arithmetic sequence. For example, n = 4, min = 1 and factor = 1 gives 1 + 3
     * × 1 = 4.
     */
    fun getArithmeticSequence_Max(n: Int, min: Double, factor: Double): Double {
        return min + (n - 1) * factor
    }

    /**
     * Sum of n terms from first and last. For example, min 1, max 4 and n 4 gives 4 × 5 / 2 = 10.
     */
    fun getArithmeticSequence_Sum(min: Double, max: Double, n: Int): Double {
        return (n * (min + max)) / 2
    }

    /**
     * Smallest n whose sum n·min + n(n−1)/2·factor reaches plan. It takes the positive root of
     * factor·n² + (2·min − factor)·n − 2·plan = 0 and rounds it up. For example, min 1, factor 1
     * and plan 10 gives (−1 + √81) / 2 = 4. The formula needs a nonzero factor.
     */
    fun getArithmeticSequence_N(min: Double, factor: Double, plan: Double): Int {
        val n = (-(2 * min - factor) + sqrt((2 * min - factor).pow(2) - 4 * factor * (-plan) * 2)) / (2 * factor)
        return ceil(n).toInt()
    }


    /**
     * Builds the increasing-mode hint, for example with minAmount 1, factor 2 and count 5,
     * deposits of 1, 3 and 1 + 2 × 4 = 9. Each amount is preceded by a # placeholder that later
     * becomes a coin image.
     */
    fun refreshIncreaseDesc() {
        //设置图片
        val drawable = drawable(R.mipmap.ic_wish_coin_gray).tint(SkinManager.textLevel7())
        drawable.setBounds(0, 0, 12.dp, 12.dp)
        // A count of 1 shows only the first deposit, a count of 2 adds the second, and a count of
        // 3 or more adds "..." and the last one.
        val builder = StringBuilder()
        builder.append("第1次存入#${string(WishCalcHelper.minAmount)}")
        if (WishCalcHelper.count > 1)
            builder.append("，第2次存入#${string(WishCalcHelper.minAmount + WishCalcHelper.factor)}")
        if (WishCalcHelper.count > 2)
            builder.append("...第${WishCalcHelper.count}次存入#${string(WishCalcHelper.minAmount + WishCalcHelper.factor * (WishCalcHelper.count - 1))}")
        val span = SpannableString(builder.toString())
        var index = 0
        // Finds every # and spans one character of it with the tinted coin drawable. The search
        // starts at position 1, which never misses a placeholder because the text never begins
        // with #.
        while (index != -1) {
            index = span.indexOf("#", index + 1)
            if (index != -1) {
                span.setSpan(MyImageSpan(drawable), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tv_increasing_desc.text = span
    }


    override fun loadData() {
        refresh()
    }


    override fun initListener() {

        // A tag of true under the view's own id means the text was set by code. The watcher then
        // clears the flag and returns, which keeps refresh from re-entering itself.
        et_fixed_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                TLog.e(TAG, "et_fixed_amount-addTextChangedListener：${et_fixed_amount.getTag(et_fixed_amount.id)}")
                if (et_fixed_amount.getTag(et_fixed_amount.id) == true) {

                    et_fixed_amount.setTag(et_fixed_amount.id, false)
                } else {
                    // Values above MAX_AMOUNT are clamped before storing. The ruler gets at least
                    // 1, matching its lower bound, while the helper keeps the clamped typed value.
                    var amount = et_fixed_amount.getAmount(WishCalcHelper.MIN_AMOUNT)
                    if (amount > WishCalcHelper.MAX_AMOUNT) {
                        amount = WishCalcHelper.MAX_AMOUNT
                    }
                    WishCalcHelper.fixedAmount = amount
                    rule_view_fixation.setTag(rule_view_fixation.id, true)
                    rule_view_fixation.setCurrentValue(
                        if (amount < 1) 1f else amount.toFloat(),
                        false
                    )
                    // Code 3 marks the fixed amount as the edited item, and refresh then
                    // recalculates the dependent values from it.
                    WishCalcHelper.refreshOpt(3)
                    refresh()
                }
            }
        })

        et_min_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (et_min_amount.getTag(et_min_amount.id) == true) {
                    et_min_amount.setTag(et_min_amount.id, false)
                } else {
                    // Same flow as the fixed-amount watcher, with code 4. Here the ruler is
                    // updated before minAmount is written to the helper.
                    var amount = et_min_amount.getAmount(WishCalcHelper.MIN_AMOUNT)
                    if (amount > WishCalcHelper.MAX_AMOUNT) {
                        amount = WishCalcHelper.MAX_AMOUNT
                    }
                    rule_view_min.setTag(rule_view_min.id, true)
                    rule_view_min.setCurrentValue(
                        if (amount < 1) 1f else amount.toFloat(),
                        false
                    )
                    WishCalcHelper.minAmount = amount
                    WishCalcHelper.refreshOpt(4)
                    refresh()
                }
            }
        })

        ll_model.setOnClickListener {
            UMUtils.onEvent("wish_add_plan_mode_button")
            // The callback stores the mode, adjusts the automatic end date and opt for that mode,
            // and then refreshes.
            WishDialog.showModelDialog(this, WishCalcHelper.mode) { mode ->
                WishCalcHelper.mode = mode
                when (mode) {
                    //固定
                    0 -> {
                        //清除自动计算标识
                        if (isLastAutoCalc) {
                            // Fixed mode drops an automatic end date whatever the frequency.
                            // reloadFreq may set it again during refresh if the frequency is 0.
                            WishCalcHelper.dateSpan[1] = ""
                            isLastAutoCalc = false
                        }
                        WishCalcHelper.refreshOpt(3)

                    }
                    //递增
                    1 -> {
                        //如果有频率，清除自动计算标识
                        if (isLastAutoCalc && WishCalcHelper.freq > 0) {
                            WishCalcHelper.dateSpan[1] = ""
                            isLastAutoCalc = false
                        }
                        WishCalcHelper.refreshOpt(4)
                        // refresh at the end of the callback runs first with the old factor. After
                        // 200 ms the increasing dialog opens, and its result triggers a second
                        // refresh.
                        runDelayed(200) {
                            WishDialog.showIncreasingDialog(this) { factor ->
                                WishCalcHelper.factor = factor
                                refresh()
                            }
                        }
                    }

                    //自由 自动设置结束日期
                    2 -> {
                        //只有空才设置自动计算终点
                        if (WishCalcHelper.dateSpan[1].isEmpty() && !isLastAutoCalc) {
                            // Only an empty end date is filled automatically, so a date the user
                            // picked is never replaced.
                            isLastAutoCalc = true
                            WishCalcHelper.dateSpan[1] = WishCalcHelper.endDate
                        }
                        WishCalcHelper.refreshOpt(1)
                    }

                }
                refresh()
            }
        }

        // This watcher only moves the ruler. WishCalcHelper.freq is written solely by the ruler
        // listener below, and only for changes it reports as coming from the user.
        tv_freq.addTextChangedListener(object : MyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (tv_freq.getTag(tv_freq.id) == true) {
                    tv_freq.setTag(tv_freq.id, false)
                } else {
                    // If the text cannot be read as a number, 1 is used.
                    val freq = tv_freq.getInt(1)
                    rule_freq.setTag(rule_freq.id, true)
                    rule_freq.setCurrentValue(freq.toFloat(), false)
                }
            }
        })
        // Code changes are ignored, so only a user drag updates the frequency, sets opt 1 and
        // redraws.
        rule_freq.setOnValueChangedListener { isFromUser, value ->
            val freq = value.toInt()
            TLog.e(TAG, "【频率】滑尺来自用户：$isFromUser --- $freq")
            if (!isFromUser) {
                return@setOnValueChangedListener
            }
            WishCalcHelper.freq = freq
            WishCalcHelper.refreshOpt(1)
            refresh()
        }

        rule_view_fixation.setOnValueChangedListener { isFromUser, value ->
            TLog.e(TAG, "【固定金额】滑尺来自用户：$isFromUser")
            // Ignores code changes and non-positive values. The text field is written with the
            // skip flag so its watcher does not run a second refresh.
            if (!isFromUser || value <= 0) {
                return@setOnValueChangedListener
            }
            et_fixed_amount.setText(true, value.toInt().toString())
            et_fixed_amount.setSelection(et_fixed_amount.text.length)
            // The ruler value is stored unclamped; its own range set in initData bounds it to
            // MAX_AMOUNT.
            WishCalcHelper.fixedAmount = value.toDouble()
            WishCalcHelper.refreshOpt(3)
            refresh()
        }

        rule_view_min.setOnValueChangedListener { isFromUser, value ->
            TLog.e(TAG, "【最小金额】滑尺来自用户：$isFromUser")
            if (!isFromUser || value <= 0) {
                return@setOnValueChangedListener
            }
            et_min_amount.setText(true, value.toInt().toString())
            et_min_amount.setSelection(et_min_amount.text.length)
            WishCalcHelper.minAmount = value.toDouble()
            WishCalcHelper.refreshOpt(4)
            refresh()
        }


        //结束日期
        ll_date.setOnClickListener {
            // The dialog gets the current span and cantDateAutoCalc. Its result replaces dateSpan
            // whole, sets endDate to the chosen end, and marks the date as the edited item with
            // code 2. ll_budget_date below does the same.
            WishDialog.showStartEndDateDialog(this, WishCalcHelper.dateSpan, cantDateAutoCalc) {
                WishCalcHelper.endDate = it[1]
                WishCalcHelper.dateSpan = it
                WishCalcHelper.refreshOpt(2)
                refresh()
            }
        }

        //结束日期
        ll_budget_date.setOnClickListener {
            WishDialog.showStartEndDateDialog(this, WishCalcHelper.dateSpan, cantDateAutoCalc) {
                WishCalcHelper.endDate = it[1]
                WishCalcHelper.dateSpan = it
                WishCalcHelper.refreshOpt(2)
                refresh()
            }
        }

        tv_ok.setOnClickListener {
            save()
        }


    }


    /**
     * Starts as an empty WishPlanBean and is replaced with a new one on every save, so no fields
     * from an aborted save carry over.
     */
    var planBean: WishPlanBean

    init {
        this.planBean = WishPlanBean()
    }

    fun save() {
        // The count limit applies only with a frequency. Every early return here and in the mode
        // checks happens before anything is written to the database.
        if (WishCalcHelper.freq > 0 && WishCalcHelper.count > 1000) {
            toast { "打卡次数太多啦!\n低于1000次更容易坚持哦" }
            return
        }

        TLog.e(TAG, "------- save -------")
        TLog.e(TAG, "起始时间:${WishCalcHelper.dateSpan[0]}")
        TLog.e(TAG, "结束时间:${WishCalcHelper.dateSpan[1]}")
        TLog.e(TAG, "结束时间2:${WishCalcHelper.endDate}")
        TLog.e(TAG, "存钱模式:${WishCalcHelper.mode}")
        TLog.e(TAG, "目标金额:${WishCalcHelper.planAmount}")
        TLog.e(TAG, "频率:${WishCalcHelper.freq}")
        TLog.e(TAG, "固定金额:${WishCalcHelper.fixedAmount}")
        TLog.e(TAG, "系数:${WishCalcHelper.factor}")
        TLog.e(TAG, "最小金额:${WishCalcHelper.minAmount}")
        TLog.e(TAG, "碎片数量:${WishCalcHelper.count}")
        TLog.e(TAG, "间隔天:${WishCalcHelper.dayCount}")
        TLog.e(TAG, "可达金额:${WishCalcHelper.canBeAmount}")
        TLog.e(TAG, "操作项:${WishCalcHelper.optStr(WishCalcHelper.userOpt)}")
        TLog.e(TAG, "联动项:${WishCalcHelper.optStr(WishCalcHelper.opt)}")
        TLog.e(TAG, "type:$type")
        planBean = WishPlanBean()
        planBean.startDate = WishCalcHelper.dateSpan[0]
        // A user-chosen end date in dateSpan[1] wins over the computed endDate, and the chosen
        // date is passed through dayMax.
        planBean.endDate = dayMax(if (WishCalcHelper.dateSpan[1].isEmpty()) WishCalcHelper.endDate else WishCalcHelper.dateSpan[1])
        planBean.mode = WishCalcHelper.mode
        planBean.freq = WishCalcHelper.freq
        planBean.box = boxIndex
        // Fixed mode stores fixedAmount, capped at 19999. Increasing mode stores minAmount, capped
        // at 19999, plus a factor capped at 9999. Free mode sets neither amount nor factor.
        when (planBean.mode) {
            //固定存入
            0 -> {
                if (WishCalcHelper.fixedAmount > 19999) {
                    toast { "金额太大了" }
                    return
                }
                planBean.amount = string(WishCalcHelper.fixedAmount)
            }
            //递增存入
            1 -> {
                if (WishCalcHelper.minAmount > 19999) {
                    toast { "金额太大了" }
                    return
                }
                if (WishCalcHelper.factor > 9999) {
                    toast { "递增系数金额太大了" }
                    return
                }
                planBean.factor = WishCalcHelper.factor
                planBean.amount = string(WishCalcHelper.minAmount)
                UMUtils.onEvent(
                    "wish_add_plan_mode_increase",
                    planBean.factor.toString()
                )
            }

        }
        // The plan is kept only as JSON on the wish. status is reset to 0 before WishDBHelper.save
        // persists it.
        wishBean.storagePlanJson = Gson().toJson(planBean)
        wishBean.status = 0
        TLog.e(TAG, "json:${wishBean.storagePlanJson}")
        WishDBHelper.save(wishBean)
        HymMedalHelper.unLock(MedalType.ADD_WISH_PLAN)
        UMUtils.onEvent(
            "wish_add_plan_pot",
            UMUtils.getWishBox(planBean.box)
        )
        UMUtils.onEvent("wish_add_plan_day", UMUtils.getWishFreq(planBean.freq))
        UMUtils.onEvent("wish_add_plan_mode", if (planBean.mode == 0) "固定" else if (planBean.mode == 1) "递增" else "自由")
        UMUtils.onEvent(
            "wish_add_plan_end",
            UMUtils.getDayCountStr(WishCalcHelper.dateSpan)
        )
        UMUtils.onEvent(
            "wish_add_plan_piece",
            UMUtils.getWishCountStr(WishCalcHelper.count)
        )
        UMUtils.onEvent(
            "wish_add_plan_amount",
            UMUtils.getWishAmountSpan(wishBean.amount)
        )
        // Runs after the save and before opening WishActivity with the wish's localId. finish()
        // then removes this editor from the back stack.
        WishDataManager.getInstance().generatePartRect(wishBean)
        WishActivity.start(this, wishBean.localId, true)
        finish()

    }
}

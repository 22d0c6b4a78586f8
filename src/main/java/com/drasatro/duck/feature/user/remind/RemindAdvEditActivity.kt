/*
 * Lets the user add or edit a repayment-day reminder, with an advance-notice cycle, a time of day
 * and a message, and hands the result back through a static callback. start stores the callback
 * and launches the screen with the reminder, title and flag as extras. loadData either takes the
 * passed reminder or builds a new one with a default slogan, then fills the views. The cycle
 * dialog changes the same remind object, and save copies the slogan and picker time into it before
 * calling the callback. Each instance keeps the callback it was started with, so onDestroy clears
 * the static one only if no later start replaced it.
 */
package com.drasatro.duck.feature.user.remind

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.feature.dialog.dialogs.CycleBillDialog
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.wheelview.TimePickerView
import java.util.Calendar

class RemindAdvEditActivity : BaseActivity2() {

    companion object {

        @JvmStatic
        fun start(context: Context, title: String?, fromCapital: Boolean = false, remind: RemindAdv? = null, listener: (remind: RemindAdv?) -> Unit) {
            completeListener = listener
            context.startActivity(Intent(context, RemindAdvEditActivity::class.java).apply {
                this.putExtra("remind", remind)
                this.putExtra("title", title)
                this.putExtra("from_capital", fromCapital)
            })
        }

        /**
         * Static, so each start call replaces the previous listener; it is cleared when the activity finishes.
         * Save passes the edited remind and delete passes null.
         */
        var completeListener: ((remind: RemindAdv?) -> Unit)? = null
    }

    /**
     * Set in loadData, and every click handler reads and changes this same object; reading it
     * before loadData runs throws UninitializedPropertyAccessException.
     */
    lateinit var remind: RemindAdv

    /**
     * Captured when the instance is created, so it holds the callback set by the start call that
     * launched this screen; onDestroy compares against it.
     */
    private val ownListener = completeListener

    // 是否新增还款日提醒
    var isNew = false

    val fromCapital: Boolean by lazy {
        intent.getBooleanExtra("from_capital", false)
    }

    override fun getLayoutId(): Int = R.layout.activity_remind_edit

    override fun initView() {
        // The event's source label depends on whether the screen was opened with fromCapital set.
        UMUtils.onEvent("remind_repay_entry", if (fromCapital) "账户" else "记账提醒")
        findViewById<TextView>(R.id.tv_cycle).text = "提前提醒"
        findViewById<ImageView>(R.id.iv_dice).gone(true)
        findViewById<TimePickerView>(R.id.time_picker_view).setVisibleItems(5)
        SoftInputHelper.attach(this)
                .moveBy(findViewById<NestedScrollView>(R.id.scroll_view))
                .moveWith(findViewById<EditText>(R.id.et_slogan), findViewById<EditText>(R.id.et_slogan))
    }

    override fun loadData() {
        // When no reminder extra is present, a fresh RemindAdv is created and the screen is in add
        // mode.
        remind = intent.getParcelableExtra("remind")
                ?: RemindAdv().also {
                    isNew = true
                    // A null or empty title both give the plain slogan; a title of X gives
                    // "[X]记得还款，别逾期鸭".
                    val title = intent.getStringExtra("title").takeIf { title -> !title.isNullOrEmpty() }
                    it.slogan = title?.let { "[${title}]记得还款，别逾期鸭" } ?: "记得还款，别逾期鸭"
                }
        if (isNew) {
            findViewById<TextView>(com.drasatro.duck.R.id.tv_title).text = "添加还款日提醒"
            findViewById<TextView>(com.drasatro.duck.R.id.tv_delete).gone(true)
        } else {
            findViewById<TextView>(com.drasatro.duck.R.id.tv_title).text = "修改还款日提醒"
        }
        // A new reminder starts the picker at the current time, while an edit sets only the stored
        // hour and minute on today's date.
        findViewById<TimePickerView>(R.id.time_picker_view).resetDate(Calendar.getInstance().apply {
            if (!isNew) {
                set(Calendar.HOUR_OF_DAY, remind.hour)
                set(Calendar.MINUTE, remind.minute)
            }
        })
        refreshCycle()
        findViewById<EditText>(R.id.et_slogan).setText(remind.slogan)
    }

    fun refreshCycle() {
        findViewById<TextView>(R.id.tv_cycle_value).text = CycleCalcHelper.getCycleString(remind)
    }

    override fun initListener() {
        findViewById<TextView>(com.drasatro.duck.R.id.tv_delete).setOnClickListener {
            UMUtils.onEvent("remind_repay_delete")
            completeListener?.invoke(null)
            finish()
        }
        findViewById<TextView>(R.id.tv_cycle).setOnClickListener {
            // The dialog edits remind in place; its callback only redraws the cycle label.
            CycleBillDialog.showAdvRemindDialog(this, remind) {
                refreshCycle()
            }
        }
        findViewById<TextView>(com.drasatro.duck.R.id.tv_save).setOnFastClickListener {
            remind.slogan = findViewById<EditText>(R.id.et_slogan).text.toString().trim()
            // The text is trimmed first, so a slogan of only spaces is rejected, and the time is
            // not written to remind in that case.
            if (remind.slogan.isEmpty()) {
                toast { "请输入提醒内容" }
                return@setOnFastClickListener
            }

            val selectTime = findViewById<TimePickerView>(R.id.time_picker_view).getSelectedTime()
            val hour = selectTime.first
            val minute = selectTime.second
            remind.hour = hour
            remind.minute = minute

            // The callback runs before the analytics events and finish; the hour is logged as a
            // plain number string.
            completeListener?.invoke(remind)
            UMUtils.onEvent("remind_repay_before", CycleCalcHelper.getCycleString(remind))
            UMUtils.onEvent("remind_repay_time", remind.hour.toString())
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is checked so that a destroy that is not a real finish keeps the callback.
        // The identity check leaves alone a callback installed by a newer start call.
        if (isFinishing && completeListener === ownListener) {
            completeListener = null
        }
    }

}

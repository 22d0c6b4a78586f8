/*
 * Turns taps on a calculator-style amount keypad into a single string, content, which holds either
 * one number or one "number operator number" expression, with regexes deciding which edits are
 * allowed. The operator keys evaluate any pending expression before adding the new operator. While
 * an expression is pending, the complete key shows "="; tapping it evaluates the expression and
 * restores "完成", and the next tap delivers the value. Every edit is reported to contentListener,
 * while againListener and completeListener receive the final values. Touch events are forwarded to
 * a bound ViewPager, and loadSkin gives the keys a pressed-state foreground.
 */
package com.drasatro.duck.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.HapticHelper
import com.drasatro.duck.util.SoundPoolUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.generateStateListDrawable
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.widget.viewpager.ViewPager
import java.math.BigDecimal

class BillKeyBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr),Skinable{
    companion object {
        const val TAG = "BillKeyBoard"
        const val PLUS = '+'
        const val MINUS = '-'
        const val DIVIDE = '/'
        const val MULTIPLY = '*'
        const val POINT = '.'
        const val EQUAL = "="
        /**
         * The operator characters. Every search for them starts at index 1, so a leading minus
         * sign on the first operand is never taken as the operator.
         */
        val opts = charArrayOf(PLUS, MINUS, DIVIDE, MULTIPLY)
        /**
         * This lives in the companion object, so it is shared by all instances and is overwritten
         * by each init from the stored preference, as either "0.00" or "0".
         */
        var ZERO = "0.00"
        /**
         * The largest amount allowed. handleOverValue clamps results to it, and clickPoint refuses
         * a decimal point once a number reaches it.
         */
        const val MAX_VALUE = 99999999
    }

    var viewPager:ViewPager? = null
    /**
     * Set to true at the end of init, so the first digit typed replaces the initial content
     * instead of being appended to it. The operator, point, cancel and digit keys all clear it.
     */
    var waitCover: Boolean = false//是否无视接下来第一个录入的数字继续拼接
    private val tvComplete: TextView
    /**
     * Property initializers run before the init block below, so this takes ZERO as it was before
     * this instance refreshes it from the preference.
     */
    var content: String =  ZERO
    var contentListener: ((String) -> Unit)? = null
    var againListener: ((String) -> Unit)? = null
    var completeListener: ((String) -> Unit)? = null
    /**
     * Read through checkInput. Returning true stops completion or "again" before completeListener
     * or againListener is called.
     */
    var interruptListener: (() -> Boolean)? = null//在点击完成前拦截

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_keyboard_bill,this)
        tvComplete = findViewById(R.id.tv_complete)
        ZERO = if(MMKVUtil.get("show_decimals_while_int", false)) "0.00" else "0"
        initListener()
        waitCover = true
    }

    fun config(block:(BillKeyBoard) ->Unit){
        block(this)
    }

    private fun initListener() {
        // Each digit key is looked up by the resource name tv_0 to tv_9, so the layout must
        // declare every one of those ids.
        for (i in 0..9) {
            val id: Int = resources.getIdentifier("tv_$i", "id", context.packageName)
            findViewById<View>(id).setOnClickListener {
                clickNumber(i)
            }
        }
        // Example: "12+3" with "=" showing evaluates to "15" and sets the label to "完成". The next
        // tap then passes "15" to completeListener.
        tvComplete.setOnClickListener {
            HapticHelper.call(this)
            // Strips a single trailing point, so "12." becomes "12".
            content = content.replace(Regex("[$POINT]$"), "")
            if (!contentIsNumber()) {
                makeContentValid()
            }
            if (tvComplete.text == "完成") {
                //点击完成
                if(checkInput()) return@setOnClickListener
                UMUtils.onEvent("create_complete")
                completeListener?.invoke(content)
            } else {
                tvComplete.text = "完成"
                soundKeyboard()
            }
            contentListener?.invoke(content)
        }
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            clickCancel()
        }
        findViewById<ImageView>(R.id.iv_cancel).setOnLongClickListener {
            // A long press on cancel clears everything at once, without the haptic or sound
            // feedback that clickCancel gives.
            content = ZERO
            tvComplete.text = "完成"
            contentListener?.invoke(content)
            true
        }
        findViewById<TextView>(R.id.tv_point).setOnClickListener {
            clickPoint()
        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            UMUtils.onEvent("create_add")
            clickOpt(PLUS)
        }
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            UMUtils.onEvent("create_minus")
            clickOpt(MINUS)
        }
        //再记
        findViewById<TextView>(R.id.tv_again).setOnClickListener {
            HapticHelper.call(this)
            content = content.replace(Regex("[$POINT]$"), "")
            if (!contentIsNumber()) {
                // Example: "12+." becomes "12+" after the point is stripped above, and this loop
                // reduces it to "12".
                while (content.last() in opts || content.last() == POINT){
                    content = content.substring(0,content.length-1)
                }
                if(contain2Number()) {
                    calculate()
                    handleOverValue()
                }
            }
            if(checkInput()) return@setOnClickListener
            if(!contentIsNumber()){
                makeContentValid()
            }
            tvComplete.text = "完成"
            UMUtils.onEvent("create_continue")
            againListener?.invoke(content)
            content = ZERO
            contentListener?.invoke(content)
        }
    }

    /**
     * 完成
     */
    fun complete() {
        HapticHelper.call(this)
        // Unlike the complete key, this checks for interruption before trimming or evaluating, and
        // it plays the completion sound.
        if(checkInput()) return
        content = content.replace(Regex("[$POINT]$"), "")
        if (!contentIsNumber()) {
            makeContentValid()
        }

        completeListener?.invoke(content)
        SoundPoolUtils.getInstance(context).playVideoByType(SoundPoolUtils.COMPLETE)
    }

    /**
     * 使content合法
     */
    private fun makeContentValid() {
        // Drops trailing operators and points until content ends in a digit. It then evaluates and
        // clamps the result only if two operands remain.
        while (content.last() in opts || content.last() == POINT){
            content = content.substring(0,content.length-1)
        }
        if(contain2Number()) {
            calculate()
            handleOverValue()
        }
        contentListener?.invoke(content)
    }

    /**
     * 点击操作符
     */
    private fun clickOpt(opt: Char) {
        // Has three cases. A plain number gets the operator appended ("5" becomes "5+"). A
        // trailing operator is replaced ("5+" becomes "5-"). A full expression is evaluated first
        // ("5+3" then "*" becomes "8*"). Any other content, such as "5+.", is left unchanged.
        waitCover = false
        HapticHelper.call(this)
        soundKeyboard()
        if (contentIsNumber()) {
            content += opt
            tvComplete.text = EQUAL
            contentListener?.invoke(content)
            return
        }
        if (content.last() in opts) {
            content = content.substring(0, content.length - 1) + opt
            tvComplete.text = EQUAL
            contentListener?.invoke(content)
            return
        }
        if (contain2Number()) {
            calculate()
            handleOverValue()
            content += opt
            tvComplete.text = EQUAL
            contentListener?.invoke(content)
            return
        }
    }

    /**
     * 点击数字
     */
    private fun clickNumber(number: Int) {
        TLog.d(TAG, "clickNumber:$number")
        HapticHelper.call(this)
        soundKeyboard()
        // Example: with content "0", pressing 7 gives "7" instead of "07".
        if(isZero() || waitCover) {
            waitCover = false
            content = number.toString()
            contentListener?.invoke(content)
            return
        }
        if (number==0){
            // Blocks a second leading zero on the second operand, so "5+0" cannot become "5+00".
            if (content.matches(Regex("^-?((0|[1-9]\\d*)\\.?\\d{0,2})?[+\\-*/]0$"))) return
        }
        // The second operand already has two decimals after a bare point, as in "5+.25", so no
        // more digits are accepted.
        if (content.matches(Regex("^-?((0|[1-9]\\d*)\\.?\\d{0,2})?[+\\-*/]\\.\\d{2}$"))) return
        if(number==0 && content=="0.0") return
        //浮点型只能有2位小数
        if(content.matches(Regex("^-?((0|[1-9]\\d*)\\.?\\d{0,2}[+\\-*/])?\\d+\\.[0-9]{2}"))) return
        content += number
        contentListener?.invoke(content)
    }

    /**
     * Only these two literal forms count as zero. Values like "0." or "0.0" do not.
     */
    private fun isZero() = content == "0" || content == "0.00"

    /**
     * 点击小数点
     */
    private fun clickPoint() {
        waitCover = false
        HapticHelper.call(this)
        soundKeyboard()
        if (contentIsNumber() && (content.toDouble() >= MAX_VALUE * 1.00 || content.toDouble() <= -MAX_VALUE * 1.00)) {
            //超出最大值不需要处理
            return
        }
        // The same cap applies to the second operand of an expression, which is found with split.
        if (contain2Number() && split(content.indexOfAny(opts,1))[1].toDouble() >= MAX_VALUE * 1.00) {
            //超出最大值不需要处理
            return
        }
        // Appends a point only if the last operand has none yet, because the final group \d*
        // cannot contain a point. Examples: "5+3" becomes "5+3.", and "5+" becomes "5+.".
        if(content.matches(Regex("^-?((0|[1-9]\\d*)\\.?\\d{0,2}[+\\-*/])?(0?\\d*)"))){
            content += POINT
            contentListener?.invoke(content)
        }
    }

    /**
     * 点击取消
     */
    private fun clickCancel() {
        waitCover = false
        HapticHelper.call(this)
        soundKeyboard()
        if(isZero()) return
        // Removes the last character. Example: "12+" becomes "12", and the label returns to "完成".
        content = content.substring(0, content.length - 1)
        //只剩负号时同样视为清空
        if(content.isEmpty() || content == MINUS.toString()) content =  ZERO
        if (contentIsNumber()) {
            tvComplete.text = "完成"
        }
        contentListener?.invoke(content)
    }

    /**
     * 计算表达式
     */
    private fun calculate() {
        // Searching from index 1 splits "-2+4.5" at '+' into "-2" and "4.5". The sum 2.50 is then
        // trimmed to "2.5" by removeZeroAndDot.
        val index: Int = content.indexOfAny(opts, 1)
        val result: List<String> = split(index)
        val opt: Char = content[index]
        if (opt == PLUS) {
            content = opt(result[0].toDouble(), result[1].toDouble(), PLUS)
            removeZeroAndDot()
        } else if (opt == MINUS) {
            content = opt(result[0].toDouble(), result[1].toDouble(), MINUS)
            removeZeroAndDot()
        } else if (opt == DIVIDE) {
            content = opt(result[0].toDouble(), result[1].toDouble(), DIVIDE)
            removeZeroAndDot()
        } else if (opt == MULTIPLY) {
            content = opt(result[0].toDouble(), result[1].toDouble(), MULTIPLY)
            removeZeroAndDot()
        }
    }

    /**
     * 计算
     */
    private fun opt(num1: Double, num2: Double, opt: Char): String {
        // Both operands are converted from Double to BigDecimal, and each result is set to scale 2
        // using HALF_UP rounding.
        val d1 = BigDecimal(num1)
        val d2 = BigDecimal(num2)
        return when(opt){
            PLUS -> d1.add(d2).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            MINUS -> d1.subtract(d2).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            MULTIPLY -> d1.multiply(d2).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            DIVIDE -> d1.divide(d2).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            else -> throw IllegalArgumentException("没有该操作运算:$opt")
        }
    }

    /**
     * 判断是数字 即：1.1,2.2,-1....
     */
    private fun contentIsNumber() = Regex("^-?(0|[1-9]\\d*)\\.?\\d{0,2}$").matches(content)

    /**
     * 判断存在一个操作符，例如：1+2 -2+4.0 -2/9.01
     */
    private fun contain2Number() = Regex("-?(0|[1-9]\\d*)\\.?\\d{0,2}[+\\-*/](((0|(0?[1-9]\\d*))\\.?\\d{0,2})|(\\.\\d{1,2}))")
        .matches(content)

    /**
     * 去除小数点后面多余的0和小数点
     */
    private fun removeZeroAndDot() {
        if (content.isEmpty()) {
            return
        }
        if (content.indexOf(".") > 0) {            //如果含有小数点
            // Anchored at the end, the lazy 0+? still removes every trailing zero. Examples:
            // "2.50" becomes "2.5", and "3.00" becomes "3.", which the next line reduces to "3".
            content = content.replace(Regex("0+?$"), "") //去掉多余的0
            content = content.replace(Regex("[.]$"), "") //如最后一位是.则去掉
        }
    }

    /**
     * 处理最大值
     */
    private fun handleOverValue(){
        // Example: "100000000.00" is clamped to "99999999", and a negative overflow becomes
        // "-99999999".
        if(contentIsNumber() && content.toDouble()>= MAX_VALUE * 1.0000000){
            content = "$MAX_VALUE"
            return
        }
        if (contentIsNumber() && content.toDouble()<=-MAX_VALUE * 1.0000000){
            content = "-$MAX_VALUE"
            return
        }
        // If the second operand is over the cap, only the last character of content is dropped.
        if(contain2Number() && split(content.indexOfAny(opts,1))[1].toDouble() > MAX_VALUE * 1.0000000){
            content = content.substring(0,content.length-1)
            return
        }
    }

    /**
     * 分割字符串
     */
    private fun split(index: Int): List<String>{
        // Returns the text before and after the operator at index. The operator itself is left out
        // of both.
        val result = arrayOf("", "")
        result[0] = content.substring(0, index)
        result[1] = content.substring(index + 1, content.length)
        return result.toList()
    }

    fun bindViewPager(viewPager: ViewPager){
        this.viewPager = viewPager
    }

    fun soundKeyboard(){
        SoundPoolUtils.getInstance(context).playVideoByType(SoundPoolUtils.KEYBOARD)
    }

    private fun checkInput():Boolean{
        return interruptListener?.invoke() ?: false
    }

    /**
     * Marks the bound ViewPager as being touched from the keyboard and lets it decide whether to
     * intercept. Any exception is printed, and false is returned.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        TLog.d(TAG,"onInterceptTouchEvent:${ev.action}")
        try {
            viewPager?.isKeyBoardTouching = true
            return viewPager?.onInterceptTouchEvent(ev) ?: super.onInterceptTouchEvent(ev)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        TLog.d(TAG,"onTouchEvent:${ev.action}")
        try {
            // The flag set during interception is cleared only when the gesture ends with an up or
            // cancel event.
            if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP){
                viewPager?.isKeyBoardTouching = false
            }
            return viewPager?.onTouchEvent(ev) ?: super.onTouchEvent(ev)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }

    override fun loadSkin(color: Int) {
        try {
            // View.foreground can only be set on API 23 and later, so older devices keep their
            // default look. Each key receives its own drawable instance.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (i in 0..9) {
                    val id: Int = resources.getIdentifier("tv_$i", "id", context.packageName)
                    findViewById<TextView>(id).foreground = getSelectorDrawable()
                }
                findViewById<ImageView>(R.id.iv_cancel).foreground = getSelectorDrawable()
                findViewById<TextView>(R.id.tv_add).foreground = getSelectorDrawable()
                findViewById<TextView>(R.id.tv_minus).foreground = getSelectorDrawable()
                findViewById<TextView>(R.id.tv_point).foreground = getSelectorDrawable()
                findViewById<TextView>(R.id.tv_again).foreground = getSelectorDrawable()
            }
        }catch (e:Exception){

        }
    }

    fun getSelectorDrawable(): StateListDrawable {
       // The pressed state is SkinManager.black() at 0.04 alpha, and every other state is
       // transparent.
       return  generateStateListDrawable(
            *arrayOf(
                PRESSED_STATE_SET to ColorDrawable(SkinManager.black().alpha(0.04f)),
                EMPTY_STATE_SET to ColorDrawable(Color.TRANSPARENT),
            )
        )
    }
}

/*
 * A calculator keypad that inflates its own layout, adds it to the activity's decor root view, and
 * types into one bound EditText. config must run first, on an Activity context, so that the
 * window, the decor views and keyboardView exist; the block it runs must set editText before
 * initListener wires the keys, the focus and click handlers and a TextWatcher. afterTextChanged
 * trims invalid input and refreshOk switches the OK key between "=" and a finish label. "="
 * evaluates the expression through Calculator.eval; the finish label checks digit limits and hands
 * the number to okListener. show and dismiss attach and detach the keypad and, outside dialog
 * mode, animate moveView's scroll.
 */
package com.drasatro.duck.widget.keyboard

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.getScreenHeight
import com.drasatro.duck.util.getScreenWidth
import com.drasatro.duck.util.removeParent
import com.drasatro.duck.util.toast

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.text.Regex

class CalcKeyboard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    lateinit var editText: EditText
    /**
     * Used when OK is pressed on empty text in finish mode. A set listener returns Unit, which is
     * non-null, so the default empty handling (okListener(0.0) or a toast) runs only when this is
     * null.
     */
    var emptyListener :(() -> Unit)?= null
    lateinit var window: Window
    lateinit var decorView: View
    lateinit var decorRootView: ViewGroup
    /**
     * An optional scrolling container. Its scrollY is animated so the keypad does not cover the
     * field.
     */
    var moveView: View? = null
    lateinit var tvOk: TextView
    lateinit var keyboardView: View
    /**
     * Set in config to screen width × 0.8185278; a 1080px-wide screen gives about 884px. show
     * compares it with the free space below the field.
     */
    var keyboardHeight = 0f
    var isDialog = false
    /**
     * Evaluated once, on the first show, and applied as the bottom margin of ll_keyboard. Casting
     * the context requires an Activity.
     */
    val navBarHeight by lazy {
        (if (BarUtils.isNavBarVisible(context as Activity)) {BarUtils.getNavBarHeight()} else 1)
    }
    var okListener: ((Double) -> Unit)? = null
    /**
     * Returning true stops the submit: okListener is not called and the keypad stays open.
     */
    var interruptListener: ((Double) -> Boolean)? = null
    /**
     * Matches one or more "number followed by an ASCII operator" pairs and then a final number,
     * for example "1.5*-2". It covers / and *, not the ÷ and × glyphs.
     */
    val calcRegex = Regex("([-+]?[0-9]*\\.?[0-9]+[\\/\\+\\-\\*])+([-+]?[0-9]*\\.?[0-9]+)")
    /**
     * No grouping and up to 24 fraction digits, with US symbols so the separator is a dot in every
     * locale. A result of 3.0 prints as "3" and 2.5 as "2.5".
     */
    val decimalFormat = DecimalFormat("######################.########################", DecimalFormatSymbols(Locale.US))
    /**
     * When false, submitting empty text shows a toast instead of reporting 0.0.
     */
    var isEnableEmpty = true

    companion object {
        const val DIVIDE = "÷"
        const val MULTIPLY = "×"
    }
    /**
     * The block runs after window, decor views and keyboardView are set, so the caller can set
     * editText, moveView and isDialog inside it. initListener reads editText, so editText must be
     * assigned in the block.
     */
    fun config(block: CalcKeyboard.() -> Unit): CalcKeyboard {
        if (context is Activity) {
            isInit = true
            KeyboardUtils.hideSoftInput(context as Activity)
            window = (context as Activity).window
            decorView = (context as Activity).window.decorView
            decorRootView = (decorView.rootView as ViewGroup)
            keyboardView = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_calc, null, false)
            keyboardHeight = getScreenWidth() * 0.8185278f
            block.invoke(this)
        }
        initListener()
        return this
    }

    /**
     * Detaches the old field's focus, click and text listeners before rebinding. initListener then
     * registers the key handlers again; setOnClickListener replaces the earlier ones.
     */
    fun resetEditText(editText: EditText) {
        if (this::editText.isInitialized) {
            this.editText.onFocusChangeListener = null
            this.editText.setOnClickListener(null)
            textWatcher?.let { this.editText.removeTextChangedListener(it) }
        }
        this.editText = editText
        initListener()
    }

    /**
     * The four operator characters, used to spot trailing or doubled operators.
     */
    val OPERATOR = DIVIDE+"×-+"

    /**
     * Blocks the system soft keyboard and switches to plain-text input so ÷ and × can be entered,
     * with input capped at 200 characters.
     */
    fun show() {
        KeyboardUtils.hideSoftInput(editText)
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.filters = arrayOf(InputFilter.LengthFilter(200))
        editText.setShowSoftInputOnFocus(false)
        if (isDialog) {
            editText.requestFocus()
        } else {
            moveView?.let {
                val location = IntArray(2)
                editText.getLocationOnScreen(location)
                // The bottom of the edit text on screen plus a 10dp margin.
                val realHeight = location[1] + editText.height + getDp(10)

                // scroll the content up when the keyboard would cover the edit text
                if (getScreenHeight() - realHeight < keyboardHeight) {
                    // Example: a 2000px screen, realHeight 1500 and keyboardHeight 884 leave 500px
                    // free, so moveH is 384 and the container scrolls from sY to sY+384.
                    val moveH =
                        keyboardHeight - (getScreenHeight() - realHeight)
                    val sY = it.scrollY
                    val eY= (sY + moveH).toInt()
                    // Skips the animation when the rounded target equals the current scroll.
                    if (sY == eY) {
                        return@let
                    }
                    ObjectAnimator.ofInt(
                        moveView,
                        "scrollY",
                        sY, eY
                    ).apply {
                        interpolator = DecelerateInterpolator()
                        duration = 100
                        start()
                    }
                }
                TLog.e("logcat", "edittext:" +  location[1])
            }
        }
        // Detaching first lets show run again without addView failing on a view that already has a
        // parent.
        keyboardView.removeParent()
        decorRootView.addView(keyboardView)
        (keyboardView.findViewById<View>(R.id.ll_keyboard)
            .layoutParams as LayoutParams)
            .bottomMargin = navBarHeight
    }

    val pointRegex = Regex("[0-9]+\\.+[0-9]*\\.")

     fun checkPoint() {
    }

    var isInit = false
    private var textWatcher: TextWatcher? = null

    /**
     * In dialog mode the field's focus and click events do not call show or dismiss.
     */
    fun initListener() {
        if (!isDialog) {
            editText.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    show()
                } else {
                    dismiss()
                }
            }
            editText.setOnClickListener {
                show()
            }
        }

        tvOk  = keyboardView.findViewById(R.id.key_ok)
        keyboardView.findViewById<View>(R.id.key_c).setOnClickListener {
            editText.setText("")
        }
        keyboardView.findViewById<View>(R.id.key_cancel).setOnClickListener {
            editTextPop()
        }

        // A long press on cancel clears the whole field, while a tap removes one character.
        keyboardView.findViewById<View>(R.id.key_cancel)
            .setOnLongClickListener {
                editText.setText("")
                //清空
                true
            }
        keyboardView.findViewById<View>(R.id.key_point)
            .setOnClickListener {
                clickKey(".")
            }

        keyboardView.findViewById<View>(R.id.key_1).setOnClickListener {
            clickKey("1")
        }
        keyboardView.findViewById<View>(R.id.key_2).setOnClickListener {
            clickKey("2")
        }
        keyboardView.findViewById<View>(R.id.key_3).setOnClickListener {
            clickKey("3")
        }
        keyboardView.findViewById<View>(R.id.key_4).setOnClickListener {
            clickKey("4")
        }
        keyboardView.findViewById<View>(R.id.key_5).setOnClickListener {
            clickKey("5")
        }
        keyboardView.findViewById<View>(R.id.key_6).setOnClickListener {
            clickKey("6")
        }
        keyboardView.findViewById<View>(R.id.key_7).setOnClickListener {
            clickKey("7")
        }
        keyboardView.findViewById<View>(R.id.key_8).setOnClickListener {
            clickKey("8")
        }
        keyboardView.findViewById<View>(R.id.key_9).setOnClickListener {
            clickKey("9")
        }
        keyboardView.findViewById<View>(R.id.key_zero) .setOnClickListener {
                clickKey("0")
            }

        keyboardView.findViewById<View>(R.id.key_minus)
            .setOnClickListener {
                clickKey("-")
            }
        keyboardView.findViewById<View>(R.id.key_divide)
            .setOnClickListener {
                clickKey(DIVIDE)
            }
        keyboardView.findViewById<View>(R.id.key_multiply).setOnClickListener {
            clickKey(MULTIPLY)
        }
        keyboardView.findViewById<View>(R.id.key_plus)
            .setOnClickListener {
                clickKey("+")
            }

        tvOk.setOnClickListener {
            var expression = editText.text.toString()
            // A lone sign or point counts as empty input.
            if (expression == "+" || expression == "-" || expression == ".")  {
                editText.setText("")
                expression = ""
            }
            // The mode comes from the label that refreshOk last set.
            val isEqualState= tvOk.text == "="
            if (isEqualState)  {
                if (expression.isNotEmpty()) {
                    // A trailing operator is dropped before evaluation. For example, "12+3×"
                    // becomes "12+3", which evaluates to 15 and is shown as "15".
                    if (OPERATOR.contains(expression.last())) {
                        expression= expression.substring(0, expression.length -1)
                    }
                    expression = expression.replace(DIVIDE, "/").replace(MULTIPLY,"*")
                    // eval receives ASCII operators only, because of the replacements on the line
                    // above.
                    val str = decimalFormat.format(Calculator.eval(expression))
                    editText.setText(str)
                    editText.setSelection(editText.text.length)
                }
                refreshOk()
            } else  if (expression.isEmpty()) {
                val emptyInvoke = emptyListener?.invoke()
                if (emptyInvoke == null) {
                    if (isEnableEmpty) {
                        //空点击
                        okListener?.invoke(0.0)
                        if (!isDialog) {
                            dismiss()
                        }
                    } else {
                        toast { "请输入金额" }
                    }
                }
            } else if (expression.contains(".")) {
                // list[0] is the integer part and list[1] the fraction. "123456789.5" fails on 9
                // integer digits, and "12.345" fails on 3 fraction digits.
                val list = expression.split(".")
                if (list[0].length > 8) {
                    toast { "不能超过8位" }
                } else if (list[1].length > 2)  {
                    toast { "请保留2位小数" }
                } else if (interruptListener?.invoke(expression.toDouble()) == true) {
                } else {
                    okListener?.invoke(expression.toDouble())
                    if (!isDialog) {
                        dismiss()
                    }
                }
            } else {
                // Without a point, the whole string must be at most 8 characters.
                if (expression.length > 8) {
                    toast { "不能超过8位" }
                } else if (interruptListener?.invoke(expression.toDouble()) == true) {
                } else {
                    TLog.e("logcat", "======== 111111111:" + (expression).toDouble())
                    okListener?.invoke(expression.toDouble())
                    if (!isDialog) {
                        dismiss()
                    }
                }
            }
        }

        val watcher = object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // editTextPop calls setText, which fires this watcher again, so every trimmed result
            // is checked once more.
            override fun afterTextChanged(s: Editable?) {
                TLog.e("logcat" , "after-text:" + s?.toString())
                s?.let {
                    val str = it.toString()
                    // two operators in a row: drop the last one
                    if (str.length > 1) {
                        if (OPERATOR.contains(str.last())) {
                            // Takes the second-to-last character. "5+×" finds "+", so the last
                            // operator is removed, leaving "5+".
                            val str = str.substring(str.length -2, str.length -1)
                            if (OPERATOR.contains(str)) {
                                editTextPop(); refreshOk()
                                return
                            }
                        }
                    }
                    // no leading divide/multiply, no second point in one number
                    if (str.length == 1 && "÷×".contains(str))  {
                        editTextPop()
                    } else if (pointRegex.containsMatchIn(str)) {
                        editTextPop()
                    }
                }
                refreshOk()
            }
        }
        textWatcher = watcher
        editText.addTextChangedListener(watcher)
    }

    /**
     * The label is "=" when the text is non-empty and not a plain number according to
     * RegexUtils.isNumber; otherwise it is the finish label.
     */
    fun refreshOk() {
        val str = editText.text.toString()
        if (str.isNotEmpty() && !RegexUtils.isNumber(str)) {
            tvOk.text = "="
        } else {
            tvOk.text = "完成"
        }
    }

    /**
     * Removes the last character and moves the caret to the end.
     */
    fun editTextPop() {
        val str = editText.text.toString()
        if (str.isNotEmpty()) {
            editText.setText(str.substring(0, str.length - 1))
            editText.setSelection(editText.text.length)
        }
    }

    /**
     * append adds the key at the end of the text, whatever the caret position.
     */
    fun clickKey(key : String){
        editText.append(key)
    }

    /**
     * Scrolls moveView back to 0, not to the scroll it had before show, and then detaches the
     * keypad.
     */
    public fun dismiss() {
        if (!isDialog) {
            moveView?.let {
                val sY = it.scrollY
                ObjectAnimator.ofInt(
                    moveView,
                    "scrollY",
                    sY,
                    0
                ).apply {
                    interpolator = DecelerateInterpolator()
                    duration = 100
                    start()
                }
            }
        }
        decorRootView.removeView(keyboardView)
    }


}

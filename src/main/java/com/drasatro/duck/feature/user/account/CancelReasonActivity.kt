/*
 * Lets the user pick an account-cancellation reason from seven radio buttons, or type their own
 * when the seventh is chosen, and passes that reason text on to CancelUserActivity. initView sets
 * up soft-input handling and applies the skin's radio drawables. initListener keeps the submit
 * button's enabled state in step with the checked option and the typed text.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.RadioButton
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.SoftInputHelper
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.fragment_cancel_reason.*

/**
 * 账号注销 - 注销原因
 */
class CancelReasonActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.fragment_cancel_reason

    override fun initView() {
        SoftInputHelper.attach(this)
            .moveBy(root)
            .moveWith(et_content, et_content)
        rb_1.setButtonDrawable(SkinManager.selector_radiobox())
        rb_2.setButtonDrawable(SkinManager.selector_radiobox())
        rb_3.setButtonDrawable(SkinManager.selector_radiobox())
        rb_4.setButtonDrawable(SkinManager.selector_radiobox())
        rb_5.setButtonDrawable(SkinManager.selector_radiobox())
        rb_6.setButtonDrawable(SkinManager.selector_radiobox())
        rb_7.setButtonDrawable(SkinManager.selector_radiobox())
    }

    override fun initListener() {
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_7) {
                et_content.isEnabled = true
                // On switching to rb_7, any text already typed is checked again, so submit stays
                // disabled until the text is non-blank; for example, "  " trims to empty and
                // disables it.
                tv_submit.isEnabled = et_content.text.toString().trim().isNotEmpty()
            } else {
                et_content.isEnabled = false
                // A preset reason is enough by itself, so submit is enabled whatever the text
                // field holds.
                tv_submit.isEnabled = true
            }
        }
        tv_submit.setOnFastClickListener {
            val text = if (radioGroup.checkedRadioButtonId == R.id.rb_7) {
                et_content.text.toString().trim()
            } else {
                // A preset reason is sent as the checked button's visible label.
                radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString()
            }
            CancelUserActivity.start(this, text)
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so submit is disabled.
                tv_submit.isEnabled = s?.toString()?.let { it.trim().isNotEmpty() } ?: false
            }

        })
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // Opens the screen with no extras; the reason is only built later, on submit.
            val starter = Intent(context, CancelReasonActivity::class.java)
            context.startActivity(starter)
        }
    }

}

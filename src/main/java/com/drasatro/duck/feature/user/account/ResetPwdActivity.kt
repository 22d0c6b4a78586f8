/*
 * Lets a user set a new password for an account that start passes in as an intent extra. On
 * submit, both entries are trimmed and checked locally. Only a valid pair is sent through
 * HttpUser.resetPassword inside loading, whose second block refreshes user info and closes the
 * page.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.params.ResetPasswordParams
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.toast
import kotlinx.coroutines.launch

class ResetPwdActivity : BaseActivity2() {

    /**
     * Read once on first access; null when the launching intent carries no such extra.
     */
    val account: String? by lazy {
        intent.getStringExtra("account")
    }

    override fun getLayoutId(): Int = R.layout.fragment_password_reset

    override fun initView() {
        EditTextUtils.addEditTextEnableListener(
            findViewById(R.id.tv_submit),
            findViewById(R.id.et_password1),
            findViewById(R.id.et_password2)
        )
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit).setOnFastClickListener {
            val password1 = findViewById<EditText>(R.id.et_password1).text
                .toString()
                .trim()
            val password2 = findViewById<EditText>(R.id.et_password2).text
                .toString()
                .trim()
            when {
                // Length is checked first, so a matching five-character pair gets this toast, not
                // the mismatch one; after trimming, " abc123 " counts as six.
                password1.length < 6 -> toast(R.string.hint_input_password_min_six)
                password1 != password2 -> toast(R.string.hint_new_password_twice_inconsistent)
                else -> launch {
                    loading("修改", {
                        HttpUser.resetPassword(
                            ResetPasswordParams().apply {
                                // Accounts that RegexUtils.isNumber accepts send type 2, others
                                // type 1.
                                type = if (RegexUtils.isNumber(account)) 2 else 1
                                password = password1
                            },
                            account!!
                        )
                    }, {
                        HttpUser.userInfo()
                        finish()
                    })
                }
            }
        }
    }


    companion object {
        @JvmStatic
        fun start(context: Context, account: String) {
            val intent = Intent(context, ResetPwdActivity::class.java)
            // Same key the lazy account property reads back.
            intent.putExtra("account",account)
            context.startActivity(intent)
        }
    }
}

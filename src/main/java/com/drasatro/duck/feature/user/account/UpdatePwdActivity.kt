/*
 * Lets a user change their password by entering the old one and the new one twice. Submit trims
 * all three fields and runs local checks in order, and the first failing check shows its toast and
 * stops. Only when all pass does loading send HttpUser.updatePassword, and its second block closes
 * the page without fetching user info again.
 */
package com.drasatro.duck.feature.user.account

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.params.UpdatePasswordParams
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.toast
import kotlinx.coroutines.launch

class UpdatePwdActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.fragment_password_change

    override fun initView() {
        EditTextUtils.addEditTextEnableListener(
            findViewById(R.id.tv_submit),
            findViewById(R.id.et_old_password),
            findViewById(R.id.et_new_password_1),
            findViewById(R.id.et_new_password_2)
        )
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit).setOnFastClickListener {
            val oldPassword = findViewById<EditText>(R.id.et_old_password).text
                .toString()
                .trim()
            val newPassword1 = findViewById<EditText>(R.id.et_new_password_1).text
                .toString()
                .trim()
            val newPassword2 = findViewById<EditText>(R.id.et_new_password_2).text
                .toString()
                .trim()
            when {
                // Order matters: a five-character new password that also equals the old one gets
                // the length toast, and a mismatched pair is reported before any comparison with
                // the old password.
                newPassword1.length < 6 -> toast(R.string.hint_input_password_min_six)
                newPassword1 != newPassword2 -> toast(R.string.hint_new_password_twice_inconsistent)
                // Comparing only the first new entry is enough, since the previous branch already
                // proved both entries equal.
                oldPassword == newPassword1 -> toast(R.string.hint_new_old_consistent)
                else -> launch {
                    loading("修改", {
                        HttpUser.updatePassword(
                            UpdatePasswordParams().apply {
                                // The this qualifier is required because the local vals share
                                // these names, and an unqualified name would resolve to the local
                                // val, not the property.
                                this.oldPassword = oldPassword
                                this.newPassword = newPassword1
                            }
                        )
                    }, {
                        finish()
                    })
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, UpdatePwdActivity::class.java))
        }

    }


}

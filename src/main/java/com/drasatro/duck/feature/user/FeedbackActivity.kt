/*
 * Collects an email and a feedback message, lets the user pick one of three categories, and sends
 * them to the server. The chosen category exists only as the isSelected flags on tv_suggest,
 * tv_error and tv_seek_help. selectItem keeps exactly one flag set and moves view_indicator under
 * that tab, and the submit handler turns the flags into a numeric type. loadData preselects the
 * suggestion tab and fills in the stored email.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.checkContent
import com.drasatro.duck.util.ext.checkEmail
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.fragment_feedback.*
import kotlinx.coroutines.launch

class FeedbackActivity : BaseActivity2() {

    /**
     * Read once when the activity is constructed, from the UserHelper singleton.
     */
    val user: User = UserHelper.getInstance().user

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun initView() {
        EditTextUtils.addEditTextEnableListener(tv_submit,et_email,et_content)
    }

    override fun loadData() {
        // Without this default, no flag would be set and a submit would send type 3.
        tv_suggest.isSelected = true
        if (!user.email.isNullOrEmpty())
            et_email.setText(user.email)
    }

    /**
     * Clears all three flags first so only the tapped view stays selected. The indicator is then
     * re-anchored by its left and right constraints: parent to parent for error, view_line_2 to
     * parent for seek-help, and parent to view_line_1 for suggest.
     */
    fun selectItem(view: View) {
        tv_suggest.isSelected = false
        tv_error.isSelected = false
        tv_seek_help.isSelected = false
        view.isSelected = true

        val layoutParams = view_indicator.layoutParams as ConstraintLayout.LayoutParams
        when (view.id) {
            R.id.tv_error -> {
                layoutParams.leftToLeft = ConstraintSet.PARENT_ID
                layoutParams.rightToRight = ConstraintSet.PARENT_ID
            }
            R.id.tv_seek_help -> {
                layoutParams.leftToLeft = view_line_2.id
                layoutParams.rightToRight = ConstraintSet.PARENT_ID
            }
            R.id.tv_suggest -> {
                layoutParams.leftToLeft = ConstraintSet.PARENT_ID
                layoutParams.rightToRight = view_line_1.id
            }
        }
        // Assigning the params back is what makes the changed constraints take effect in layout.
        view_indicator.layoutParams = layoutParams
    }

    override fun initListener() {
        tv_suggest.setOnClickListener { selectItem(it) }
        tv_error.setOnClickListener { selectItem(it) }
        tv_seek_help.setOnClickListener { selectItem(it) }
        tv_qq_group.setOnFastClickListener {
            AppDialog.showFeedbackDialog(this)
        }

        // Both fields are trimmed before checkEmail and checkContent, and both checks must pass
        // before anything is sent.
        tv_submit.setOnFastClickListener {
            val email = et_email.text.toString().trim()
            val content = et_content.text.toString().trim()
            if (checkEmail(email) && checkContent(content)) {
                launch {
                    loading("反馈", {
                        // The type is read when the block runs: suggest gives 1, error gives 2,
                        // and any other state gives 3. For example, tapping tv_error before submit
                        // sends 2.
                        val type = when {
                            tv_suggest.isSelected -> 1
                            tv_error.isSelected -> 2
                            else -> 3
                        }
                        // On success, the second block shows the sent toast and closes the screen.
                        HttpSysSetting.opinion(email, content, type)
                    }, {
                        toast(R.string.toast_sent_feedback_success)
                        finish()
                    })
                }
            }
        }
    }

    /**
     * 发起添加群流程，呼起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    fun joinQQGroup(key: String): Boolean {
        showLoadingDialog()
        val intent = Intent()
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        // startActivity throws when no installed app handles the URI scheme. The catch logs the
        // error and returns false, and the loading dialog is dismissed on both paths.
        return try {
            startActivity(intent)
            dismissLoadingDialog()
            true
        } catch (e: Exception) {
            TLog.e("qqgroup", "e:${e.localizedMessage}")
            dismissLoadingDialog()
            false
        }
    }


    companion object {
        /**
         * JvmStatic lets Java callers write FeedbackActivity.start(context).
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}

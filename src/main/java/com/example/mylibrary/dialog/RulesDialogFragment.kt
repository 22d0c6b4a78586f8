/*
 * Shows a dialog with an app name, a notice text whose two ranges open local web pages, and a
 * confirm and a wait button. newInstance passes the name through the fragment arguments and stores
 * the callback and activity in companion fields shared by every instance. onCreateView inflates
 * the layout, wires the buttons, then calls initRules to build the clickable text. Link taps go
 * through toWebActivity, which starts WebActivity with title and path extras.
 */
package com.example.mylibrary.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import com.example.mylibrary.R
import com.example.mylibrary.ui.WebActivity

import kotlin.jvm.JvmStatic

class RulesDialogFragment : AppCompatDialogFragment() {

    companion object {

        /**
         * Set only by newInstance, so reading them before any newInstance call throws, because
         * they are lateinit.
         */
        private lateinit var mConfirmClick: ConfirmClick
        private lateinit var mActivity: Activity

        @JvmStatic
        fun newInstance(confirmClick: ConfirmClick, appName: String, activity: Activity): RulesDialogFragment {
            val fragment = RulesDialogFragment()
            val bundle = Bundle()
            bundle.putString("appName", appName)
            fragment.arguments = bundle
            mConfirmClick = confirmClick
            mActivity = activity
            return fragment
        }
    }

    lateinit var intent: Intent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_rules, container, false)

        // Null when the fragment was not built through newInstance.
        val appName = arguments?.getString("appName")

        //app名称
        val tvAppName = rootView.findViewById<TextView>(R.id.tv_app_name)
        tvAppName.text = appName

        //去配置的回调
        rootView.findViewById<TextView>(R.id.tv_config).setOnClickListener {
            // The caller's callback runs before the dialog is dismissed.
            mConfirmClick.onConfirmClick()
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.tv_wait).setOnClickListener {
            dismiss()
        }

        initRules(rootView)

        return rootView
    }

    /**
     * 初始化协议说明文字
     */
    private fun initRules(rootView: View) {
        val spannable = SpannableStringBuilder()

        spannable.append("我们非常尊重您的个人隐私及个人信息安全，为了更好地保护您的隐私和个人信息安全，根据国家法律规定拟定了《用户协议》和《隐私政策》，请您在使用前仔细阅读并同意。")

        //用户协议
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity("用户协议", "file:///android_asset/yhxy.html")
            }
        }, 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //隐私政策
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebActivity("隐私政策", "file:///android_asset/yszc.html")
            }
        }, 57, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvContent = rootView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = spannable

        //链接文字颜色
        //用户协议
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#6f54e6")), 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //隐私政策
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#6f54e6")), 57, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans get no taps.
        rootView.findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        // Set again so the colour spans added after the first assignment are shown.
        rootView.findViewById<TextView>(R.id.tv_content).text = spannable
    }


    /**
     * WebActivity的跳转
     */
    private fun toWebActivity(title: String, path: String) {
        // Uses the stored activity as the context, not the fragment's host.
        intent = Intent(mActivity, WebActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }


    /**
     * Implemented by the caller and run when the config button is tapped.
     */
    interface ConfirmClick {
        fun onConfirmClick()
    }


}

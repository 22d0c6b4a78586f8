/*
 * Drives the about screen: a fixed version label, a "new" badge for unread update notes, and tap
 * handlers that copy text, play a sound, open a feedback dialog or load web pages. loadData
 * compares the package's lastUpdateTime with the timestamp stored under
 * "last_read_update_log_time" to decide whether to reveal the badge. The update-log handler writes
 * the current lastUpdateTime back under that key, so the badge stays hidden until the package is
 * installed or updated again. Most pages open in WebActivity2; the registration link first tries
 * an external browser.
 */
package com.drasatro.duck.feature.about

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.util.SoundPoolUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.setOnPressedListener
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast

class AboutActivity2 : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity2::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun loadData() {
        findViewById<TextView>(R.id.tv_version).text = "v 4.0.2"

        // lastUpdateTime changes on every install or update, so a mismatch with the stored value
        // means this build's log has not been opened.
        val packInfo = packageManager.getPackageInfo("com.drasatro.duck", 1)
        val lastUpdateTime = packInfo.lastUpdateTime
        // Defaults to 0L when nothing is stored, so the badge appears on first run.
        val lastShowTime: Long = MMKVUtil.get("last_read_update_log_time", 0L)
        if (lastUpdateTime != lastShowTime) {
            findViewById<TextView>(R.id.tv_new).gone(false)
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_version).setOnClickListener {
            toast { "感谢小明、小红投喂的鸭饲料" }
        }

        // Both contact rows below copy the same plain text under the label "text", then toast and
        // play the duck sound; their bodies are identical.
        findViewById<LinearLayout>(R.id.ll_qq_group).setOnPressedListener {
            AppDialog.showFeedbackDialog(this)
        }

        findViewById<LinearLayout>(R.id.ll_gzh).setOnPressedListener {
            //获取剪贴板管理器：
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("text", "记账鸭")
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            toast { "复制成功，快来关注我们吧" }
            SoundPoolUtils.getInstance(this).playVideoByType(SoundPoolUtils.DUCK)
        }
        findViewById<LinearLayout>(R.id.ll_xhs).setOnPressedListener {
            //获取剪贴板管理器：
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("text", "记账鸭")
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            toast { "复制成功，快来关注我们吧" }
            SoundPoolUtils.getInstance(this).playVideoByType(SoundPoolUtils.DUCK)
        }
        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            SoundPoolUtils.getInstance(this).playVideoByType(SoundPoolUtils.DUCK)
        }

        findViewById<TextView>(R.id.tv_update_log).setOnClickListener {
            // The timestamp is recorded only while the badge shows, but the log page opens on
            // every tap.
            if (findViewById<TextView>(R.id.tv_new).isVisible) {
                val packInfo = packageManager.getPackageInfo("com.drasatro.duck", 1)
                val lastUpdateTime = packInfo.lastUpdateTime
                // Storing the current value makes loadData's comparison match on later visits.
                MMKVUtil.put("last_read_update_log_time", lastUpdateTime)
                findViewById<TextView>(R.id.tv_new).gone(true)
            }
            WebActivity2.start(
                this,
                "更新日志",
                "http://mojishare.mojime.cn/?keyValue=A1NZ6+/bSbOHRYheGVRd9dtfa8+1t5GNBN8rYO0iyog="
            )

        }

        // startActivity throws when no app handles ACTION_VIEW for this Uri; the catch falls back
        // to the in-app web page.
        findViewById<TextView>(R.id.tv_recorder).setOnClickListener {
            // 启动浏览器
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://beian.miit.gov.cn")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                WebActivity2.start(this,"域名信息备案管理系统", "https://beian.miit.gov.cn")
            }
        }

        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            WebActivity2.start(
                this,
                "隐私政策",
                "http://www.app-site.example/policy_duck.html"
            )
        }

        findViewById<TextView>(R.id.tv_user_terms).setOnClickListener {
            WebActivity2.start(
                this,
                "用户条款",
                "http://www.app-site.example/terms_duck.html"
            )
        }


    }

    /**
     * Returns true if startActivity accepts the intent and false if it throws; the loading dialog
     * is dismissed on both paths.
     */
    fun joinQQGroup(key: String): Boolean {
        showLoadingDialog()
        val intent = Intent()
        // The key is appended unescaped as the last value of the already percent-encoded inner url
        // parameter.
        intent.data =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        return try {
            startActivity(intent)
            dismissLoadingDialog()
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            TLog.e("qqgroup", "e:" + e.localizedMessage)
            dismissLoadingDialog()
            false
        }
    }


}

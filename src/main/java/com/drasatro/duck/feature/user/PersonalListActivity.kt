/*
 * Shows a screen of rows about the personal data the app holds for the signed-in user. initView
 * gives each row a click handler that reads the current user from UserHelper, works out a
 * collected or not-collected label and a detail string, and opens PersonalDetailActivity through
 * showDetail or showDetailAvatar. The activity keeps no state of its own: each click fetches the
 * user again. If no user is present, the screen closes instead of opening a detail view.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.util.Platform
import com.drasatro.duck.util.ext.setOnFastClickListener

class PersonalListActivity : BaseActivity2() {

    companion object {
        /**
         * JvmStatic lets Java callers invoke start directly on the class rather than through the
         * Companion object.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonalListActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_list
    }

    /**
     * Packs the five row texts into a new PersonalInfo and hands it to
     * PersonalDetailActivity.show, with this activity as the launching context.
     */
    private fun showDetail(name: String, target: String, scene: String, collect: String, detail: String) {
        val info: PersonalInfo = PersonalInfo()
        info.setName(name)
        info.setTarget(target)
        info.setScene(scene)
        info.setCollect(collect)
        info.setDetail(detail)
        PersonalDetailActivity.show(this@PersonalListActivity, info)
    }

    /**
     * Fills name, target and scene with fixed avatar texts, so callers supply only the collection
     * state, detail and image URL.
     */
    private fun showDetailAvatar(collect: String, detail: String, avatar: String) {
        val info: PersonalInfo = PersonalInfo()
        info.setName("头像")
        info.setTarget("完善用户资料")
        info.setScene("用户填写/更改个人基本资料时")
        info.setCollect(collect)
        info.setDetail(detail)
        info.setAvatar(avatar)
        PersonalDetailActivity.show(this@PersonalListActivity, info)
    }

    override fun initView() {
        //Avatar
        findViewById<View>(R.id.view_avatar).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            // The defaults hold unless the URL is non-empty and is not the placeholder. An empty
            // or placeholder URL leaves the avatar empty and the labels at not collected.
            var collect: String = "未收集"
            var detail: String = "无内容"
            var avatar: String = ""
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                // A URL containing "userphotoInit" is the default placeholder avatar
                if (!user.getAvatarUrl().contains("userphotoInit")) {
                    collect = "已收集"
                    avatar = user.getAvatarUrl()
                    // Once a real avatar URL is known, the detail text is cleared and only the URL
                    // is passed on.
                    detail = ""
                }
            }
            showDetailAvatar(collect, detail, avatar)
        }

        //Nickname
        findViewById<View>(R.id.view_nickname).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            // An empty nickname, or one equal to the fixed name while ignoring case, counts as not
            // collected. The same test picks the detail text on the next statement.
            val collect = if (TextUtils.isEmpty(user.getNickname()) || user.getNickname()
                    .equals("小墨", ignoreCase = true)
            ) "未收集" else "已收集"
            val detail = if (TextUtils.isEmpty(user.getNickname()) || user.getNickname()
                    .equals("小墨", ignoreCase = true)
            ) "无内容" else user.getNickname()
            showDetail(
                "昵称", "完善用户资料", "用户填写/更改个人基本资料时",
                collect, detail
            )
        }


        //Phone
        findViewById<View>(R.id.view_phone).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            val collect = if (TextUtils.isEmpty(user.getPhone())) "未收集" else "已收集"
            // An 11-digit number keeps its first 3 and last 4 characters, e.g. 13812345678 becomes
            // 138****5678. The value must have at least 7 characters, or substring throws.
            val detail = if (TextUtils.isEmpty(user.getPhone())) "无内容" else user.getPhone()
                .substring(0, 3) + "****" + user.getPhone().substring(7)
            showDetail(
                "手机号", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时",
                collect, detail
            )
        }


        //Email
        findViewById<View>(R.id.view_email).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            val collect = if (TextUtils.isEmpty(user.getEmail())) "未收集" else "已收集"
            val detail = if (TextUtils.isEmpty(user.getEmail())) "无内容" else {
                // Splitting on "@" drops only trailing empty pieces, and only parts 0 and 1 are
                // used. The value needs a non-empty part after the first "@" so that index 1
                // exists.
                val emailParts: Array<String> =
                    user.getEmail().split("@".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                (if (emailParts.get(0).length > 3) user.getEmail().substring(0, 3) else emailParts.get(0)) + "****@" + emailParts.get(
                    1
                )
            }
            showDetail(
                "邮箱号", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时",
                collect, detail
            )
        }


        //WX
        findViewById<View>(R.id.view_wx).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            val collect = if (TextUtils.isEmpty(user.getWxUnionId())) "未收集" else "已收集"
            // Keeps the first 3 and last 2 characters around 14 fixed stars, whatever the ID's
            // length. For example, oABCDEFGH12 becomes oAB**************12. The ID must have at
            // least 3 characters for substring(0, 3).
            val detail: String = if (TextUtils.isEmpty(user.getWxUnionId())) "无内容" else user.getWxUnionId()
                .substring(0, 3) + "**************" + user.getWxUnionId()
                .substring(user.getWxUnionId().length - 2)
            showDetail("微信", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail)
        }


        //QQ
        findViewById<View>(R.id.view_qq).setOnFastClickListener { v: View ->
            val user: User? = UserHelper.getInstance().getUser()
            if (user == null) {
                finish()
                return@setOnFastClickListener
            }
            val collect = if (TextUtils.isEmpty(user.getQqOpenId())) "未收集" else "已收集"
            // Masked the same way as the WeChat union ID: first 3 characters, 14 stars, last 2
            // characters.
            val detail: String = if (TextUtils.isEmpty(user.getQqOpenId())) "无内容" else user.getQqOpenId()
                .substring(0, 3) + "**************" + user.getQqOpenId()
                .substring(user.getQqOpenId().length - 2)
            showDetail("QQ", "账号注册/登录", "账号注册/登录时和绑定其他登录方式时", collect, detail)
        }


        //APP Version Info
        findViewById<View>(R.id.view_app_info).setOnFastClickListener { v: View ->
            if (UserHelper.getInstance().getUser() == null) {
                finish()
                return@setOnFastClickListener
            }
            // This row does not depend on user fields, but it still closes the screen when no user
            // is present. Its detail joins the Android version from Platform with a fixed version
            // string.
            showDetail(
                "操作系统和应用程序版本",
                "安全保障",
                "用户冷启动App时或安全保障需重新采集时",
                "已收集",
                Platform.getAndroidVersion() + "、" + "4.0.2"
            )
        }


        //System Info
        findViewById<View>(R.id.view_system_info).setOnFastClickListener { v: View ->
            if (UserHelper.getInstance().getUser() == null) {
                finish()
                return@setOnFastClickListener
            }
            // Always reported as collected. The detail joins the phone version and the Android
            // version from Platform, separated by "、".
            showDetail(
                "设备参数及系统信息",
                "安全保障",
                "用户向后台反馈建议、应用问题时",
                "已收集",
                Platform.getPhoneVersion() + "、" + Platform.getAndroidVersion()
            )
        }
    }
}

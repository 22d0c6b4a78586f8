/*
 * Shows the signed-in user's profile and account links, and lets the user change the avatar,
 * nickname, phone, email, WeChat and QQ links and passwords. loadData copies the cached user from
 * UserHelper into the `user` field and fills the views. Every click handler branches on that
 * field, so each handler sees the state from the last loadData. Each server change goes through
 * HttpUser and then calls HttpUser.userInfo(), and a TYPE_REFRESH_USER event makes the screen
 * reload. The avatar path is: picker (configured in initView), then onActivityResult, then
 * uploadAvatar, which runs Luban compression, a Qiniu upload and finally updateAvatarUrl.
 */
package com.drasatro.duck.feature.user.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WXUserInfo
import com.drasatro.duck.data.params.BindParams
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.data.params.UnbindParams
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.QiniuManager
import com.drasatro.duck.module.qq.QQHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.wxapi.WXHelper
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.tencent.tauth.Tencent

import java.io.File

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AccountActivity : BaseActivity2() {
    /**
     * Assigned only in initView, and read by the avatar click handler, so initView must run before
     * that click or the lateinit access throws.
     */
    lateinit var ISConfig: ISListConfig
    /**
     * A snapshot taken when the activity is built; loadData replaces it only while a user is
     * logged in.
     */
    var user = UserHelper.getInstance().user

    companion object {
        /**
         * Labels for the status rows; the WeChat and QQ rows show only these labels and never the
         * stored ids.
         */
        const val BOUND = "已绑定"
        const val UNBIND = "未绑定"
        /**
         * Both request codes are matched in onActivityResult and both lead to uploadAvatar with
         * the "result" extra.
         */
        const val REQUEST_AVATAR_CODE = 100
        const val REQUEST_CAMERA_CODE = 105

        @JvmStatic
        fun start(context: Context) {
            Intent(context, AccountActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account
    }

    override fun initView() {
        // Gives the picker its image loader, so every thumbnail path is drawn by Glide.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        }
        // Single selection with cropping enabled, so onActivityResult receives one cropped image
        // path.
        ISConfig = ISListConfig.Builder()
            .multiSelect(false)
            .btnBgColor(Color.parseColor("#FBFFFFFF"))
            .btnTextColor(Color.parseColor("#FB333333"))
            .statusBarColor(Color.parseColor("#FBFFFFFF"))
            .titleColor(Color.parseColor("#FB333333"))
            .title("所有图片")
            .backResId(R.mipmap.ic_back)
            .titleBgColor(Color.WHITE)
            .cropSize(1, 1, 500, 500)
            .needCrop(true)
            .build()
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Any other event type is ignored.
        if (event.type == Event.TYPE_REFRESH_USER) {
            loadData()
        }
    }

    /**
     * Binds whenever a WXUserInfo event arrives while this activity is subscribed, not only after
     * the WeChat row was tapped; only the unionid is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXUserInfo) {
        //微信登录回调
        BindParams().also { it ->
            it.wxRegisterQuery = RegisterParams.Wechat().also {
                it.wxUnionId = event.unionid
            }
            bind(it)
        }
    }

    override fun loadData() {
        // When logged out, both the views and the `user` field keep their previous contents.
        if (!UserHelper.getInstance().isLogin) return
        user = UserHelper.getInstance().user

        launch {
            Glide.with(this@AccountActivity)
                .load(user.avatarUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(findViewById<ImageView>(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_nickname).text = user.nickname
            // A null or empty phone shows the unbound label; otherwise the raw number is shown
            // (email works the same way).
            findViewById<TextView>(R.id.tv_phone).text = if (user.phone.isNullOrEmpty()) UNBIND else user.phone
            findViewById<TextView>(R.id.tv_email).text = if (user.email.isNullOrEmpty()) UNBIND else user.email
            findViewById<TextView>(R.id.tv_wechat_status).text = if (user.wxUnionId.isNullOrEmpty()) UNBIND else BOUND
            findViewById<TextView>(R.id.tv_qq_status).text = if (user.qqOpenId.isNullOrEmpty()) UNBIND else BOUND

            // 手机号和邮箱都未绑定时隐藏设置密码分组
            val hideSetPwd = user.phone.isNullOrEmpty() && user.email.isNullOrEmpty()
            // The group is hidden only when both values are empty, e.g. phone null and email "a@b"
            // gives false, so it stays visible.
            findViewById<Group>(R.id.group_set_pwd).gone(hideSetPwd)
        }
    }

    override fun initListener() {

        findViewById<View>(R.id.view_avatar).setOnFastClickListener {
            // The picker opens only from the permission callback.
            PermissionManager.checkImagePermission(this) {
                ISNav.getInstance().toListActivity(this, ISConfig, REQUEST_AVATAR_CODE)
            }
        }

        findViewById<View>(R.id.view_nickname).setOnFastClickListener {
            AppDialog.showInputDialog(this, "修改昵称", "请输入用户昵称", _ok = "完成", _no = "取消", _block = { holder, _ ->
                holder.getView<EditText>(R.id.et_input).apply {
                    // Limits the nickname to 9 UTF-16 chars.
                    filters = arrayOf(InputFilter.LengthFilter(9))
                    val nickname = UserHelper.getInstance().user.nickname
                    // Prefills the current nickname, cursor at the end, unless it equals that
                    // fixed string, in which case the field starts empty.
                    if ("记账鸭" != nickname) {
                        setText(nickname)
                        setSelection(getText().length)
                    }
                }
            }, _confirmListener = { input, inputDialog ->
                if (input != user.nickname) {
                    launch {
                        showLoadingDialog()
                        // A null result is treated as failure. On success the user info is fetched
                        // again, and the dialog is dismissed after either outcome; an unchanged
                        // nickname sends no request and leaves the dialog open.
                        if (HttpUser.updateNickname(input) == null) {
                            dismissDialogStatus(2, "修改失败")
                        } else {
                            dismissDialogStatus(1, "修改成功")
                            HttpUser.userInfo()
                        }
                        inputDialog.dismiss()
                    }
                }
                true
            })
        }

        findViewById<View>(R.id.view_phone).setOnFastClickListener {
            // With no phone, the bind screen opens directly; an existing phone must first pass the
            // password check in showLoginPwdDialog. The email row works the same way.
            if (user.phone.isNullOrEmpty()) {
                BindActivity.start(this, BindActivity.TYPE_PHONE)
            } else {
                showLoginPwdDialog(true)
            }
        }

        findViewById<View>(R.id.view_email).setOnFastClickListener {
            if (user.email.isNullOrEmpty()) {
                BindActivity.start(this, BindActivity.TYPE_EMAIL)
            } else {
                showLoginPwdDialog(false)
            }
        }

        findViewById<View>(R.id.view_wechat).setOnFastClickListener {
            if (user.wxUnionId.isNullOrEmpty()) {
                // 微信绑定
                WXHelper.getInstance().login()
            } else {
                AppDialog.showMessageDialog(this, Gravity.BOTTOM, "解绑微信", "确定解绑微信吗，解绑后无法再通过微信登录", "解绑", "取消", listener = {
                    unbind(UnbindParams().apply {
                        // 2 is the unbind type this WeChat branch sends, and the QQ branch sends
                        // 3.
                        type = 2
                    })
                })
            }
        }


        findViewById<View>(R.id.view_qq).setOnFastClickListener {
            //QQ绑定、解绑
            TLog.e("BaseActivity2", "view_qq setOnFastClickListener：${user.qqOpenId.isNullOrEmpty()}")
            if (user.qqOpenId.isNullOrEmpty()) {
                // The first callback argument is stored as qqOpenId. The QQ result reaches that
                // listener through Tencent.onActivityResultData in onActivityResult.
                QQHelper.getInstance().with(this).listener { qqUser, _ ->
                    TLog.e("BaseActivity2", "qqbind:$qqUser")
                    bind(BindParams().apply {
                        qqRegisterQuery = RegisterParams.QQ().apply {
                            qqOpenId = qqUser
                        }
                    })

                }.login()
            } else {
                AppDialog.showMessageDialog(this, Gravity.BOTTOM, "解绑QQ", "确定解绑QQ吗，解绑后无法再通过QQ登录", "解绑", "取消", listener = {
                    unbind(UnbindParams().apply {
                        type = 3
                    })
                })
            }
        }

        findViewById<View>(R.id.view_change_password).setOnFastClickListener {
            UpdatePwdActivity.start(this)
        }
        findViewById<View>(R.id.view_forget_password).setOnFastClickListener {
            ForgetPwdActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_account_cancel).setOnFastClickListener {
            CancelReasonActivity.start(this)
        }
    }

    /**
     * Hands the base class a request lambda plus a second lambda that reloads the user through
     * HttpUser.userInfo(); bind below follows the same pattern.
     */
    fun unbind(params: UnbindParams) {
        launch {
            loading("解绑", {
                HttpUser.unbind(params)
            }, {
                HttpUser.userInfo()
            })
        }
    }

    fun bind(params: BindParams) {
        launch {
            loading("绑定", {
                HttpUser.bind(params)
            }, {
                HttpUser.userInfo()
            })
        }
    }

    /**
     * Gates changing an existing phone or email behind the login password before
     * BindChangeActivity opens.
     */
    fun showLoginPwdDialog(isPhone: Boolean) {
        AppDialog.showInputDialog(
            this,
            _title = if (isPhone) "更换手机" else "更换邮箱",
            _inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT, // 设置输入类型为文本和不可见密码
            _hint = "输入登录密码",
            _ok = "下一步",
            _no = "取消",
            _confirmListener = { pwd, inputDialog ->
                if (pwd.isEmpty()) {
                    toast { "请输入密码" }
                    return@showInputDialog false
                }
                if (pwd.length < 6) {
                    toast { "密码长度不能少于6位" }
                    return@showInputDialog false
                }
                launch {
                    showLoadingDialog()
                    // A null result shows the error status; otherwise the loading dialog closes
                    // and BindChangeActivity opens with the matching type. The input dialog is
                    // dismissed in both cases.
                    if (HttpUser.verifyPassword(pwd) == null) {
                        dismissDialogStatus(2, "密码错误")
                    } else {
                        dismissLoadingDialog()
                        BindChangeActivity.start(this@AccountActivity, if (isPhone) BindChangeActivity.TYPE_PHONE else BindChangeActivity.TYPE_EMAIL)
                    }
                    inputDialog.dismiss()
                }
                true
            }
        )
    }

    /**
     * Steps run in order: compress, upload the file to Qiniu, then save the returned key as the
     * avatar URL.
     */
    private fun uploadAvatar(path: String) {
        TLog.e("logcat", "onActivityResult-2  ${path}")
        Luban.with(this)
            .load(File(path)) // 传入要压缩的图片
            .ignoreBy(10) // 忽略不压缩图片的大小
            .filter {
                // Empty paths and paths ending in .gif in any case, e.g. "A.GIF", are left
                // uncompressed.
                return@filter !TextUtils.isEmpty(it) && !(it.lowercase().endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    showLoadingDialog("压缩中")
                }

                override fun onSuccess(file: File) {
                    // Reuses the loading dialog opened in onStart and only changes its text.
                    setLoadingText("上传中")
                    QiniuManager.putAvatar(file.absolutePath, object : UpCompletionHandler {
                        override fun complete(key: String, info: ResponseInfo?, response: JSONObject?) {
                            // A null info or a non-OK response falls through to the failure
                            // status; the return keeps the success path from reaching it.
                            if (info != null && info.isOK) {
                                launch {
                                    loading("修改", {
                                        // The Qiniu key, not a full URL, is what gets sent as the
                                        // avatar value.
                                        HttpUser.updateAvatarUrl(key)
                                    }, {
                                        HttpUser.userInfo()
                                    })
                                }
                                return
                            }
                            dismissDialogStatus(2, "上传失败")
                            toast { "上传失败" }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    dismissDialogStatus(2, "压缩失败")
                }
            }).launch() //启动压缩
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are dropped entirely, including any QQ login result.
        if (resultCode == Activity.RESULT_OK) {
            TLog.e("logcat", "onActivityResult-1")

            if (data != null) {
                when (requestCode) {
                    REQUEST_AVATAR_CODE -> {
                        uploadAvatar(data.getStringExtra("result") ?: "")
                        return
                    }

                    REQUEST_CAMERA_CODE -> {
                        uploadAvatar(data.getStringExtra("result") ?: "")
                        return
                    }
                }
            }
            // Reached for null data or any request code other than the two avatar codes, so the
            // Tencent SDK can deliver the QQ login result to QQHelper's listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.getInstance().getListener())

        }
    }


}

package com.drasatro.duck.feature.user.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.drasatro.duck.App
import com.drasatro.duck.JobKit.awaitUntil
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.params.UnbindParams
import com.drasatro.duck.imgsel.ImageList2Activity
import com.drasatro.duck.manager.HttpUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The profile from Mine: a picture, the nickname, an e-mail bound with a code, then changed. */
class AccountTest : WithBackend(signedApp = true, signedIn = true) {
    @Test
    fun theNicknameAndAnEmailBindingFollowOnTheStandInAndTheLocalUser() {
        // An account made with WeChat: no e-mail yet (taken off on the stand-in, then the local user follows).
        assertNotNull(runBlocking { HttpUser.unbind(UnbindParams().apply { type = 1; setPassword("secret1") }) })
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { email = null })
        val main = openMineTab()
        main.tap(R.id.view_avatar_height)
        val account = next(main, AccountActivity::class.java)
        assertEquals(AccountActivity.UNBIND, account.findViewById<TextView>(R.id.tv_email)!!.text.toString())

        // The picture row opens the image picker; the picked, cropped picture goes up to Qiniu (the stand-in) and shows.
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        account.tap(R.id.view_avatar)
        val pick = shadowOf(account).nextStartedActivityForResult
        assertEquals(ImageList2Activity::class.java.name, pick.intent.component?.className)
        val photo = File(App.getApp().cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF4CAF50.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("result", photo.absolutePath))
        // The picker's start is also in the plain list of started screens; it is handled.
        while (shadowOf(account).peekNextStartedActivity()?.component?.className == ImageList2Activity::class.java.name) {
            shadowOf(account).nextStartedActivity
        }
        awaitUntil { UserHelper.getInstance().user.avatarUrl.orEmpty().startsWith("http") }
        val avatarUrl = UserHelper.getInstance().user.avatarUrl
        assertTrue(backend.uploadedFile(avatarUrl.substringAfterLast('/'))!!.isNotEmpty())
        awaitUntil { account.findViewById<ImageView>(R.id.iv_avatar)!!.drawable is BitmapDrawable }

        account.tap(R.id.view_nickname)
        account.type(R.id.et_input, "小鸭子")
        account.tap(R.id.tv_ok)
        awaitUntil { account.findViewById<TextView>(R.id.tv_nickname)!!.text.toString() == "小鸭子" }
        assertEquals("小鸭子", UserHelper.getInstance().user.nickname)

        // Bind: a malformed address first, then the code mailed to the right one.
        account.tap(R.id.view_email)
        val bind = next(account, BindActivity::class.java)
        bind.type(R.id.et_account, "duck@")
        bind.tap(R.id.tv_verify_code)
        assertEquals(bind.getString(R.string.toast_enter_correct_email), lastToast())
        bind.type(R.id.et_account, "duck2@example.com")
        bind.tap(R.id.tv_verify_code)
        awaitUntil { backend.issuedCode("duck2@example.com") != null }
        bind.type(R.id.et_verify_code, backend.issuedCode("duck2@example.com"))
        bind.type(R.id.et_pwd, "secret2")
        bind.tap(R.id.tv_submit)
        awaitUntil { account.findViewById<TextView>(R.id.tv_email)!!.text.toString() == "duck2@example.com" }
        assertEquals("duck2@example.com", UserHelper.getInstance().user.email)

        // Change it: the log-in password first, then a code for the new address.
        account.tap(R.id.view_email)
        account.type(R.id.et_input, "secret2")
        account.tap(R.id.tv_ok)
        awaitUntil { shadowOf(account).peekNextStartedActivity() != null }
        val change = next(account, BindChangeActivity::class.java)
        change.type(R.id.et_account, "duck3@example.com")
        change.tap(R.id.tv_verify_code)
        awaitUntil { backend.issuedCode("duck3@example.com") != null }
        change.type(R.id.et_verify_code, backend.issuedCode("duck3@example.com"))
        change.tap(R.id.tv_submit)
        awaitUntil { UserHelper.getInstance().user.email == "duck3@example.com" }
        awaitUntil { account.findViewById<TextView>(R.id.tv_email)!!.text.toString() == "duck3@example.com" }
    }
}

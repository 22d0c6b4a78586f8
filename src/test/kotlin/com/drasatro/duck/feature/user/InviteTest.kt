package com.drasatro.duck.feature.user

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.dialog.DialogTestActivity
import com.drasatro.duck.feature.user.invite.InviteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The invite page, opened from the bill over-count dialog. That dialog is shown only from the developer
 * panel's dialog list (DialogTestActivity, row 32), so the run starts there, as the panel's button starts it.
 */
class InviteTest : WithBackend(signedApp = true) {
    @Test
    fun theInvitePageCopiesAndSharesTheUsersCodeFromTheStandIn() {
        TestSession.signIn(backend)
        val code = UserHelper.getInstance().user.inviteCode
        assertEquals(6, code.length)
        val dialogs = Robolectric.buildActivity(DialogTestActivity::class.java).setup().get()
        val list = dialogs.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.scrollToPosition(33)
        laidOut(list)
        // Row 32 (after the header): the bill over-count dialog, with the stand-in's check-in tip.
        click(list.findViewHolderForAdapterPosition(33)!!.itemView)
        val tip = dialogs.window.decorView.findViewById<TextView>(R.id.tvCount)!!
        until { tip.text.isNotEmpty() }
        assertEquals("每日签到\n账单上限+5", tip.text.toString())

        dialogs.tap(R.id.tvToInvite)
        val invite = next(dialogs, InviteActivity::class.java)
        assertTrue(shadowOf(invite.agentWeb!!.webCreator.webView).lastLoadedUrl.contains("platform=2"))

        // The page's buttons reach the app through its bridge: copy the code, then share it.
        invite.jsHandle.copy(null)
        ShadowLooper.idleMainLooper()
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        invite.jsHandle.invite()
        ShadowLooper.idleMainLooper()
        assertEquals(code, invite.window.decorView.findViewById<TextView>(R.id.tv_invite_code)!!.text.toString())
    }
}

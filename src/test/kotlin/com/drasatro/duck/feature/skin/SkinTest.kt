package com.drasatro.duck.feature.skin

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.waitFor
import com.drasatro.duck.R
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.SkinDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Job 23: skins from Mine, picked, previewed, shared by code and taken back by that code. */
class SkinTest : WithBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = next(from, cls).also { ShadowLooper.idleMainLooper() }

    /** Signed in on this device (the start fetches the system templates, skins among them); Mine's theme row. */
    private fun openSkins(): SkinActivity {
        TestSession.signIn(backend)
        val intent = afterLogIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("system skins") { SkinDBHelper.tSkin.size == 2 }
        main.findViewById<View>(R.id.ll_3)!!.performClick()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.view_skin_theme)!!.performClick()
        val skins = follow(main, SkinActivity::class.java)
        waitFor("skin groups") { skins.adapter.data.isNotEmpty() }
        return skins
    }

    /** Taps the n-th skin of the first group in the list. */
    private fun tapSystemSkin(skins: SkinActivity, n: Int): SkinEditActivity2 {
        val list = skins.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        val group = list.findViewHolderForAdapterPosition(skins.adapter.headerLayoutCount)!!.itemView
        val row = group.findViewById<RecyclerView>(R.id.recycler_view)!!
        row.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        return follow(skins, SkinEditActivity2::class.java)
    }

    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun aFreeSkinIsPickedPreviewedAndTheAppColoursFollow() {
        val skins = openSkins()
        assertEquals(listOf("薄荷", "樱花"), skins.adapter.data.single().skinList.map { it.name })

        val edit = tapSystemSkin(skins, 0)
        assertEquals("薄荷", edit.entity.name)
        edit.findViewById<View>(R.id.iv_level_body)!!.performClick()
        val preview = follow(edit, SkinPreviewActivity::class.java)
        assertEquals("FF4DB6AC,FF00897B,FF26A69A,FF004D40",
            preview.intent.getParcelableExtra<com.drasatro.duck.data.model.SkinBean>("entity")!!.colors)

        assertTrue(visible(edit, R.id.tv_use))
        edit.findViewById<View>(R.id.tv_use)!!.performClick()
        waitFor("skin saved") { edit.isFinishing }
        assertEquals("101", SkinManager.skinBean.localId)
        assertEquals(0xFF4DB6AC.toInt(), SkinManager.colorThemeLight())
    }

    @Test
    fun aVipSkinStaysClosedToAFreeUser() {
        val edit = tapSystemSkin(openSkins(), 1)
        assertEquals("樱花", edit.entity.name)
        assertFalse(visible(edit, R.id.tv_use))
        assertTrue(visible(edit, R.id.tv_use_vip))
        edit.findViewById<LinearLayout>(R.id.tv_use_vip)!!.performClick()
        follow(edit, VIPIntroSingleActivity::class.java)
        assertEquals(SkinManager.defaultSkin.localId, SkinManager.skinBean.localId)
    }

    @Test
    fun anEditedSkinIsSharedByCodeAndTakenBackByIt() {
        val skins = openSkins()
        // A paying member (set here by the test alone) may keep an edited skin.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        val edit = tapSystemSkin(skins, 0)
        edit.findViewById<View>(R.id.fl_1)!!.performClick()
        edit.findViewById<View>(R.id.switch_custom_bg)!!.performClick()
        edit.findViewById<View>(R.id.tv_use)!!.performClick()
        waitFor("edited skin saved") { edit.isFinishing }
        val custom = SkinDBHelper.queryByUser().single()
        assertTrue(with(SkinManager) { custom.isCustom() })
        assertEquals(custom.localId, SkinManager.skinBean.localId)

        waitFor("my skins") { skins.adapterCustom.data.size == 1 }
        val mine = skins.rvCustom
        mine.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        mine.layout(0, 0, 720, 400)
        mine.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_custom_add)!!.performClick()
        val share = follow(skins, SkinShareActivity::class.java)
        val code = StringBuilder()
        waitFor("share code") {
            val boxes = share.findViewById<LinearLayout>(R.id.ll_code)!!
            code.setLength(0)
            (0 until boxes.childCount).forEach { code.append((boxes.getChildAt(it) as TextView).text) }
            code.length == 8
        }

        // Someone takes it by code: an empty code is refused first.
        skins.findViewById<View>(R.id.tv_share_code)!!.performClick()
        ShadowLooper.idleMainLooper()
        val input = skins.window.decorView.findViewById<EditText>(R.id.et_input)!!
        skins.window.decorView.findViewById<View>(R.id.tv_ok)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("请输入主题编号", lastToast())
        input.setText(code.toString())
        skins.window.decorView.findViewById<View>(R.id.tv_ok)!!.performClick()
        waitFor("shared skin fetched") { shadowOf(skins).peekNextStartedActivity() != null }
        val taken = follow(skins, SkinEditActivity2::class.java)
        assertTrue(taken.fromShare)
        assertEquals(custom.colors, taken.entity.colors)
        assertEquals(1, taken.entity.bgType)
    }
}

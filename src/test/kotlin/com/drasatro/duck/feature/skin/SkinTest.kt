/*
 * Exercises the skin screens opened from Mine: picking a free system skin, being turned away from
 * a member-only one, and building a custom skin with an album picture, sharing it as an
 * eight-character code and importing it back. openSkins waits until the start has stored two
 * system skins and the skin list has data; tapSystemSkin lays the list out so the nested group row
 * has view holders to click. The local follow idles the main looper after each screen is taken, so
 * that screen's posted work has run before the test touches it. SkinManager holds the skin in use,
 * read after each save.
 */
package com.drasatro.duck.feature.skin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.afterLogIn
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.laidOut
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.texts
import com.drasatro.duck.JobKit.type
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
import com.drasatro.duck.imgsel.ImageList2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Skins from Mine, picked, previewed, edited with a picture, shared by code, taken by that code and used. */
class SkinTest : WithBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = next(from, cls).also { ShadowLooper.idleMainLooper() }

    /** Signed in on this device (the start fetches the system templates, skins among them); Mine's theme row. */
    private fun openSkins(): SkinActivity {
        TestSession.signIn(backend)
        // The main screen starts with the intent afterLogIn returns.
        val intent = afterLogIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The wait ends when SkinDBHelper.tSkin holds two entries, the system skins the start
        // fetched.
        waitFor("system skins") { SkinDBHelper.tSkin.size == 2 }
        main.tap(R.id.ll_3)
        main.tap(R.id.view_skin_theme)
        val skins = follow(main, SkinActivity::class.java)
        waitFor("skin groups") { skins.adapter.data.isNotEmpty() }
        return skins
    }

    /** Taps the n-th skin of the first group in the list. */
    private fun tapSystemSkin(skins: SkinActivity, n: Int): SkinEditActivity2 {
        val list = skins.findViewById<RecyclerView>(R.id.recycler_view)!!
        // laidOut gives the list a size; unlaid, findViewHolderForAdapterPosition returns null and
        // the !! below throws.
        laidOut(list)
        // Position headerLayoutCount skips the adapter's header views, so this is the first group;
        // its own inner RecyclerView holds that group's skins.
        val group = list.findViewHolderForAdapterPosition(skins.adapter.headerLayoutCount)!!.itemView
        val row = group.findViewById<RecyclerView>(R.id.recycler_view)!!
        click(row.findViewHolderForAdapterPosition(n)!!.itemView)
        return follow(skins, SkinEditActivity2::class.java)
    }

    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun aFreeSkinIsPickedPreviewedAndTheAppColoursFollow() {
        val skins = openSkins()
        // single() requires exactly one group; the names and their order are the two system skins.
        assertEquals(listOf("薄荷", "樱花"), skins.adapter.data.single().skinList.map { it.name })

        val edit = tapSystemSkin(skins, 0)
        assertEquals("薄荷", edit.entity.name)
        edit.tap(R.id.iv_level_body)
        val preview = follow(edit, SkinPreviewActivity::class.java)
        // The preview receives the chosen skin as the parcelable extra entity, whose colors field
        // is this comma-separated list.
        assertEquals("FF4DB6AC,FF00897B,FF26A69A,FF004D40",
            preview.intent.getParcelableExtra<com.drasatro.duck.data.model.SkinBean>("entity")!!.colors)

        edit.tap(R.id.tv_use)
        waitFor("skin saved") { edit.isFinishing }
        // Using the skin makes it current in SkinManager, and the light theme colour becomes the
        // first entry of the list above as an ARGB int.
        assertEquals("101", SkinManager.skinBean.localId)
        assertEquals(0xFF4DB6AC.toInt(), SkinManager.colorThemeLight())
    }

    @Test
    fun aVipSkinStaysClosedToAFreeUser() {
        val edit = tapSystemSkin(openSkins(), 1)
        assertEquals("樱花", edit.entity.name)
        // A free user sees only the member button; it leads to the VIP intro and the skin in use
        // stays the default.
        assertFalse(visible(edit, R.id.tv_use))
        assertTrue(visible(edit, R.id.tv_use_vip))
        edit.tap(R.id.tv_use_vip)
        follow(edit, VIPIntroSingleActivity::class.java)
        assertEquals(SkinManager.defaultSkin.localId, SkinManager.skinBean.localId)
    }

    @Test
    fun anEditedSkinIsSharedByCodeAndTakenBackByIt() {
        val skins = openSkins()
        // A paying member (set here by the test alone) may keep an edited skin.
        UserHelper.getInstance().saveUser(UserHelper.getInstance().user.apply { vipType = VIPHelper.VIP_FOREVER })
        // Its background: a picture picked (and cropped) from the album.
        val edit = tapSystemSkin(skins, 0)
        edit.tap(R.id.fl_1)
        edit.tap(R.id.switch_custom_bg)
        // The image permission is granted before fl_bg_img is tapped, and that tap starts
        // ImageList2Activity for a result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        edit.tap(R.id.fl_bg_img)
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(ImageList2Activity::class.java.name, pick.intent.component?.className)
        // A 72 by 128 PNG written to the cache dir is returned under the result extra as the
        // picked and cropped picture.
        val photo = File(app.cacheDir, "crop.png").apply {
            outputStream().use { Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF9800.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("result", photo.absolutePath))
        // The picker's start is also in the plain list of started screens; it is handled.
        while (shadowOf(edit).peekNextStartedActivity()?.component?.className == ImageList2Activity::class.java.name) {
            shadowOf(edit).nextStartedActivity
        }
        edit.tap(R.id.tv_use)
        waitFor("edited skin saved") { edit.isFinishing }
        // queryByUser lists the user's own skins: exactly one exists now, marked custom and in
        // use, with bgType 3, which the imported copy must keep.
        val custom = SkinDBHelper.queryByUser().single()
        assertTrue(with(SkinManager) { custom.isCustom() })
        assertEquals(custom.localId, SkinManager.skinBean.localId)
        assertEquals(3, custom.bgType)

        // The user's own-skin list on the skin screen fills in the background, so the test waits
        // for its one entry.
        waitFor("my skins") { skins.adapterCustom.data.size == 1 }
        val mine = skins.rvCustom
        laidOut(mine)
        click(mine.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_custom_add)!!)
        // Sharing uploads the picture (to the Qiniu stand-in), then asks for a code.
        val share = follow(skins, SkinShareActivity::class.java)
        val code = StringBuilder()
        // Each child of ll_code is a TextView holding part of the code; the builder is emptied on
        // every poll so a partial read never piles up, and the wait ends at eight characters.
        waitFor("share code") {
            val boxes = share.findViewById<LinearLayout>(R.id.ll_code)!!
            code.setLength(0)
            (0 until boxes.childCount).forEach { code.append((boxes.getChildAt(it) as TextView).text) }
            code.length == 8
        }

        val picture = SkinDBHelper.queryByUser().single().bgValue.substringBefore("#DUCK#")
        assertTrue(backend.uploadedFile(picture)!!.isNotEmpty())
        // Closing the share screen returns to the skin screen for the import.
        share.finish()

        // Someone takes it by code: an empty code is refused first.
        skins.tap(R.id.tv_share_code)
        // The dialog's one confirm shows its word.
        assertEquals(listOf("导入"), texts(skins.findViewById<View>(R.id.tv_ok)!!.parent as View))
        skins.tap(R.id.tv_ok)
        // Confirming with the box still empty gives this toast and starts nothing.
        assertEquals("请输入主题编号", lastToast())
        skins.type(R.id.et_input, code.toString())
        skins.tap(R.id.tv_ok)
        // The shared skin is fetched in the background; the wait ends once a screen has been
        // started.
        waitFor("shared skin fetched") { shadowOf(skins).peekNextStartedActivity() != null }
        val taken = follow(skins, SkinEditActivity2::class.java)
        // The taken copy is marked as coming from a share and keeps the colours and background
        // type of the skin that was shared.
        assertTrue(taken.fromShare)
        assertEquals(custom.colors, taken.entity.colors)
        assertEquals(3, taken.entity.bgType)
        // Its picture comes from where it was uploaded; the taken skin is then used.
        waitFor("the shared picture") { taken.findViewById<SkinBgView>(R.id.view_bg_theme)!!.bgBitmap != null }
        taken.tap(R.id.tv_use)
        waitFor("taken skin used") { taken.isFinishing }
        assertEquals(taken.entity.localId, SkinManager.skinBean.localId)
        // The user now has two stored skins: the edited one and the taken copy.
        assertEquals(2, SkinDBHelper.queryByUser().size)
    }
}

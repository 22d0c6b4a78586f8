package com.drasatro.duck.feature.sharebook

import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The shared-book screens. No screen of the program starts them (their own start() is their only way in)
 * and their code makes no backend calls: the edit screen opens the operation record and the invite sheet.
 */
class ShareBookJobTest : WithBackend(signedIn = true) {
    @Test
    fun theEditScreenOpensTheRecordAndTheInviteSheet() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShareBookEditActivity.start(main)
        val edit = Robolectric.buildActivity(ShareBookEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // The operation record: twelve rows joined into one card (rounded top, plain middle, rounded bottom).
        edit.tap(R.id.tv_opt_record)
        val record = Robolectric.buildActivity(ShareBookOptRecordActivity::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        val list = record.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        assertEquals(12, record.adapter.data.size)
        val panel = { i: Int -> shadowOf(list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.panel)!!.background).createdFromResId }
        assertEquals(R.drawable.shape_round_top_white_radius_8, panel(0))
        assertEquals(R.drawable.shape_white, panel(5))
        assertEquals(R.drawable.shape_round_white_down_radius_8, panel(11))

        // The invite sheet: its two tabs swap the panels and move the indicator.
        edit.tap(R.id.iv_add_member)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = edit.window.decorView
        val people = sheet.findViewById<View>(R.id.cl_people)!!
        val info = sheet.findViewById<View>(R.id.ll_info)!!
        val indicator = { sheet.findViewById<View>(R.id.v_indicator)!!.layoutParams as ConstraintLayout.LayoutParams }
        edit.tap(R.id.tv_tab_people)
        assertEquals(View.VISIBLE, people.visibility)
        assertEquals(View.GONE, info.visibility)
        assertEquals(R.id.tv_tab_people, indicator().leftToLeft)
        edit.tap(R.id.tv_tab_info)
        assertEquals(View.GONE, people.visibility)
        assertEquals(View.VISIBLE, info.visibility)
        assertEquals(R.id.tv_tab_info, indicator().rightToRight)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, indicator().leftToLeft)
    }
}

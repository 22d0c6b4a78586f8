package com.drasatro.duck.feature.user.vip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.type
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.helper.VIPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Membership from the Mine tab. The billing stand-in answers unpaid, so the user stays free. */
class VipTest : WithBackend(signedApp = true, signedIn = true) {

    private fun redeem(vip: VIPActivity, code: String) {
        vip.tap(R.id.tv_redeem_code)
        vip.type(R.id.et_input, code)
        vip.tap(R.id.tv_yes)
    }

    @Test
    fun thePlansComeFromTheStandInAndABuyStaysUnpaid() {
        val main = openMineTab()
        main.tap(R.id.view_vip)
        val vip = next(main, VIPActivity::class.java)
        until { vip.findViewById<TextView>(R.id.tv_year_amount)!!.text.toString() == "28.00" }
        assertEquals("18.00", vip.findViewById<TextView>(R.id.tv_half_year_amount)!!.text.toString())
        assertEquals("68.00", vip.findViewById<TextView>(R.id.tv_forever_amount)!!.text.toString())

        vip.tap(R.id.cl_year)
        until { lastToast() == "支付未完成" }
        assertEquals("支付未完成", lastToast())
        assertEquals(1, backend.unpaidOrders(UserHelper.getInstance().user.guid))
        assertFalse(VIPHelper.isVIP())

        // A code too short is refused by the dialog; a wrong one by the stand-in.
        redeem(vip, "AB1")
        assertEquals("兑换码输入错误", lastToast())
        redeem(vip, "wrong123")
        until { lastToast() == "兑换码无效或已被使用" }
        assertEquals("兑换码无效或已被使用", lastToast())

        // A perk of the grid opens its introduction with the same plans; buying there is unpaid too.
        val grid = vip.findViewById<View>(R.id.gcv_1)!!
        until { grid.height > 0 }
        // The grid sizes its cells when it draws, as the screen does before anyone can tap it.
        grid.draw(Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)))
        tap(grid, 5f, 5f)
        ShadowLooper.idleMainLooper()
        val intro = next(vip, VIPIntroActivity::class.java)
        ShadowLooper.idleMainLooper()
        assertEquals("68.00", intro.findViewById<TextView>(R.id.tv_amount)!!.text.toString())
        intro.tap(R.id.view_year)
        assertEquals("28.00", intro.findViewById<TextView>(R.id.tv_amount)!!.text.toString())
        intro.tap(R.id.view_pay)
        until { backend.unpaidOrders(UserHelper.getInstance().user.guid) == 2 }
        assertEquals(2, backend.unpaidOrders(UserHelper.getInstance().user.guid))
        assertFalse(VIPHelper.isVIP())
    }

    @Test
    fun aVipOnlyFeatureStaysClosedToAFreeUser() {
        val main = openMineTab()
        main.tap(R.id.view_export)
        // Export is for members: a free user gets its introduction, with the way to the plans.
        val intro = next(main, VIPIntroSingleActivity::class.java)
        intro.tap(R.id.tv_go)
        assertEquals(2, shadowOf(intro).nextStartedActivity.getIntExtra("pay_from", 0))
        assertFalse(VIPHelper.isVIP())
    }
}

/*
 * Walks the settings screens reached from the Mine tab for a signed-in user. The first test taps
 * four settings rows and compares the class each one starts, then checks the nickname detail, then
 * makes the user a yearly member and logs out. Log-out must start the guide and finish both the
 * settings screen and main, and a saved non-member copy must read as no member afterwards. The
 * second test flips special settings and checks that DoubleUtils and PCUtils output follows each
 * switch at once.
 */
package com.drasatro.duck.feature.user

import android.widget.TextView
import com.drasatro.duck.JobKit.lastToast
import com.drasatro.duck.JobKit.next
import com.drasatro.duck.JobKit.openMineTab
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.User
import com.drasatro.duck.feature.about.AboutActivity2
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.data.ClearDataActivity
import com.drasatro.duck.feature.user.account.AccountActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.DoubleUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The settings screens from Mine, their rows and switches, and log-out. */
class SettingTest : WithBackend(signedIn = true) {

    @Test
    fun eachSettingsRowOpensWhatItNamesAndLogOutReturnsToTheGuide() {
        val main = openMineTab()
        main.tap(R.id.iv_setting)
        val settings = next(main, SettingActivity::class.java)
        // The started intents are only read and never launched, so settings stays the current
        // screen for every pass of the loop.
        for ((row, screen) in listOf(
            R.id.view_account to AccountActivity::class.java,
            R.id.view_clear_data to ClearDataActivity::class.java,
            R.id.view_about to AboutActivity2::class.java,
            R.id.view_thirdparty to WebActivity2::class.java,
        )) {
            settings.tap(row)
            // nextStartedActivity takes each intent off the queue, so each pass sees only what its
            // own tap started.
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component?.className)
        }
        settings.tap(R.id.view_personal)
        val personal = next(settings, PersonalListActivity::class.java)
        personal.tap(R.id.view_nickname)
        val detail = next(personal, PersonalDetailActivity::class.java)
        // The detail screen must show the nickname stored on the current user.
        assertEquals(UserHelper.getInstance().user.nickname, detail.findViewById<TextView>(R.id.tv_detail)!!.text.toString())

        // A member (bought in this run) logs out.
        val free = Gson().fromJson(Gson().toJson(UserHelper.getInstance().user), User::class.java)
        // free was made earlier by a Gson round trip, so it is a separate object and the
        // membership set here on the live user does not reach it.
        VIPHelper.setVIP(UserHelper.getInstance().user, VIPHelper.VIP_YEAR)
        settings.tap(R.id.tv_logout)
        settings.tap(R.id.tv_ok) // "退出" in the confirmation
        assertFalse(UserHelper.getInstance().isLogin)
        assertEquals(GuideActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)
        // Log-out also finishes main, not only the settings screen.
        assertTrue(main.isFinishing)
        // The next account to log in here is not taken for a member.
        UserHelper.getInstance().saveUser(free)
        // After the copy made before membership is saved, isVIP is false, so the member state does
        // not stay for the next account.
        assertFalse(VIPHelper.isVIP())
    }

    @Test
    fun specialSettingSwitchesChangeHowAmountsShow() {
        val main = openMineTab()
        main.tap(R.id.view_special_setting)
        val special = next(main, SpecialSettingActivity::class.java)

        assertEquals("12", DoubleUtils.getDoubleString(12.0))
        special.tap(R.id.view_show_decimals)
        // With the decimals switch on, 12.0 changes from "12" to "12.00".
        assertEquals("12.00", DoubleUtils.getDoubleString(12.0))

        // The income colour is kept so the test can tell that the picker changed it.
        val income = PCUtils.getIColor()
        special.tap(R.id.view_ie_color)
        special.tap(R.id.tv_index_0)
        assertNotEquals(income, PCUtils.getIColor())
        // The screen's own label takes the new colour as well.
        assertEquals(PCUtils.getIColor(), special.findViewById<TextView>(R.id.tv_income_color)!!.currentTextColor)

        // The capital feature is on for this account: its icon can't be hidden.
        special.tap(R.id.view_hide_capital_icon)
        assertEquals("隐藏图标需先关闭资产功能", lastToast())
        // The refused switch leaves the stored flag at its default of false.
        assertFalse(MMKVUtil.get("hide_capital_icon", false))
    }
}

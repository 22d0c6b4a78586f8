/*
 * Signs a user in, starts MainActivity so that its start registers the dynamic launcher shortcuts,
 * then reads them back from ShortcutManager keyed by id. The four short labels are checked first.
 * The bill and chart intents are then opened as real activities, while the search and capital
 * intents are only checked for their target class. The chart shortcut lands on MainActivity, whose
 * single MainFragment must then show ChartVPFragment2.
 */
package com.drasatro.duck.helper

import android.app.Activity
import android.content.pm.ShortcutManager
import com.drasatro.duck.TestSession
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.capital.CapitalActivity
import com.drasatro.duck.feature.chart2.ChartVPFragment2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.main.MainFragment
import com.drasatro.duck.feature.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The launcher shortcuts that the start sets up, each opened as the launcher opens it. */
class ShortcutsHelperTest : WithBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theStartSetsUpFourShortcutsThatOpenTheirScreens() {
        TestSession.signIn(backend)
        // The shortcuts read on the next line exist only once this start has run, so it must come
        // first.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // associateBy keys on id, so a duplicate id would keep only the last shortcut and the
        // label set below would fall short of four.
        val shortcuts = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.associateBy { it.id }
        assertEquals(setOf("去记账", "搜账单", "看统计", "总资产"), shortcuts.values.map { it.shortLabel.toString() }.toSet())

        // Fails unless the intent targets exactly cls, then builds the activity from that intent
        // and idles the main looper, so that posted work such as a tab switch has run before the
        // caller looks.
        fun <T : Activity> open(id: String, cls: Class<T>): T {
            val intent = shortcuts.getValue(id).intent!!
            assertEquals(cls.name, intent.component?.className)
            return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
        }
        open("shortcuts_bill", BillEditActivity2::class.java)
        // Search and the total capital screen are other parts' screens: here their shortcuts name them.
        assertEquals(SearchActivity::class.java.name, shortcuts.getValue("shortcuts_search").intent!!.component?.className)
        assertEquals(CapitalActivity::class.java.name, shortcuts.getValue("shortcuts_total_capital").intent!!.component?.className)
        // The statistics shortcut comes through MainActivity's "shortcuts" extra to the statistics tab.
        val main = open("shortcuts_chart", MainActivity::class.java)
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // The chart tab counts as open only when its fragment is not hidden; single() also fails
        // on zero or two of them.
        assertFalse(tabs.childFragmentManager.fragments.single { it is ChartVPFragment2 }.isHidden)
    }
}

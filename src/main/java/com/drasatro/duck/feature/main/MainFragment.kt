package com.drasatro.duck.feature.main

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.feature.calendar.CalendarFragment
import com.drasatro.duck.feature.chart2.ChartVPFragment2
import com.drasatro.duck.feature.home.HomeFragment
import com.drasatro.duck.feature.mine.MineFragment2
import com.drasatro.duck.util.SPUtils
import kotlinx.android.synthetic.main.fragment_main.*
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportHelper

/**
 * The first page of MainActivity: the bottom navigation with its three tabs. Tab 0 shows the bill
 * list, or the calendar when tab 0 is tapped again while selected; the mode is kept under
 * "home_calendar_shift", which BottomNavigation reads for its icon. Tab 1 is statistics, tab 2 Mine.
 */
class MainFragment : BaseFragment<BaseContract.Presenter>() {

    companion object {
        const val TAG = "MainFragment"
        private const val KEY_CALENDAR = "home_calendar_shift"
    }

    private lateinit var fragments: Array<ISupportFragment>

    /** The tab selectTab asked for before the view existed, or -1. */
    private var pendingTab = -1

    /** Index in fragments of the page now shown: 0 home, 1 calendar, 2 statistics, 3 mine. */
    private var current = 0

    private fun isCalendarMode() = SPUtils.get(context, KEY_CALENDAR, false) as Boolean

    override fun getLayoutRes(): Int = R.layout.fragment_main

    override fun initView() {
        val manager = childFragmentManager
        fragments = arrayOf(
            SupportHelper.findFragment(manager, HomeFragment::class.java) ?: HomeFragment(),
            SupportHelper.findFragment(manager, CalendarFragment::class.java) ?: CalendarFragment(),
            SupportHelper.findFragment(manager, ChartVPFragment2::class.java) ?: ChartVPFragment2.newInstance(0),
            SupportHelper.findFragment(manager, MineFragment2::class.java) ?: MineFragment2()
        )
        current = if (isCalendarMode()) 1 else 0
        if (SupportHelper.findFragment(manager, HomeFragment::class.java) == null) {
            loadMultipleRootFragment(R.id.fl_container, current, *fragments)
        }
    }

    override fun initListener() {
        bottom_navigation.setOnItemClickListener { position ->
            val target = when (position) {
                0 -> {
                    // A second tap on tab 0 switches between the list and the calendar.
                    if (current <= 1) {
                        SPUtils.put(context, KEY_CALENDAR, !isCalendarMode())
                    }
                    if (isCalendarMode()) 1 else 0
                }
                1 -> 2
                else -> 3
            }
            if (target != current) {
                showHideFragment(fragments[target], fragments[current])
                current = target
            }
        }
        if (pendingTab >= 0) {
            selectTab(pendingTab)
            pendingTab = -1
        }
    }

    /** Hides the red point on the Mine tab, or shows it for unread messages. */
    fun hidePoint(hide: Boolean) {
        bottom_navigation?.showRedPoint(!hide)
    }

    /** Selects a tab as if it were tapped; before the view exists, once it does. */
    fun selectTab(position: Int) {
        if (view == null) {
            pendingTab = position
            return
        }
        if (bottom_navigation.position != position) {
            bottom_navigation.onItemClick(position)
        }
    }
}

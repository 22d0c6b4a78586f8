package com.drasatro.duck.feature.main

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.ActiveBean
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.budget2.BudgetDetailActivity2
import com.drasatro.duck.feature.capital.CapitalFragment
import com.drasatro.duck.feature.data.export.ExportActivity2
import com.drasatro.duck.feature.dialog.dialogs.Push2Dialog
import com.drasatro.duck.feature.search.SearchActivity
import com.drasatro.duck.feature.user.GuideActivity
import com.drasatro.duck.feature.widget.miui.fast.MiuiFastConfigActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.ShortcutsHelper
import com.drasatro.duck.manager.HttpSysSetting
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.AnnouncementUtils
import com.drasatro.duck.widget.MainViewPager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The launcher screen: a pager with MainFragment (the three bottom tabs) on page 0 and the
 * capital accounts on page 1. A logged-out user is sent to the guide instead. Widgets and the
 * launcher shortcuts start it with a "type" extra naming the screen to open.
 */
class MainActivity : BaseActivity2() {

    companion object {
        const val TAG = "MainActivity"

        /** The current promotion, shown by ActiveFloatView; null when there is none. */
        var activeBean: ActiveBean? = null

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, isChangeLogin: Boolean = false) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("is_change_login", isChangeLogin)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun getWidgetIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        /** type is one of MiuiFastConfigActivity.TYPE_*; empty just opens the app. */
        @JvmStatic
        @JvmOverloads
        fun getClickPendingIntent(context: Context, type: String = ""): Intent {
            return getWidgetIntent(context).putExtra("type", type)
        }
    }

    private val mainFragment by lazy { MainFragment() }

    private lateinit var viewPager: MainViewPager

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        if (!UserHelper.getInstance().isLogin()) {
            GuideActivity.start(this)
            return
        }
        viewPager = findViewById(R.id.view_pager)
        val pages = listOf<Fragment>(mainFragment, CapitalFragment.newInstance())
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
    }

    override fun loadData() {
        if (!UserHelper.getInstance().isLogin()) return
        ShortcutsHelper.setupShortcuts()
        // The user as the server holds it now: quotas, VIP state, the task centre's config (activityInfoJson), and
        // a forced update (versionUpdateInfo opens ForcedUpdatingActivity when saved).
        HttpUser.userInfo()
        if (intent.getBooleanExtra("is_change_login", false)) {
            // Signed in on this device after another: the templates and the data come down again.
            SyncManager2.startIFC()
        }
        launch {
            HttpSysSetting.checkVersion()?.let {
                // The request carries this app's version; a different newest version is offered.
                if (!it.versionNum.isNullOrEmpty() && it.versionNum != VersionParams().getVersionNum()) {
                    Push2Dialog.showUpgradeDialog(this@MainActivity, it.content)
                }
            }
            HttpSysSetting.announcement()?.let {
                Push2Dialog.showAnnouncementImageDialog(this@MainActivity, it) {
                    AnnouncementUtils.action(this@MainActivity, 16, it.type, it.url, it.title)
                }
            }
            activeBean = HttpSysSetting.activity()?.firstOrNull()
        }
        openType(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (UserHelper.getInstance().isLogin()) {
            openType(intent)
        }
    }

    /**
     * Opens the screen that a widget names in the "type" extra. Of the launcher shortcuts only the
     * statistics one comes here while the user has a book, so "shortcuts" opens that tab.
     */
    private fun openType(intent: Intent) {
        if (intent.getBooleanExtra("shortcuts", false) && BookDBHelper.queryUseingBook().size > 0) {
            setCurrentItem(0)
            mainFragment.selectTab(1)
        }
        when (intent.getStringExtra("type")) {
            MiuiFastConfigActivity.TYPE_BILL -> BillEditActivity2.start(this)
            MiuiFastConfigActivity.TYPE_CHART -> {
                setCurrentItem(0)
                mainFragment.selectTab(1)
            }
            MiuiFastConfigActivity.TYPE_SEARCH -> SearchActivity.start(this)
            MiuiFastConfigActivity.TYPE_CAPITAL -> setCurrentItem(1)
            MiuiFastConfigActivity.TYPE_BUDGET -> BudgetDetailActivity2.start(this)
            MiuiFastConfigActivity.TYPE_EXPORT -> ExportActivity2.start(this)
        }
    }

    /** Page 0 is the bottom tabs, page 1 the capital accounts. */
    fun setCurrentItem(item: Int) {
        viewPager.currentItem = item
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // TYPE_FINISH_ACTIVITY closes the screen whose class it carries.
        if (event.type == Event.TYPE_FINISH_ACTIVITY && event.data == javaClass) {
            finish()
        }
    }
}

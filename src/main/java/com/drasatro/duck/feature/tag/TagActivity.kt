/*
 * Hosts two TagIEView pages in a view pager linked to the tab layout. The pages are built with
 * attr 1 and attr 2 and titled 支出 and 收入. initData first reads the required Book extra. loadData
 * then, inside a coroutine, picks the starting page, creates both views and installs the adapter.
 * The EventBus handler reloads both pages on a matching dispatch event. It relies on loadData
 * having already assigned eView and iView.
 */
package com.drasatro.duck.feature.tag

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.widget.viewpager.PagerAdapter
import kotlinx.android.synthetic.main.activity_category.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 支出or收入 自定义编辑
 */
class TagActivity : BaseActivity2() {

    /**
     * Set from the "book" Parcelable extra in initData; the !! there throws if the extra is
     * absent.
     */
    lateinit var book: Book

    lateinit var eView: TagIEView
    lateinit var iView: TagIEView

    lateinit var adapter: VPAdapter

    companion object {
        @JvmStatic
        fun start(context: Context, book: Book, attr: Int = 1) {
            val intent = Intent(context, TagActivity::class.java)
            intent.putExtra("book", book)
            intent.putExtra("attr", attr)
            context.startActivity(intent)
        }
    }

    override fun initView() = tab_layout.setupWithViewPager(view_pager).also {
        // Unselected tabs use text level 4 and the selected tab uses text level 1.
        tab_layout.setTabTextColors(SkinManager.textLevel4(), SkinManager.textLevel1())
    }

    override fun isRegisterEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // A reload happens only when the type is a main-data dispatch and the flags include the
        // tag flag. Other events are ignored.
        if (event.type == Event.TYPE_DISPATCH_MAIN_DATA && event.flags.hasFlags(Event.FLAG_DISPATCH_TAG)) {
            eView.loadData()
            iView.loadData()
        }
    }

    override fun initData() {
        book = intent.getParcelableExtra("book")!!
    }

    override fun loadData() {
        launch {
            // 默认收入
            val attr = MMKVUtil.get("default_attr", 0)
            if (attr == 1 || intent.getIntExtra("attr", 1) == 2) {
                view_pager.mCurItem = 1
            }

            // The adapter receives eView first, so attr 1 sits at position 0, which getPageTitle
            // labels 支出. This order must stay in step with the titles.
            eView = TagIEView(1, book, this@TagActivity)
            iView = TagIEView(2, book, this@TagActivity)

            adapter = VPAdapter(eView, iView)
            view_pager.adapter = adapter
        }
    }

    override fun getLayoutId() = R.layout.activity_category


    /**
     * Serves a fixed set of prebuilt views. instantiateItem adds the same instance for a position
     * and returns it as the page key, and destroyItem removes it again.
     */
    class VPAdapter(vararg val views: View) : PagerAdapter() {
        override fun getCount() = views.size

        override fun isViewFromObject(view: View, any: Any) = view == any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) "支出" else "收入"
        }
    }
}

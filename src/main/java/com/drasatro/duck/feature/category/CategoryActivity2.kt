/*
 * Hosts two CategoryIEView pages for one Book in a tabbed ViewPager: type 1 at index 0 under 支出
 * and type 2 at index 1 under 收入. start passes the book and a 1-based tab number through the
 * Intent. initData must run before loadData, which builds the pages from book and opens tab attr -
 * 1. onEvent reads the lateinit views, so they must exist before a matching event arrives.
 */
package com.drasatro.duck.feature.category

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.widget.tablayout.TabLayout
import com.drasatro.duck.widget.viewpager.PagerAdapter
import com.drasatro.duck.widget.viewpager.ViewPager

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryActivity2 : BaseActivity2() {

    /**
     * A 1-based tab number: 1 opens the first page and 2 the second; it defaults to 1 when the
     * extra is missing.
     */
    var attr = 1
    lateinit var adapter: VPAdapter
    lateinit var book: Book
    lateinit var iView: CategoryIEView
    lateinit var eView: CategoryIEView

    override fun getLayoutId(): Int = R.layout.activity_category
    override fun isRegisterEventBus(): Boolean = true

    override fun initView() {
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(SkinManager.textLevel4(), SkinManager.textLevel1())
    }

    companion object {
        @JvmStatic
        fun start(context: Context, book: Book, attr: Int) {
            val intent = Intent(context, CategoryActivity2::class.java)
            intent.putExtra("book", book)
            intent.putExtra("attr", attr)
            context.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Both lists reload only with the category flag set and FLAG_SPECIAL_1 clear.
        if (Event.TYPE_DISPATCH_MAIN_DATA == event.type && hasFlags(event.flags, Event.FLAG_DISPATCH_CATEGORY) && !hasFlags(event.flags, Event.FLAG_SPECIAL_1)) {
            eView.loadData()
            iView.loadData()
        }
    }

    override fun initData() {
        // !! throws if the activity was started without a book extra.
        book = intent.getParcelableExtra<Book>("book")!!
        attr = intent.getIntExtra("attr", 1)
    }

    override fun loadData() {
        launch {
            eView = CategoryIEView(1, book, this@CategoryActivity2)
            iView = CategoryIEView(2, book, this@CategoryActivity2)
            adapter = VPAdapter(eView, iView)
            findViewById<ViewPager>(R.id.view_pager).adapter = adapter
            // Converts the 1-based attr to a page index, e.g. attr 2 opens item 1, the income
            // page.
            findViewById<ViewPager>(R.id.view_pager).currentItem = attr - 1
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    class VPAdapter(vararg val views: View) : PagerAdapter() {
        override fun getCount(): Int = views.size
        /**
         * instantiateItem returns the page view itself as the key, so comparing the view with the
         * key is enough.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean = view == any
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The pages are built once and reused: each is added here and removed in destroyItem,
            // and never recreated.
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence = if (position == 0) "支出" else "收入"
    }
}

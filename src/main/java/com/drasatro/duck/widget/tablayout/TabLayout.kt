/*
 * Keeps an ordered list of tabs, each a framed text view with equal weight in a horizontal strip
 * inside the scroll view. The selection is one index. selectTab recolours the texts, redraws the
 * underline beneath the selected text, notifies listeners and moves a linked pager. A linked pager
 * selects tabs on page changes and rebuilds them on adapter changes. While rebuilding, the pager
 * reference is held back so automatic selection does not move pages.
 */
package com.drasatro.duck.widget.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 横向标签栏：每个标签是 [Tab.tabView]（内含 id 为 android.R.id.text1 的 TextView），
 * 选中标签下方画一条指示线。可与 ViewPager 联动：标签取自 adapter 的 pageTitle，点选标签翻页，翻页选中标签。
 */
class TabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Built by newTab, which sets both views. addTab assigns the position.
     */
    class Tab internal constructor(val parent: TabLayout) {
        lateinit var tabView: FrameLayout
            internal set
        internal lateinit var textView: TextView
        var position = -1
            internal set
        var text: CharSequence? = null
            private set

        fun setText(text: CharSequence?): Tab {
            this.text = text
            // Skips the view while textView is unassigned. addTab applies the stored text again.
            if (::textView.isInitialized) {
                textView.text = text
            }
            return this
        }

        val isSelected: Boolean
            get() = parent.selectedTabPosition == position
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    private val strip = LinearLayout(context)
    private val tabs = mutableListOf<Tab>()
    private val listeners = mutableListOf<OnTabSelectedListener>()
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorHeight = 2 * resources.displayMetrics.density
    private var normalColor = 0xFF999999.toInt()
    private var selectedColor = 0xFF333333.toInt()
    private var viewPager: ViewPager? = null
    /**
     * Rebuilds all tabs whenever the linked pager gets a new adapter.
     */
    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, _, adapter -> populateFrom(adapter) }
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Skips a tab that is already selected, so a page change that selectTab itself caused
            // produces no reselect event.
            getTabAt(position)?.let { if (!it.isSelected) selectTab(it) }
        }
    }

    var selectedTabPosition = -1
        private set

    val tabCount: Int
        get() = tabs.size

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the strip to the viewport, so the weighted tabs share the full width.
        isFillViewport = true
        // Lets onDraw run for this container, which draws the indicator.
        setWillNotDraw(false)
        strip.orientation = LinearLayout.HORIZONTAL
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicatorPaint.color = selectedColor
    }

    fun newTab(): Tab = Tab(this).apply {
        textView = TextView(context).apply {
            id = android.R.id.text1
            gravity = Gravity.CENTER
            setTextColor(normalColor)
        }
        tabView = FrameLayout(context).apply {
            addView(textView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        }
    }

    fun addTab(tab: Tab) {
        // A tab's position is its index when appended.
        tab.position = tabs.size
        tabs.add(tab)
        tab.setText(tab.text)
        tab.tabView.setOnClickListener { selectTab(tab) }
        strip.addView(tab.tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        // The first tab added to an empty layout becomes selected and fires listeners. Later tabs
        // only take the normal colour.
        if (selectedTabPosition < 0) selectTab(tab) else updateTabColors()
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun removeAllTabs() {
        tabs.clear()
        strip.removeAllViews()
        // Listeners get no unselect call here. The next addTab selects its tab as a fresh
        // selection.
        selectedTabPosition = -1
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun setTabTextColors(normalColor: Int, selectedColor: Int) {
        this.normalColor = normalColor
        this.selectedColor = selectedColor
        indicatorPaint.color = selectedColor
        updateTabColors()
        invalidate()
    }

    internal fun selectTab(tab: Tab) {
        val old = getTabAt(selectedTabPosition)
        // Selecting the current tab again only reports a reselect, with no recolour and no pager
        // change.
        if (old === tab) {
            // Iterates over a copy, so a listener added during a callback does not disturb the
            // loop.
            listeners.toList().forEach { it.onTabReselected(tab) }
            return
        }
        selectedTabPosition = tab.position
        updateTabColors()
        invalidate()
        if (old != null) listeners.toList().forEach { it.onTabUnselected(old) }
        listeners.toList().forEach { it.onTabSelected(tab) }
        // Moves the pager only when it is on a different page. The pager's onPageSelected then
        // finds this tab already selected and stops.
        viewPager?.let { if (it.currentItem != tab.position) it.currentItem = tab.position }
    }

    /**
     * 按 adapter 的 pageTitle 重建标签，之后标签与页面互相联动
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        // Unhooks any earlier pager, so only one pager drives the tabs. Passing null only unlinks
        // and leaves the tabs as they are.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager?.removeOnAdapterChangeListener(adapterChangeListener)
        this.viewPager = viewPager
        viewPager ?: return
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.addOnAdapterChangeListener(adapterChangeListener)
        populateFrom(viewPager.adapter)
    }

    private fun populateFrom(adapter: PagerAdapter?) {
        val pager = viewPager
        // With the pager unlinked, selecting the first added tab does not switch pages. Afterwards
        // the tab for the pager's current page is selected.
        viewPager = null
        removeAllTabs()
        if (adapter != null) {
            for (i in 0 until adapter.count) {
                addTab(newTab().setText(adapter.getPageTitle(i)))
            }
        }
        viewPager = pager
        viewPager?.let { vp -> getTabAt(vp.currentItem)?.let { if (!it.isSelected) selectTab(it) } }
    }

    private fun updateTabColors() {
        tabs.forEach {
            it.textView.setTextColor(if (it.position == selectedTabPosition) selectedColor else normalColor)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tab = getTabAt(selectedTabPosition) ?: return
        val selected: View = tab.tabView
        val text = tab.textView
        // The indicator spans the text, not the whole tab. Text bounds are relative to the tab
        // frame, so the tab's left in the strip is added.
        val left = selected.left + text.left.toFloat()
        val right = selected.left + text.right.toFloat()
        // Drawn along the bottom edge, indicatorHeight tall.
        canvas.drawRect(left, height - indicatorHeight, right, height.toFloat(), indicatorPaint)
    }
}

package com.drasatro.duck.widget.viewpager

/**
 * 本项目 [ViewPager] 所用的页面适配器，即 AndroidX 的 PagerAdapter
 */
abstract class PagerAdapter : androidx.viewpager.widget.PagerAdapter()

/*
 * Contract for a page indicator that follows ViewPager page changes and supplies its view, layout
 * params and page count.
 */
package com.drasatro.duck.widget;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public interface Indicator extends ViewPager.OnPageChangeListener {

    View getView();

    void initIndicatorCount(int count);

    RelativeLayout.LayoutParams getParams();
}

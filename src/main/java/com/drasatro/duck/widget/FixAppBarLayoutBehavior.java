/*
 * Changes the default app bar behaviour so that a fling (a non-touch nested scroll) is stopped
 * once the app bar reaches a limit. Both scroll callbacks first let the default behaviour move the
 * bar. Then they check whether it is now fully expanded or fully collapsed while still being
 * pushed that way.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 非触摸（惯性）嵌套滚动时，appBar已完全展开或完全折叠后停止嵌套滚动
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

  public FixAppBarLayoutBehavior() {
  }

  public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout
      appBarLayout, View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, @ViewCompat.NestedScrollType int type) {
    super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed,
        dxUnconsumed, dyUnconsumed, type);
    // Here only the distance left over after the scrolling child moved is checked.
    stopNestedScrollIfNeeded(dyUnconsumed, appBarLayout, target, type);
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
      AppBarLayout child, View target, int dx, int dy, int[] consumed,
      int type) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    stopNestedScrollIfNeeded(dy, child, target, type);
  }

  private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target,
      int type) {
    // Touch drags are never stopped; only fling-driven scrolling is.
    if (type == ViewCompat.TYPE_NON_TOUCH) {
      int curOffset = getTopAndBottomOffset();
      // An offset of 0 means fully expanded and -totalScrollRange means fully collapsed. A
      // negative dy at 0, or a positive dy at the collapsed limit, cannot move the bar any
      // further.
      if ((dy < 0 && curOffset == 0) || (dy > 0
          && curOffset == -child.getTotalScrollRange())) {
        ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
      }
    }
  }
}

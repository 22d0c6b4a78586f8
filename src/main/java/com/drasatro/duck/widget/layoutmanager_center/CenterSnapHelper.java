/*
 * Snaps a RecyclerView that uses ViewPagerLayoutManager to whole items. A fling is replaced by a
 * smooth scroll to the current item or its neighbour, and a scroll that settles idle is followed
 * by a smooth scroll that centres the current item. The snapping flag marks a scroll that this
 * class started, so the idle state that ends it does not trigger another snap; a new drag clears
 * the flag.
 */
package com.drasatro.duck.widget.layoutmanager_center;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 配合 ViewPagerLayoutManager：滚动停下时把离中心最近的条目滚到正中；
 * 快速滑动时按方向前进/后退一项后对齐。
 */
public class CenterSnapHelper extends RecyclerView.OnFlingListener {

    private RecyclerView recyclerView;
    private boolean snapping;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                snapping = false;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (snapping) {
                    snapping = false;
                } else {
                    snapToCenter();
                }
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same view again does nothing, and switching views first removes both
        // listeners from the old one.
        if (this.recyclerView == recyclerView) return;
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setOnFlingListener(this);
        }
    }

    private ViewPagerLayoutManager layoutManager() {
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        return lm instanceof ViewPagerLayoutManager ? (ViewPagerLayoutManager) lm : null;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        ViewPagerLayoutManager lm = layoutManager();
        if (lm == null || lm.getItemCount() == 0) return false;
        int velocity = lm.canScrollHorizontally() ? velocityX : velocityY;
        int position = lm.getCurrentPosition();
        int distance = lm.getOffsetToPosition(position);
        // A positive velocity advances one item only when the offset to the current item is zero
        // or negative, and a negative velocity goes back only when it is zero or positive; any
        // other fling settles on the current item.
        if (velocity > 0 && distance <= 0) position++;
        else if (velocity < 0 && distance >= 0) position--;
        position = Math.max(0, Math.min(position, lm.getItemCount() - 1));
        scrollToPosition(lm, position);
        // Returning true claims the fling, so the RecyclerView does not run its own fling.
        return true;
    }

    private void snapToCenter() {
        ViewPagerLayoutManager lm = layoutManager();
        if (lm == null || lm.getItemCount() == 0) return;
        scrollToPosition(lm, lm.getCurrentPosition());
    }

    private void scrollToPosition(ViewPagerLayoutManager lm, int position) {
        int delta = lm.getOffsetToPosition(position);
        // A zero offset leaves snapping unset, because no scroll, and so no later idle state, will
        // follow.
        if (delta == 0) return;
        snapping = true;
        if (lm.canScrollHorizontally()) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }
}

/*
 * Positions RecyclerView items one interval apart along a single axis, using one float, offset, as
 * the whole scroll state. The first layout measures item 0 and keeps its size as the spacing for
 * all items. Both layout and scrolling clamp offset between the first and last item. Each pass
 * lays out only the items near the container and passes each one's signed distance from the centre
 * to the subclass hook. A LinearSmoothScroller uses the same distance math to centre a target.
 * When scrolling goes idle, the nearest item is compared with the last selected one, and a change
 * goes to the listener.
 */
package com.drasatro.duck.widget.layoutmanager_center;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 以中心为基准逐页排列条目的 LayoutManager：offset 为已滚动距离，第 i 项的中心位于
 * 「容器中心 + i * interval - offset」，interval = 条目尺寸 + itemSpace。滚动停下时若当前页
 * （离中心最近的条目）变化则回调 OnPageChangeListener。子类通过 setItemViewProperty 改变条目外观。
 */
public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /**
     * onPageScrollStateChanged receives every RecyclerView scroll state. onPageSelected is called
     * only when the centred item has changed by the time scrolling turns idle.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    protected final int orientation;
    protected final int itemSpace;
    /**
     * Scrolled pixels along the axis. 0 centres item 0, and interval times i centres item i.
     */
    protected float offset;
    /**
     * Decorated size of item 0, set on the first layout while either value is 0. It is then kept
     * for spacing whatever size later items have.
     */
    protected int itemWidth;
    protected int itemHeight;
    /**
     * -1 until a layout records the current page. It is reset to -1 when the adapter changes, so
     * the first page is recorded rather than reported.
     */
    private int lastSelected = -1;
    private OnPageChangeListener onPageChangeListener;

    public ViewPagerLayoutManager(Context context, int itemSpace, int orientation) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
    }

    /** 条目离中心的距离为 targetOffset 时如何显示 */
    protected abstract void setItemViewProperty(View itemView, float targetOffset);

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    public int getInterval() {
        // Distance between neighbouring item centres, e.g. width 300 with itemSpace 20 gives 320.
        return (orientation == HORIZONTAL ? itemWidth : itemHeight) + itemSpace;
    }

    private float maxOffset() {
        // Offset that centres the last item, and 0 when there are no items or only one.
        return Math.max(0, (getItemCount() - 1) * getInterval());
    }

    public int getCurrentPosition() {
        int interval = getInterval();
        if (interval <= 0 || getItemCount() == 0) return 0;
        // Rounds to the nearest page, e.g. offset 470 at interval 320 is 1.47, so page 1. The
        // result is then clamped into the item range.
        int position = Math.round(offset / interval);
        return Math.max(0, Math.min(position, getItemCount() - 1));
    }

    /** 把 position 移到中心还需滚动的距离 */
    public int getOffsetToPosition(int position) {
        // Positive means the view must scroll forward, e.g. position 2, interval 320 and offset
        // 100 give 540.
        return Math.round(position * getInterval() - offset);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views are recycled and offset is reset, so a later refill starts at
        // item 0.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Item size comes from a measured item 0 only once. A scrap view is fetched, measured and
        // recycled without being added.
        if (itemWidth == 0 || itemHeight == 0) {
            View scrap = recycler.getViewForPosition(0);
            measureChildWithMargins(scrap, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(scrap);
            itemHeight = getDecoratedMeasuredHeight(scrap);
            recycler.recycleView(scrap);
        }
        // Re-clamped because the item count may have shrunk, or scrollToPosition may have set an
        // offset since the last layout.
        offset = Math.max(0, Math.min(offset, maxOffset()));
        layoutItems(recycler, state);
        if (lastSelected < 0) lastSelected = getCurrentPosition();
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every attached view goes to scrap first. Views needed again are taken back from it by
        // getViewForPosition, and whatever stays in scrap is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int interval = getInterval();
        if (interval <= 0) return;
        int containerSize = orientation == HORIZONTAL ? getWidth() : getHeight();
        int half = containerSize / 2;
        // Visible range plus one extra item on each side. With offset 640, half 540 and interval
        // 320, items 0 to 5 are laid out when that many exist.
        int first = Math.max(0, (int) Math.floor((offset - half) / interval) - 1);
        int last = Math.min(state.getItemCount() - 1, (int) Math.ceil((offset + half) / interval) + 1);
        for (int i = first; i <= last; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // Signed distance of item i's centre from the container centre. It is negative for
            // items before the centre.
            float targetOffset = i * interval - offset;
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left;
            int top;
            if (orientation == HORIZONTAL) {
                // Shifts the view's centre from the container centre by targetOffset along the
                // axis and centres it across the other axis.
                left = Math.round(getWidth() / 2f + targetOffset - w / 2f);
                top = (getHeight() - h) / 2;
            } else {
                left = (getWidth() - w) / 2;
                top = Math.round(getHeight() / 2f + targetOffset - h / 2f);
            }
            layoutDecorated(view, left, top, left + w, top + h);
            setItemViewProperty(view, targetOffset);
        }
        // Iterates over a copy because removing views changes the scrap list.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Before the first layout adds views, nothing is consumed.
        if (getChildCount() == 0 || delta == 0) return 0;
        // Clamping stops the scroll at both ends. Returning less than delta tells RecyclerView the
        // edge was reached. Example: offset 10 and delta -30 clamp to 0 and return -10.
        float target = Math.max(0, Math.min(offset + delta, maxOffset()));
        int consumed = Math.round(target - offset);
        offset = target;
        layoutItems(recycler, state);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        // Not clamped here. The layout requested next clamps it to the valid range.
        offset = position * getInterval();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Only the sign is given, as the direction toward the target. The exact distance
                // comes from calculateDx/DyToMakeVisible once the target view is found.
                float d = targetPosition * getInterval() - offset;
                return orientation == HORIZONTAL ? new PointF(Math.signum(d), 0) : new PointF(0, Math.signum(d));
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                // LinearSmoothScroller scrolls by the negation of this value, so the final move is
                // exactly getOffsetToPosition, centring the target. snapPreference is not used.
                return orientation == HORIZONTAL ? -getOffsetToPosition(getTargetPosition()) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                return orientation == VERTICAL ? -getOffsetToPosition(getTargetPosition()) : 0;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The listener sees every state. Selection is checked only on idle, so a fling that passes
        // several items reports just the one it stops on.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != lastSelected) {
                lastSelected = position;
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // A new adapter starts at item 0 with no recorded page, so the next layout records the
        // current page without a callback.
        removeAllViews();
        offset = 0;
        lastSelected = -1;
    }
}

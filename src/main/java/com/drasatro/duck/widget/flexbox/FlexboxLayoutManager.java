/*
 * Wrapping-row layout manager for RecyclerView: each layout pass lays out every item from position
 * 0, filling rows left to right until the next item would overflow the width, then aligning each
 * row's items by justifyContent. verticalOffset is the scroll position in px and contentHeight is
 * the total height from the last pass. scrollVerticallyBy only shifts the attached children within
 * 0..contentHeight minus the view height; it never adds or recycles views.
 */
package com.drasatro.duck.widget.flexbox;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局的 RecyclerView LayoutManager：条目从左到右排列，一行放不下时换行（{@link FlexWrap#WRAP}），
 * 每行按 {@link JustifyContent} 分配剩余宽度，整体纵向滚动。
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int justifyContent = JustifyContent.FLEX_START;
    private int verticalOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(@JustifyContent int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int available = right - left;
        int top = getPaddingTop();

        int lineStart = 0;
        while (lineStart < itemCount) {
            // 收集一行
            int lineWidth = 0;
            int lineHeight = 0;
            int end = lineStart;
            java.util.List<View> line = new java.util.ArrayList<>();
            // An item that does not fit has already been added and measured, so it is recycled and
            // then fetched again as the first item of the next row.
            while (end < itemCount) {
                View view = recycler.getViewForPosition(end);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int w = getDecoratedMeasuredWidth(view) + margins(view, true);
                // The first item of a row is always accepted, even when it is wider than the
                // available width, so an oversized item takes a row alone and the loop cannot
                // stall.
                if (!line.isEmpty() && lineWidth + w > available) {
                    removeAndRecycleView(view, recycler);
                    break;
                }
                line.add(view);
                lineWidth += w;
                lineHeight = Math.max(lineHeight, getDecoratedMeasuredHeight(view) + margins(view, false));
                end++;
            }
            // Rows are placed at their content position minus verticalOffset, so a relayout keeps
            // the current scroll.
            layoutLine(line, left, available, lineWidth, top - verticalOffset);
            top += lineHeight;
            lineStart = end;
        }
        contentHeight = top + getPaddingBottom();
        // If the content shrank below the scroll position, the offset is pulled back to the new
        // maximum and the children are shifted down by the difference; an offset of 500 with a
        // maximum of 300 moves them 200 px down.
        int maxOffset = Math.max(0, contentHeight - getHeight());
        if (verticalOffset > maxOffset) {
            int fix = verticalOffset - maxOffset;
            verticalOffset = maxOffset;
            offsetChildrenVertical(fix);
        }
    }

    private void layoutLine(java.util.List<View> line, int left, int available, int lineWidth, int top) {
        // Overflowing rows get a free width of 0, so every mode then starts at the left edge with
        // no gap.
        int free = Math.max(0, available - lineWidth);
        int n = line.size();
        float start;
        float gap;
        switch (justifyContent) {
            case JustifyContent.FLEX_END:
                start = free;
                gap = 0;
                break;
            case JustifyContent.CENTER:
                start = free / 2f;
                gap = 0;
                break;
            case JustifyContent.SPACE_BETWEEN:
                start = 0;
                // With 100 px free and 3 items, SPACE_BETWEEN puts 50 between items, SPACE_AROUND
                // puts 33.3 between them and 16.7 before the first, and SPACE_EVENLY puts 25
                // before the first and between items.
                gap = n > 1 ? free / (float) (n - 1) : 0;
                break;
            case JustifyContent.SPACE_AROUND:
                gap = free / (float) n;
                start = gap / 2;
                break;
            case JustifyContent.SPACE_EVENLY:
                gap = free / (float) (n + 1);
                start = gap;
                break;
            default:
                start = 0;
                gap = 0;
        }
        float x = left + start;
        for (View view : line) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // x stays a float so that fractional gaps add up without drift; only each item's left
            // edge is rounded.
            int l = Math.round(x) + lp.leftMargin;
            int t = top + lp.topMargin;
            layoutDecorated(view, l, t, l + getDecoratedMeasuredWidth(view), t + getDecoratedMeasuredHeight(view));
            x += getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin + gap;
        }
    }

    private int margins(View view, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        // dy is clamped so the offset stays within 0..maxOffset, and only the clamped amount is
        // reported as consumed.
        int target = Math.max(0, Math.min(verticalOffset + dy, maxOffset));
        int consumed = target - verticalOffset;
        verticalOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}

/*
 * Lays every adapter item out as a child in a paged grid with rowCount by colCount cells per page.
 * Pages sit side by side at multiples of the view width, and page changes scroll this view
 * horizontally. Touch passes through onInterceptTouchEvent and onTouchEvent. A GestureDetector
 * turns taps and long presses into performTap and performLongPress. A horizontal move past the
 * touch slop scrolls pages. After a long press, if a rearrange listener is set, the pressed cell
 * follows the finger until release. Layout and hit testing share one mapping: index = page *
 * rowCount * colCount + row * colCount + col. Every adapter change rebuilds all children.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

/**
 * 分页网格：adapter 的每一项按 rowCount x colCount 排成一页，页与页横向排列，横滑翻页。
 * 单击回调 OnItemClickListener 与 OnClickXYInChildRectListener（附点在格子内的坐标），
 * 长按回调 OnItemLongClickListener；设置了 OnRearrangeListener 时长按后可拖动格子，松手时回调新旧位置。
 */
public class DraggableGridViewPager extends ViewGroup {

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    public interface OnClickXYInChildRectListener {
        void onClick(int position, int x, int y, View child);
    }

    /**
     * The default grid is 4 rows by 5 columns, 20 cells per page; each setter clamps to at least
     * 1, which also keeps the cell-size divisions from dividing by zero.
     */
    private int rowCount = 4;
    private int colCount = 5;
    private ListAdapter adapter;
    /**
     * The selected page index; only scrollToPage changes it, so during a swipe it can differ from
     * the visible scroll position.
     */
    private int currentPage;

    private ViewPager.OnPageChangeListener onPageChangeListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private OnRearrangeListener onRearrangeListener;
    private OnClickXYInChildRectListener onClickXYInChildRectListener;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    /**
     * downX marks where the gesture began and decides the page turn; lastX is the previous move
     * position, used for incremental scrolling.
     */
    private float downX;
    private float lastX;
    /**
     * isBeingDragged means a horizontal page swipe is active; draggedIndex is the child lifted by
     * a long press for rearranging, or -1 when idle.
     */
    private boolean isBeingDragged;
    private int draggedIndex = -1;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both a change and an invalidation rebuild every child from the adapter.
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongPress(e.getX(), e.getY());
            }
        });
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = Math.max(rowCount, 1);
        requestLayout();
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = Math.max(colCount, 1);
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from repopulating this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populate();
    }

    public int getPageCount() {
        if (adapter == null) return 0;
        int perPage = rowCount * colCount;
        // Ceiling division: 21 items at 20 per page give 2 pages, 20 items give 1, and 0 items
        // give 0.
        return (adapter.getCount() + perPage - 1) / perPage;
    }

    public int getCurrentItem() {
        return currentPage;
    }

    public void setCurrentItem(int page) {
        setCurrentItem(page, false);
    }

    public void setCurrentItem(int page, boolean smoothScroll) {
        int pageCount = getPageCount();
        // The page is clamped to one that exists: with 3 pages, 5 becomes 2 and -1 becomes 0; with
        // no pages the upper bound is -1, so the result is 0.
        int target = Math.max(0, Math.min(page, pageCount - 1));
        scrollToPage(target, smoothScroll);
    }

    public void setCurrentPageIndex(int page) {
        setCurrentItem(page, true);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    public void setOnClickXYInChildRectListener(OnClickXYInChildRectListener listener) {
        this.onClickXYInChildRectListener = listener;
    }

    private void populate() {
        // Every rebuild discards all children and asks the adapter for fresh views, passing no
        // convertView.
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                // Passing true for preventRequestLayout adds each child without a layout request;
                // the single requestLayout below covers them all.
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
        }
        int pageCount = getPageCount();
        // If removed items leave the current page out of range, the view jumps without animation
        // to the last remaining page, or to page 0 when empty.
        if (currentPage > 0 && currentPage >= pageCount) {
            scrollToPage(Math.max(pageCount - 1, 0), false);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get MATCH_PARENT params, though onMeasure sizes each one to exactly one cell.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / colCount;
    }

    private int cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size its parent offers; pages beyond the first lie past the
        // width and are reached by scrolling.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Cell size comes from the spec size because getWidth is not valid yet; a negative result
        // from large padding is clamped to 0 below.
        int cw = (width - getPaddingLeft() - getPaddingRight()) / colCount;
        int ch = (height - getPaddingTop() - getPaddingBottom()) / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(cw, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(ch, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int perPage = rowCount * colCount;
        // One page is exactly the view's width, the same page width that scrolling and hit testing
        // divide by.
        int pageWidth = r - l;
        int cw = cellWidth();
        int ch = cellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / perPage;
            int inPage = i % perPage;
            // With a 4x5 grid, index 27 is page 1, in-page 7, column 2 and row 1: one page width
            // plus padding plus two cell widths across, one cell height down.
            int left = page * pageWidth + getPaddingLeft() + (inPage % colCount) * cw;
            int top = getPaddingTop() + (inPage / colCount) * ch;
            getChildAt(i).layout(left, top, left + cw, top + ch);
        }
        // After a size change the scroll offset is recomputed so the current page stays in view at
        // the new width.
        if (changed) {
            scrollTo(currentPage * pageWidth, 0);
        }
    }

    /**
     * 点 (x, y)（本控件坐标）所在格子的下标，不在任何格子上时为 -1
     */
    private int indexAt(float x, float y) {
        int cw = cellWidth();
        int ch = cellHeight();
        if (cw <= 0 || ch <= 0) return -1;
        // The touch x is shifted by the scroll offset into content coordinates before dividing by
        // the page width.
        float contentX = x + getScrollX();
        int page = (int) (contentX / getWidth());
        int col = (int) ((contentX - page * getWidth() - getPaddingLeft()) / cw);
        int row = (int) ((y - getPaddingTop()) / ch);
        // Points in the padding or past the grid give -1, and an empty cell on a partly filled
        // last page fails the child-count test.
        if (col < 0 || col >= colCount || row < 0 || row >= rowCount) return -1;
        int index = page * rowCount * colCount + row * colCount + col;
        return index < getChildCount() ? index : -1;
    }

    private void performTap(float x, float y) {
        int index = indexAt(x, y);
        if (index < 0) return;
        View child = getChildAt(index);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, child, index, adapter.getItemId(index));
        }
        if (onClickXYInChildRectListener != null) {
            Rect rect = new Rect();
            child.getHitRect(rect);
            // The tap point is made relative to the child's hit rectangle, both in content
            // coordinates, so a tap 10 px right of a cell's left edge reports x 10.
            int cx = (int) (x + getScrollX()) - rect.left;
            int cy = (int) y - rect.top;
            onClickXYInChildRectListener.onClick(index, cx, cy, child);
        }
    }

    private void performLongPress(float x, float y) {
        int index = indexAt(x, y);
        // A long press during a page swipe is ignored.
        if (index < 0 || isBeingDragged) return;
        View child = getChildAt(index);
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, child, index, adapter.getItemId(index));
        }
        // Rearranging starts only when a rearrange listener is set: the cell is dimmed and
        // enlarged, and the parent is told not to intercept so it cannot take over the drag.
        if (onRearrangeListener != null) {
            draggedIndex = index;
            child.setAlpha(0.6f);
            child.setScaleX(1.1f);
            child.setScaleY(1.1f);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Feeding the down event here lets the detector start timing taps and long presses
                // even if a child then takes the event.
                downX = lastX = ev.getX();
                isBeingDragged = false;
                gestureDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the slop, while no cell is lifted, claims the gesture for
                // paging, and later events go to onTouchEvent.
                if (Math.abs(ev.getX() - downX) > touchSlop && draggedIndex < 0) {
                    isBeingDragged = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                // While a cell is lifted, moves are intercepted so the drag continues here even
                // over other children.
                return draggedIndex >= 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector is skipped while paging or rearranging, so a swipe or a drop does not also
        // fire a tap.
        if (draggedIndex < 0 && !isBeingDragged) {
            gestureDetector.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch during an animated page change stops the animation where it is.
                if (!scroller.isFinished()) scroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedIndex >= 0) {
                    View child = getChildAt(draggedIndex);
                    // The lifted cell's center follows the finger: its translation is the finger's
                    // content position minus the cell's layout center.
                    child.setTranslationX(ev.getX() + getScrollX() - child.getLeft() - child.getWidth() / 2f);
                    child.setTranslationY(ev.getY() - child.getTop() - child.getHeight() / 2f);
                    return true;
                }
                if (!isBeingDragged && Math.abs(ev.getX() - downX) > touchSlop) {
                    isBeingDragged = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isBeingDragged) {
                    // dx is the finger's movement since the last event, reversed: a 30 px move
                    // left scrolls the content 30 px further right, clamped between the first and
                    // last page.
                    int dx = (int) (lastX - ev.getX());
                    int max = Math.max(getPageCount() - 1, 0) * getWidth();
                    scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedIndex >= 0) {
                    // Only a release picks a drop target; a cancel passes -1, which restores the
                    // cell without reporting a rearrange.
                    finishRearrange(ev.getActionMasked() == MotionEvent.ACTION_UP
                            ? indexAt(ev.getX(), ev.getY()) : -1);
                } else if (isBeingDragged) {
                    float moved = downX - ev.getX();
                    int page = currentPage;
                    // The swipe must exceed a quarter of the width: on a 1000 px view a 300 px
                    // leftward swipe moves forward one page and a 200 px one snaps back;
                    // setCurrentItem clamps at both ends.
                    if (moved > getWidth() / 4f) page++;
                    else if (moved < -getWidth() / 4f) page--;
                    setCurrentItem(page, true);
                }
                isBeingDragged = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * The lifted look is reset and draggedIndex cleared before the callback. The callback fires
     * only for a valid target that differs from the start. Children are not reordered here; the
     * listener receives the old and new indices.
     */
    private void finishRearrange(int newIndex) {
        View child = getChildAt(draggedIndex);
        child.setAlpha(1f);
        child.setScaleX(1f);
        child.setScaleY(1f);
        child.setTranslationX(0f);
        child.setTranslationY(0f);
        int oldIndex = draggedIndex;
        draggedIndex = -1;
        if (onRearrangeListener != null && newIndex >= 0 && newIndex != oldIndex) {
            onRearrangeListener.onRearrange(oldIndex, newIndex);
        }
    }

    private void scrollToPage(int page, boolean smooth) {
        int target = page * getWidth();
        // Animation needs a known width; before layout the move is immediate. The scroller runs
        // for 300 ms, advanced frame by frame in computeScroll.
        if (smooth && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            postInvalidateOnAnimation();
        } else {
            if (!scroller.isFinished()) scroller.abortAnimation();
            scrollTo(target, 0);
        }
        // currentPage and onPageSelected change as soon as a different target is chosen, before
        // any animation finishes.
        if (page != currentPage) {
            currentPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and schedules another frame until
        // computeScrollOffset reports the scroll finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}

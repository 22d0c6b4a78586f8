/*
 * Draws a fixed-column grid whose cell contents come from a GridCanvasAdapter, sizes its own
 * height to the item count, and turns taps into item indexes for an OnItemClickListener. Touch
 * events record the finger position and pressed state, which both the pressed-cell highlight while
 * drawing and the click handler read. When the direct parent is a NestedScrollView, only the rows
 * in the scrolled window are drawn, and scroll changes trigger redraws. In the layout editor a
 * preview of preCount placeholder circles is drawn instead.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import com.drasatro.duck.R;

public class GridCanvasView extends View implements View.OnClickListener {

    /**
     * Cleared once a drag moves more than 50 px vertically from the down point, so a scroll
     * gesture does not fire an item click.
     */
    private boolean isClick = true;
    private float mX, mY;   //记录点击的位置
    private int mLineHeight = 0;  //行高
    private int mLineWidth;  //列宽
    private int columnCount = 4;  //列数
    private int preCount;   //edit模式的预览数量

    private NestedScrollView mScrollView;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GridCanvasAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * First item index of the last seen scroll window; starting at -1 makes the first scroll event
     * always redraw.
     */
    private int mStartIndex = -1;
    private boolean mPartialRow;
    /**
     * True between ACTION_DOWN and ACTION_UP, or until scrolling starts; drives the pressed-cell
     * highlight.
     */
    private boolean isTouch;

    public GridCanvasView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public GridCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridCanvasView);
        preCount = ta.getInt(R.styleable.GridCanvasView_preCount, 7);
        columnCount = ta.getInt(R.styleable.GridCanvasView_column, 4);
        mLineHeight = ta.getDimensionPixelSize(R.styleable.GridCanvasView_lineHeight, 80);
        mCirclePaint.setColor(0x30ff0000);
        mCirclePaint.setStyle(Paint.Style.FILL);
        ta.recycle();
        setOnClickListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isInEditMode()) {
            onEditModeDraw(canvas);
            return;
        }
        if (null == mAdapter) {
            return;
        }
        if (null != mScrollView) {
            onDrawScroll(canvas);
            return;
        }
        int count = mAdapter.getCount();
        if (count <= 0) {
            return;
        }
        int position = getTouchPosition();
        mLineWidth = getWidth() / columnCount;
        // Rows are rounded up, e.g. 10 items in 4 columns give 2 + 1 = 3 rows, and the inner check
        // stops at the last partial row.
        int row = count / columnCount + (count % columnCount > 0 ? 1 : 0);
        for (int j = 0, index = 0; j < row; j++) {
            for (int i = 0; i < columnCount; i++, index++) {
                if (index >= count) {
                    return;
                }
                mAdapter.onDrawItem(canvas, position == index, index,
                        i * mLineWidth, j * mLineHeight,
                        (i + 1) * mLineWidth, (j + 1) * mLineHeight);
            }
        }
    }

    /** 带 NestedScrollView 的绘制 */
    protected void onDrawScroll(Canvas canvas) {
        if (mLineHeight == 0) {
            return;
        }
        // Example with 80 px rows, 4 columns, scrollY 200 and a 400 px viewport: start is row 2,
        // so index 8; end is 5 visible rows plus 1 for the partly shown row, so 8 + 24 = 32; items
        // 8 to 31 are drawn from y = 160.
        int scrollY = mScrollView.getScrollY();
        int start = (scrollY / mLineHeight) + (scrollY % mLineHeight > 0 ? 0 : 0);
        start *= columnCount;
        int end = (mScrollView.getHeight() / mLineHeight) + (scrollY % mLineHeight > 0 ? 1 : 0);
        end = start + (end * columnCount);
        Log.e("draw", start + "  --  " + end + "  --  " + mScrollView.getHeight() + "  --  " + scrollY + "  --  " + mLineHeight);
        if (end <= 0) {
            invalidate();
            return;
        }
        int position = getTouchPosition();
        // Top pixel of the first visible row, added to every cell so cells land at their absolute
        // position inside the scrolled content.
        int defHeight = (start / columnCount) * mLineHeight;
        mLineWidth = getWidth() / columnCount;
        int row = end / columnCount + (end % columnCount > 0 ? 1 : 0);
        for (int j = 0; j < row; j++) {
            for (int i = 0; i < columnCount; i++, start++) {
                // The loop counts rows from zero but stops at the window end or the adapter's last
                // item, whichever comes first.
                if (start >= end || start >= mAdapter.getCount()) {
                    return;
                }
                mAdapter.onDrawItem(canvas, position == start, start,
                        i * mLineWidth, defHeight + j * mLineHeight,
                        (i + 1) * mLineWidth, defHeight + (j + 1) * mLineHeight);
            }
        }
    }

    /**
     * Redraws only when the drawn row range changes, or to drop a pressed highlight once
     * scrolling starts.
     */
    private void onScrollChange() {
        int scrollY = mScrollView.getScrollY();
        int start = (scrollY / mLineHeight) + (scrollY % mLineHeight > 0 ? 0 : 0);
        start *= columnCount;
        // A row cut off at the top changes how many rows the draw pass covers, so it is tracked
        // along with the start index.
        boolean partial = scrollY % mLineHeight > 0;
        if (start == mStartIndex && partial == mPartialRow) {
            if (isTouch) {
                isTouch = false;
                invalidate();
            }
            return;
        }
        isTouch = false;
        invalidate();
        mStartIndex = start;
        mPartialRow = partial;
    }

    /**
     * Uses preCount and the styled attributes so the layout editor shows a sized grid without any
     * adapter.
     */
    private void onEditModeDraw(Canvas canvas) {
        if (preCount <= 0) {
            return;
        }
        mLineWidth = getWidth() / columnCount;
        int row = preCount / columnCount + (preCount % columnCount > 0 ? 1 : 0);
        for (int j = 0, index = 0; j < row; j++) {
            for (int i = 0; i < columnCount; i++, index++) {
                if (index >= preCount) {
                    return;
                }
                onDrawItem(canvas, index, "数据" + index,
                        i * mLineWidth, j * mLineHeight,
                        mLineWidth, mLineHeight);
            }
        }
    }

    private void onDrawItem(Canvas canvas, int position, String what,
                            int left, int top, int width, int height) {
        int x = left + width / 2;
        int y = top + height / 2;
        int r1 = height / 5 * 2;
        int r2 = height / 6;
        canvas.drawCircle(x, y, r1, mCirclePaint);
    }

    @Override
    public void onClick(View v) {
        if (!isClick) return;
        if (null == mAdapter) {
            return;
        }
        // Both sizes are set only after a draw and a line height are present; dividing by zero
        // below is avoided this way.
        if (mLineWidth == 0 || mLineHeight == 0) {
            return;
        }
        // Taps in the left or right padding are ignored.
        if (mX <= getPaddingLeft() || mX >= getWidth() - getPaddingRight()) {
            return;
        }
        // Columns past the last are folded into the last column.
        int column = (int) mX / mLineWidth;
        if (column >= columnCount) {
            column = columnCount - 1;
        }
        // mX and mY hold the ACTION_UP position, so the cell is where the finger lifted; e.g. with
        // 100 px columns and 80 px rows, a tap at (250, 170) gives column 2, row 2, index 10.
        int row = (int) mY / mLineHeight;
        int index = row * columnCount + column;
        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(index);
        }
    }

    /**
     * Highlights a cell only while pressed and only when a click listener exists, so grids without
     * a listener never show a pressed cell.
     */
    private int getTouchPosition() {
        if (!isTouch) {
            return -1;
        }
        if (mLineWidth == 0 || mLineHeight == 0) {
            return -1;
        }
        int column = (int) mX / mLineWidth;
        if (column >= columnCount) {
            column = columnCount - 1;
        }
        int row = (int) mY / mLineHeight;
        int index = row * columnCount + column;
        if (index < 0 || index >= mAdapter.getCount()) {
            return -1;
        }
        if (null != mOnItemClickListener) {
            return index;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch gestures are not handled here at all.
        if (event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                isClick = true;
                isTouch = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The up position is stored before super.onTouchEvent runs, which is what performs
                // the click that reaches onClick.
                mX = event.getX();
                mY = event.getY();
                isTouch = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClick) {
                    isClick = Math.abs(event.getY() - mY) <= 50;
                }
                break;
        }
        // The super call keeps the standard click detection that calls the listener set in the
        // constructors.
        return super.onTouchEvent(event);
    }

    void notifyDataSetChanged() {
        if (null == mAdapter) {
            return;
        }
        invalidate();
    }

    public void setLineHeight(int height) {
        mLineHeight = height;
        requestLayout();
    }

    public void setColumnCount(int column) {
        columnCount = column;
        notifyDataSetChanged();
    }

    public void setAdapter(final GridCanvasAdapter adapter) {
        if (null == adapter) {
            return;
        }
        // The adapter is bound at once, but mAdapter is assigned on the next message-loop turn;
        // until then draw and onMeasure behave as if no adapter were set.
        adapter.bindCanvasView(this);
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter = adapter;
                requestLayout();
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (null == parent) {
            return;
        }
        if (parent instanceof NestedScrollView) {
            mScrollView = (NestedScrollView) parent;
            // The listener type used here exists on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        GridCanvasView.this.onScrollChange();
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter != null) {
            // The view height is forced to rows times line height, rounding up a partial row, e.g.
            // 10 items, 4 columns, 80 px lines give 240 px.
            int rows = (mAdapter.getCount() / columnCount + ((mAdapter.getCount() % columnCount > 0) ? 1 : 0)) * mLineHeight;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(rows, View.MeasureSpec.EXACTLY);
        }
        // Edit-mode sizing runs after the adapter branch and overrides it, matching the preview
        // that draw renders.
        if (isInEditMode()) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((preCount / columnCount + (preCount % columnCount > 0 ? 1 : 0)) * mLineHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}

/*
 * Draws the data as rows around a centre line, with mScrollOffsetY as the only scroll state. Drags
 * change the offset directly. Flings, snaps, taps and smooth selection run a Scroller that
 * computeScroll steps frame by frame. When a Scroller run finishes, onScrollFinished rounds to a
 * whole row, sets the raw and wrapped indices, and notifies the listener only if the wrapped index
 * changed. Cyclic mode wraps raw indices with floorMod and nearly removes the offset bounds.
 * setData, the look setters and non-animated selection rebuild the offset from the raw index.
 */
package com.drasatro.duck.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scrolling wheel of text items. The item at the centre row is the selected one; the
 * wheel snaps to a whole item when a drag or fling ends and then reports the selection.
 */
public class WheelView<T> extends View {

  /** No divider lines around the selected row. */
  public static final int DIVIDER_TYPE_NONE = 0;
  /** A line above and below the selected row, across the full width. */
  public static final int DIVIDER_TYPE_LINE = 1;

  /**
   * Milliseconds used for snaps, taps and cancels, and for smooth selection when no positive
   * duration is given.
   */
  private static final int DEFAULT_SCROLL_DURATION = 250;

  public interface OnItemSelectedListener<T> {
    void onItemSelected(WheelView<T> wheelView, T data, int position);
  }

  private List<T> mData = new ArrayList<>();
  private OnItemSelectedListener<T> mOnItemSelectedListener;

  private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Scroller mScroller;
  private VelocityTracker mVelocityTracker;
  private final int mTouchSlop;
  private final int mMinFlingVelocity;
  private final int mMaxFlingVelocity;

  private float mTextSize;
  private float mLineSpacing;
  private int mVisibleItems = 5;
  private boolean mCyclic;
  private boolean mCurved;
  private int mDividerType = DIVIDER_TYPE_NONE;
  private Typeface mTypeface = Typeface.DEFAULT;
  private boolean mBoldSelected;
  private int mSelectedTextColor = Color.BLACK;
  private int mNormalTextColor = Color.GRAY;

  /** Pixel offset of the wheel: raw item index i sits at the centre when this equals i * itemHeight. */
  private int mScrollOffsetY;
  /** Raw (not wrapped) index of the selected item. */
  private int mRawIndex;
  /** Wrapped index of the selected item; kept apart so a list refilled in place keeps it. */
  private int mPosition;
  /**
   * Last index sent to the listener, or set without animation, so a scroll that ends on the same
   * item sends nothing.
   */
  private int mLastReportedPosition = -1;

  private float mLastTouchY;
  private float mDownY;
  /**
   * Set once the finger moves past the touch slop. Without it, the lift is handled as a tap.
   */
  private boolean mDragging;

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mScroller = new Scroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    mTouchSlop = configuration.getScaledTouchSlop();
    mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    mTextSize = dp(15);
    mLineSpacing = dp(2);
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mTextPaint.setTextSize(mTextSize);
    mDividerPaint.setStrokeWidth(Math.max(1f, dp(0.5f)));
  }

  private float dp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  // ---- data ----

  public void setData(List<T> data) {
    // The given list itself is kept, not copied.
    mData = data == null ? new ArrayList<T>() : data;
    mScroller.forceFinished(true);
    int size = mData.size();
    // Keeps the earlier wrapped index, clamped into the new size: index 7 with 5 items becomes 4,
    // and an empty list gives 0.
    int position = size == 0 ? 0 : Math.min(Math.max(mPosition, 0), size - 1);
    mPosition = position;
    mRawIndex = position;
    // Stops any running scroll and jumps to that row without notifying the listener.
    mScrollOffsetY = mRawIndex * getItemHeight();
    requestLayout();
    invalidate();
  }

  public List<T> getData() {
    return mData;
  }

  /** The wrapped index of the selected item, 0 until data is set. */
  public int getCurrentPosition() {
    // While there is no data, 0 is returned regardless of the stored index.
    return mData.isEmpty() ? 0 : mPosition;
  }

  /** The selected item, or null while the wheel holds no data. */
  public T getSelectedItemData() {
    if (mData.isEmpty()) {
      return null;
    }
    return mData.get(getCurrentPosition());
  }

  public Scroller getScroller() {
    return mScroller;
  }

  public void setSelectedItemPosition(int position, boolean smoothScroll) {
    setSelectedItemPosition(position, smoothScroll, 0);
  }

  public void setSelectedItemPosition(int position, boolean smoothScroll, int duration) {
    int size = mData.size();
    if (size == 0) {
      return;
    }
    if (!mCyclic) {
      position = Math.min(Math.max(position, 0), size - 1);
    } else {
      // Pick the raw index nearest to the current one that shows this item.
      int current = getCurrentPosition();
      // Example: size 10, current 9, target 1. nearestDelta gives 2, so the wheel moves two rows
      // forward across the wrap rather than eight back.
      position = mRawIndex + nearestDelta(current, position, size);
    }
    int itemHeight = getItemHeight();
    if (smoothScroll) {
      mScroller.forceFinished(true);
      // A smooth move only starts the Scroller. The indices and the callback follow in
      // onScrollFinished.
      int dy = position * itemHeight - mScrollOffsetY;
      mScroller.startScroll(0, mScrollOffsetY, 0, dy, duration > 0 ? duration : DEFAULT_SCROLL_DURATION);
      postInvalidateOnAnimation();
    } else {
      mScroller.forceFinished(true);
      mRawIndex = position;
      mPosition = Math.floorMod(position, size);
      mScrollOffsetY = position * itemHeight;
      // A jump sends no callback, and a later scroll that ends on this item sends none either.
      mLastReportedPosition = mPosition;
      invalidate();
    }
  }

  private static int nearestDelta(int from, int to, int size) {
    int delta = Math.floorMod(to - from, size);
    // Shortest signed step around the ring: size 10 from 2 to 9 gives 7, which is more than 5, so
    // -3. An exact half, such as 5 of 10, stays forward.
    if (delta > size / 2) {
      delta -= size;
    }
    return delta;
  }

  public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
    mOnItemSelectedListener = listener;
  }

  // ---- look ----

  public void setTextSize(float textSize, boolean isDp) {
    mTextSize = isDp ? dp(textSize) : textSize;
    mTextPaint.setTextSize(mTextSize);
    relayout();
  }

  public void setLineSpacing(float lineSpacing, boolean isDp) {
    mLineSpacing = isDp ? dp(lineSpacing) : lineSpacing;
    relayout();
  }

  public void setVisibleItems(int visibleItems) {
    // An odd count keeps the selected row in the middle.
    mVisibleItems = Math.max(1, visibleItems % 2 == 0 ? visibleItems + 1 : visibleItems);
    requestLayout();
    invalidate();
  }

  public void setTypeface(Typeface typeface, boolean isBoldForSelectedItem) {
    mTypeface = typeface == null ? Typeface.DEFAULT : typeface;
    mBoldSelected = isBoldForSelectedItem;
    relayout();
  }

  public void setSelectedItemTextColor(int color) {
    mSelectedTextColor = color;
    invalidate();
  }

  public void setNormalItemTextColor(int color) {
    mNormalTextColor = color;
    invalidate();
  }

  public void setDividerType(int dividerType) {
    mDividerType = dividerType;
    invalidate();
  }

  public void setCurved(boolean curved) {
    mCurved = curved;
    invalidate();
  }

  public boolean isCyclic() {
    return mCyclic;
  }

  public void setCyclic(boolean cyclic) {
    if (mCyclic == cyclic) {
      return;
    }
    // The wrapped index becomes the raw index, so switching modes keeps the same item centred and
    // brings a cyclic raw index back into range.
    int position = getCurrentPosition();
    mCyclic = cyclic;
    mScroller.forceFinished(true);
    mRawIndex = position;
    mScrollOffsetY = position * getItemHeight();
    invalidate();
  }

  private void relayout() {
    // Text size or spacing may change the row height, so the offset is rebuilt from the raw index
    // to keep the same row centred.
    mScrollOffsetY = mRawIndex * getItemHeight();
    requestLayout();
    invalidate();
  }

  private int getItemHeight() {
    Paint.FontMetrics fm = mTextPaint.getFontMetrics();
    // Text ascent-to-descent height plus line spacing, rounded up and at least 1 px, so it is
    // never zero as a divisor.
    return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent + mLineSpacing));
  }

  /**
   * Subclasses may override this to format items. Null items draw no text.
   */
  protected String getItemText(T item) {
    return item == null ? "" : item.toString();
  }

  // ---- measure and draw ----

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Widths are measured in the bold face when the selected row is bold, so the widest item fits
    // either way.
    mTextPaint.setTypeface(mBoldSelected ? Typeface.create(mTypeface, Typeface.BOLD) : mTypeface);
    float maxWidth = 0;
    for (T item : mData) {
      maxWidth = Math.max(maxWidth, mTextPaint.measureText(getItemText(item)));
    }
    int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
    // Tall enough for exactly mVisibleItems rows plus padding.
    int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int size = mData.size();
    int itemHeight = getItemHeight();
    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    // Distance from the centre at which curved rows are smallest, e.g. 3 rows when 5 rows are
    // visible.
    float halfSpan = itemHeight * (mVisibleItems / 2f + 0.5f);

    if (mDividerType == DIVIDER_TYPE_LINE) {
      mDividerPaint.setColor(mNormalTextColor);
      float top = centerY - itemHeight / 2f;
      float bottom = centerY + itemHeight / 2f;
      canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mDividerPaint);
      canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mDividerPaint);
    }
    if (size == 0) {
      return;
    }

    // Row at or just above the centre. The loop draws extra rows on both sides so rows partly in
    // view during a scroll still appear.
    int centerIndex = Math.floorDiv(mScrollOffsetY, itemHeight);
    int half = mVisibleItems / 2 + 1;
    for (int i = centerIndex - half; i <= centerIndex + half + 1; i++) {
      int index = i;
      // Cyclic wheels wrap any raw row into the data. Otherwise rows outside the list are left
      // blank.
      if (mCyclic) {
        index = Math.floorMod(i, size);
      } else if (i < 0 || i >= size) {
        continue;
      }
      float distance = i * itemHeight - mScrollOffsetY;
      float itemCenter = centerY + distance;
      // The selected colour and bold go to whichever row lies within half a row of the centre,
      // even mid-scroll.
      boolean selected = Math.abs(distance) < itemHeight / 2f;

      float scale = 1f;
      int alpha = 255;
      if (mCurved) {
        float ratio = Math.min(1f, Math.abs(distance) / halfSpan);
        // Cosine falloff: at halfSpan the angle is 0.4π, giving a scale of about 0.31, while alpha
        // never drops below 20%.
        scale = (float) Math.cos(ratio * Math.PI / 2 * 0.8);
        alpha = (int) (255 * Math.max(0.2f, scale));
      }
      mTextPaint.setTextSize(mTextSize * scale);
      mTextPaint.setTypeface(selected && mBoldSelected ? Typeface.create(mTypeface, Typeface.BOLD) : mTypeface);
      mTextPaint.setColor(selected ? mSelectedTextColor : mNormalTextColor);
      if (mCurved) {
        mTextPaint.setAlpha(alpha);
      }
      Paint.FontMetrics fm = mTextPaint.getFontMetrics();
      // Baseline that centres the glyphs' ascent-to-descent box on the row centre.
      float baseline = itemCenter - (fm.ascent + fm.descent) / 2f;
      canvas.drawText(getItemText(mData.get(index)), centerX, baseline, mTextPaint);
    }
    // Restores the base size, because getItemHeight and measuring read this paint's metrics.
    mTextPaint.setTextSize(mTextSize);
  }

  // ---- scrolling ----

  private int minOffset() {
    // Half the int range bounds a cyclic wheel while leaving room to add a drag delta before
    // clamping.
    return mCyclic ? Integer.MIN_VALUE / 2 : 0;
  }

  private int maxOffset() {
    // Non-cyclic bounds are the offsets that centre the first and last rows.
    return mCyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (mData.size() - 1) * getItemHeight());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || mData.isEmpty()) {
      return super.onTouchEvent(event);
    }
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();
    }
    mVelocityTracker.addMovement(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (getParent() != null) {
          // Keeps parents from taking over the vertical drag.
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A touch stops a running scroll where it is, without a callback. The snap happens on
        // lift.
        mScroller.forceFinished(true);
        mLastTouchY = event.getY();
        mDownY = event.getY();
        mDragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float y = event.getY();
        if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
          mDragging = true;
        }
        if (mDragging) {
          // A finger moving up gives a positive dy, which raises the offset and brings later rows
          // to the centre.
          int dy = (int) (mLastTouchY - y);
          mScrollOffsetY = Math.min(Math.max(mScrollOffsetY + dy, minOffset()), maxOffset());
          invalidate();
        }
        mLastTouchY = y;
        break;
      case MotionEvent.ACTION_UP:
        if (mDragging) {
          mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
          int velocity = (int) mVelocityTracker.getYVelocity();
          if (Math.abs(velocity) > mMinFlingVelocity) {
            // Velocity is negated because the offset grows as the finger moves up. The end point
            // is then rounded to a whole row so the fling stops on an item.
            mScroller.fling(0, mScrollOffsetY, 0, -velocity, 0, 0, minOffset(), maxOffset());
            mScroller.setFinalY(snap(mScroller.getFinalY()));
          } else {
            mScroller.startScroll(0, mScrollOffsetY, 0, snap(mScrollOffsetY) - mScrollOffsetY, DEFAULT_SCROLL_DURATION);
          }
        } else {
          // A tap on a row above or below the centre scrolls that row into the middle.
          float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
          // Example: a tap 2.4 rows below the centre rounds to 2 and scrolls that row into the
          // middle.
          int rows = Math.round((event.getY() - centerY) / getItemHeight());
          int target = snap(mScrollOffsetY + rows * getItemHeight());
          mScroller.startScroll(0, mScrollOffsetY, 0, target - mScrollOffsetY, DEFAULT_SCROLL_DURATION);
          performClick();
        }
        postInvalidateOnAnimation();
        recycleVelocityTracker();
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture still snaps to the nearest row.
        mScroller.startScroll(0, mScrollOffsetY, 0, snap(mScrollOffsetY) - mScrollOffsetY, DEFAULT_SCROLL_DURATION);
        postInvalidateOnAnimation();
        recycleVelocityTracker();
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  private void recycleVelocityTracker() {
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  private int snap(int offset) {
    int itemHeight = getItemHeight();
    // Rounds to the nearest row and clamps: with 23 px rows, offset 35 is 1.52 rows, so 46.
    int snapped = Math.round(offset / (float) itemHeight) * itemHeight;
    return Math.min(Math.max(snapped, minOffset()), maxOffset());
  }

  @Override
  public void computeScroll() {
    // Each frame copies the Scroller's position. When it finishes, the snapped result is applied
    // instead of asking for another frame.
    if (mScroller.computeScrollOffset()) {
      mScrollOffsetY = mScroller.getCurrY();
      if (mScroller.isFinished()) {
        onScrollFinished();
      } else {
        postInvalidateOnAnimation();
      }
      invalidate();
    }
  }

  private void onScrollFinished() {
    int itemHeight = getItemHeight();
    mScrollOffsetY = snap(mScrollOffsetY);
    // In cyclic mode the raw index may be any integer. The wrapped index comes from floorMod, e.g.
    // -1 with 5 items is 4.
    mRawIndex = Math.round(mScrollOffsetY / (float) itemHeight);
    if (mData.isEmpty()) {
      return;
    }
    mPosition = Math.floorMod(mRawIndex, mData.size());
    int position = mPosition;
    if (position != mLastReportedPosition) {
      mLastReportedPosition = position;
      if (mOnItemSelectedListener != null) {
        mOnItemSelectedListener.onItemSelected(this, mData.get(position), position);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Releases a tracker left by a gesture that ended without a lift or cancel before detaching.
    recycleVelocityTracker();
  }
}

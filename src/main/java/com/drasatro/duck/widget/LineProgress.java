/*
 * Draws a horizontal pill-shaped progress bar: a full-width rounded background and, clipped to the
 * same outline, a rounded bar whose width is a stored fraction of the view width. The fraction is
 * set directly by setPresent or derived from an integer progress between 0 and 100 by setProgress.
 * Each time it changes, the bar and background colors are re-picked from two maps keyed by
 * threshold. The fraction is also saved and restored with the view's instance state.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class LineProgress extends View {

  private static final int    DEFAULT_MAX_VALUE  = 100;
  private static final int    DEFAULT_MIN_VALUE  = 0;
  private static final String KEY_PROGRESS_PRESENT = "PRESENT";

  private ArcSeekBar.OnProgressChangeListener mOnProgressChangeListener;

  private int mWidth;
  private int mHeight;

  private Paint mBackgroundPaint;
  private Paint mProgressPaint;

  private int   mCornersRadius;
  private int   mMaxValue, mMinValue;
  private float mProgressPresent = 0.3f;
  private Map<Float, Integer> mProgressColors;
  private Map<Float, Integer> mBackgroundColors;

  public LineProgress(Context context) {
    this(context, null);
  }

  public LineProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setSaveEnabled(true);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    initData();
    initPaint();
  }

  private void initData() {
    mMaxValue = DEFAULT_MAX_VALUE;
    mMinValue = DEFAULT_MIN_VALUE;
    mProgressColors = new HashMap<>();
    mBackgroundColors = new HashMap<>();

    // Colors are keyed by threshold; the progress map must hold every key of the background map,
    // because lookups in both maps use the background map's keys.
    mProgressColors.put(1F, Color.parseColor("#FFD54F"));
    mProgressColors.put(0.33f, Color.parseColor("#FF8266"));

    mBackgroundColors.put(1F, Color.parseColor("#FFF3CC"));
    mBackgroundColors.put(0.33f, Color.parseColor("#FFE6E0"));

  }

  private void initPaint() {
    initBackgroundPaint();
    initProgressPaint();
    // Every threshold at or above the fraction overwrites both paints, so the colors left are
    // those of the last matching key in the map's iteration order; with the default 0.3 both keys
    // match. If no key matches, as with a fraction above 1, the base colors set above stay.
    for (Float key : mBackgroundColors.keySet()) {
      if (key >= mProgressPresent) {
        mBackgroundPaint.setColor(mBackgroundColors.get(key));
        mProgressPaint.setColor(mProgressColors.get(key));
      }

    }
  }

  private void initBackgroundPaint() {
    mBackgroundPaint = new Paint();
    //背景
    mBackgroundPaint.setColor(Color.parseColor("#E0E8FF"));
    mBackgroundPaint.setStyle(Paint.Style.FILL);
    mBackgroundPaint.setAntiAlias(true);
  }

  private void initProgressPaint() {
    mProgressPaint = new Paint();
    //进度条
    mProgressPaint.setColor(Color.parseColor("#85A1FF"));
    mProgressPaint.setStyle(Paint.Style.FILL);
    mProgressPaint.setAntiAlias(true);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // The spec's size is kept whatever its mode, so wrap_content takes all the space the parent
    // offers.
    setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
        MeasureSpec.makeMeasureSpec(heightSize, heightMode));
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mWidth = w;
    mHeight = h;
    // A radius of half the height turns both ends into semicircles; a 20 px high bar gets radius
    // 10.
    mCornersRadius = h / 2;
  }

  public void setPresent(float present) {
    mProgressPresent = present;
    // Same selection as in initPaint, but when no key matches the previous colors stay; for
    // example 0.5 matches only the 1F pair.
    for (Float key : mBackgroundColors.keySet()) {
      if (key >= present) {
        mBackgroundPaint.setColor(mBackgroundColors.get(key));
        mProgressPaint.setColor(mProgressColors.get(key));
      }
    }
    postInvalidate();
  }

  public void setProgress(int progress) {
    if (progress > mMaxValue) {
      progress = mMaxValue;
    }
    if (progress < mMinValue) {
      progress = mMinValue;
    }

    // Maps the clamped value onto 0 to 1; with the default range 25 becomes 0.25.
    mProgressPresent = (progress - mMinValue) * 1.0f / (mMaxValue - mMinValue);
    setPresent(mProgressPresent);
  }

  public float getProgressPresent() {
    return mProgressPresent;
  }

  public void setProgressColors(final Map<Float, Integer> progressColors) {
    // Replacing a map does not recolor the paints; the new colors take effect on the next
    // setPresent or setProgress.
    mProgressColors = progressColors;
  }

  public void setBackgroundColors(final Map<Float, Integer> backgroundColors) {
    mBackgroundColors = backgroundColors;
  }

  Path path = new Path();

  @Override
  protected void onDraw(Canvas canvas) {
    RectF rectF = new RectF(0, 0, mWidth, mHeight);
    canvas.drawRoundRect(rectF, mCornersRadius, mCornersRadius, mBackgroundPaint);

    path.reset();
    path.addRoundRect(new RectF(0, 0, mWidth, mHeight),
        mCornersRadius, mCornersRadius, Path.Direction.CW);
    // Clipping to the background outline keeps the progress bar inside the pill shape, even when
    // the bar is very short.
    canvas.clipPath(path);

    float present = mProgressPresent;
    // The bar width is the fraction times the view width: 0.3 of 300 px is 90 px.
    rectF = new RectF(0, 0, mWidth * present, mHeight);
    canvas.drawRoundRect(rectF, mCornersRadius, mCornersRadius, mProgressPaint);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    bundle.putFloat(KEY_PROGRESS_PRESENT, mProgressPresent);
    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(final Parcelable state) {
    Parcelable localState = state;
    if (localState instanceof Bundle) {
      Bundle bundle = (Bundle) localState;
      // Restoring goes through setPresent, so the saved fraction also re-picks the colors and
      // redraws.
      setPresent(bundle.getFloat(KEY_PROGRESS_PRESENT));
      localState = bundle.getParcelable("superState");
    }
    super.onRestoreInstanceState(localState);
  }
  public void setOnProgressChangeListener(ArcSeekBar.OnProgressChangeListener l) {
    this.mOnProgressChangeListener = l;
  }

  public interface OnProgressChangeListener {
    /**
     * Notification that the progress level has changed.
     * @param seekBar 进度条实例对象
     * @param progress 当前进度值
     * @param fromUser 如果是用户导致的改变,值为true
     */
    void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

    /**
     * Notification that the user has started a touch gesture.
     * @param seekBar The SeekBar in which the touch gesture began
     */
    void onStartTrackingTouch(ArcSeekBar seekBar);

    /**
     * Notification that the user has finished a touch gesture.
     * @param seekBar The SeekBar in which the touch gesture began
     */
    void onStopTrackingTouch(ArcSeekBar seekBar);
  }
}

/*
 * Shows a chart marker panel with the date and amount of the highlighted point, keeps the panel on
 * screen, draws a down-pointing triangle under it, and turns taps on the panel into callbacks.
 * refreshContent fills the texts from the days array, using either the highlighted y minus an
 * offset or the relationAmount map. getOffsetForDrawingAtPoint computes the panel's x and stores
 * it in mpPointF. isTouch hit-tests a touch against that stored x, records the touch point
 * relative to the panel and clears the x, and markViewClick uses that point to notify the
 * listeners.
 */
package com.drasatro.duck.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.feature.skin.SkinManager;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.UI;
import com.drasatro.duck.util.UIKt;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.HashMap;

/**
 * A simple MarkerView that displays an EntryModel point that is clicked on
 */
@SuppressLint("ViewConstructor")
public class LineChartMarker extends MarkerView {

  private final static String TAG = LineChartMarker.class.getSimpleName();
  private final TextView mTvAmount;
  private final ViewGroup mMarker;
  private final TextView mTvDate;
  private final View mPanel;
  private       String[]  days;
  private       String    mCurrentDay;
  private       int       mCurrentIndex;
  /**
   * When set, amounts are looked up by the current day string instead of being derived from the
   * highlighted y, so it should hold every day that can be highlighted; a missing day passes null
   * to getDoubleString.
   */
  public  HashMap<String, Double> relationAmount = null;
  // 声明画笔
  Paint paint = new Paint();
  //画出指向性箭头
  Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker_triangle_down);

  /**
   * Subtracted from the highlighted y to get the shown amount when relationAmount is null; for
   * example y 150 with offset 50 shows 100.
   */
  private double                      offsetAmount;
  private OnMarkerClickListener       mOnMarkerClickListener;
  private OnMarker2ClickListener      mOnMarker2ClickListener;
  private int                         mType               = 0;
  /**
   * Shared between drawing and hit-testing: getMpPointX writes the panel's left x here, and
   * isTouch reads it and then zeroes it.
   */
  public  MPPointF mpPointF = new MPPointF();
  private final int screenWidth;

  public LineChartMarker(final Context context) {
    super(context, R.layout.widget_linechart_marker);

    screenWidth = UI.getScreenWidth(getContext());

    mMarker = findViewById(R.id.cl_marker);
    mTvAmount = findViewById(R.id.tv_amount);
    mPanel = findViewById(R.id.ll_panel);
    mTvDate = findViewById(R.id.tv_date);


    mTvAmount.setTextColor(SkinManager.textOnBg());
    mTvDate.setTextColor(SkinManager.textOnBg());

    mTvAmount.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mOnMarkerClickListener != null) {
          mOnMarkerClickListener.onClick(mCurrentIndex);
        }
      }
    });
  }

  public String[] getAllDays() {
    return days;
  }

  public void setOffsetAmount(double offsetAmount) {
    this.offsetAmount = offsetAmount;
  }

  public double getOffsetAmount() {
    return this.offsetAmount;
  }

  public void setAllDays(String[] days) {
    this.days = days;
  }

  public String getCurrentDay() {
    return mCurrentDay;
  }

  public void setType(int type) {
    mType = type;
  }

  @Override
  public void refreshContent(final Entry e, final Highlight highlight) {
    super.refreshContent(e, highlight);
    if (highlight == null) {
      return;
    }

    // The entry's x is truncated to an int and used as an index into days, so setAllDays must come
    // first and x must lie within 0 to days.length - 1.
    mCurrentIndex = (int) e.getX();
    float mark_Y = highlight.getY();
    if (Float.isNaN(mark_Y)) {
      mark_Y = 0;
    }

    mCurrentDay = days[mCurrentIndex];
    String finalAmt;
    if (relationAmount == null) {
      double result = DoubleUtils.sub(Double.parseDouble(String.valueOf(mark_Y)), offsetAmount);
      finalAmt = DoubleUtils.getDoubleString(result);
    } else {
      finalAmt = DoubleUtils.getDoubleString(relationAmount.get(mCurrentDay));
    }
    // mType picks the date pattern: 0 gives month-day, 1 gives the CH month pattern, and any other
    // value gives slash month-day.
    if (mType == 0) {
      mTvDate.setText(TimeUtils.format(mCurrentDay, TimeUtils.getMonthDayFormat()));
    } else if (mType == 1) {
      mTvDate.setText(TimeUtils.format(mCurrentDay, TimeUtils.getCHMonthFormat()));
    } else {
      mTvDate.setText(TimeUtils.format(mCurrentDay, TimeUtils.getSlashMonthDayFormat()));
    }
    mTvAmount.setText(finalAmt);
  }

  /**
   * 清空内容
   */
  public void clear() {
    mTvAmount.setText("");
  }

  @Override
  public MPPointF getOffsetForDrawingAtPoint(final float xpos, final float ypos) {
    // Only x is computed, through getMpPointX, which also records it for isTouch; y is always 0.
    return new MPPointF(getMpPointX(xpos), 0f);
  }


  @Override
  public void draw(final Canvas canvas, final float posX, final float posY) {

    super.draw(canvas, posX, posY);
    // The triangle is drawn after the panel so it lies on top, 4 dp left of the point and a fixed
    // 40 dp from the top whatever posY is.
    canvas.drawBitmap(bitmap, posX - UIKt.dpToPx(4F), UIKt.dpToPx(40f), paint);
  }

  /**
   * Centers the panel on currX, pins it near the left edge when centering would bring it within 15
   * dp of that edge, and caps it so its right side stays 42 dp inside the screen. With dp equal to
   * px, a 200 px panel and a 1080 px screen: currX 50 is below 115 so x is 6, currX 300 gives 200,
   * and currX 1000 gives 900, capped to 838.
   */
  private float getMpPointX(float currX) {
    float marginLeft = UIKt.dpToPx(9f);
    float leftMargin = UIKt.dpToPx(15f);
    float rightMargin = UIKt.dpToPx(42f);
    int screenWidth = UI.getScreenWidth(App.getContext());
    float finalScreenWidth = screenWidth - rightMargin;
    int inWidth = mPanel.getWidth();
    float x = inWidth;
    x = x / 2;
    if (currX < x+leftMargin) {
      mpPointF.x = leftMargin - marginLeft;
    } else {
      mpPointF.x = currX - x;
    }

    TLog.e(TAG, "rightX:" + finalScreenWidth + "\t" +inWidth+ "\t"+"mpPoint.x:" + mpPointF.x + "\t" + currX);
    if (mpPointF.x > finalScreenWidth - inWidth) {
      mpPointF.x = finalScreenWidth - inWidth;
    }
    return mpPointF.x;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    TLog.e(TAG, "onTouchEvent:" + mOnMarkerClickListener+"\t"+event.getAction());
    // Any ACTION_UP delivered to this view reports the current index, whether or not it lands on
    // the panel.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (mOnMarkerClickListener != null) {
        mOnMarkerClickListener.onClick(mCurrentIndex);
      }
    }
    return super.onTouchEvent(event);
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    mOnMarkerClickListener = listener;
  }

  public void setOnMarker2ClickListener(OnMarker2ClickListener listener) {
    mOnMarker2ClickListener = listener;
  }

  @Override
  public boolean isTouch(MotionEvent event) {

    // A zero x means no position was stored since the last check, so the touch is rejected.
    if (mpPointF.x == 0) {
      return false;
    }

    float mLeft = mpPointF.x;
    // The hit area runs from the stored x across to the panel's right edge, and from 0 down to the
    // panel's bottom.
    float mRight = mpPointF.x + mPanel.getRight();
    float mTop = 0;
    float mBottom = mPanel.getBottom();
    RectF rectF = new RectF(mLeft, mTop, mRight, mBottom);
    boolean touchInMarkerView = rectF.contains(event.getX(), event.getY());
    if (touchInMarkerView) {
      setRelativeTouchPointX(event.getX() - mLeft);
      setRelativeTouchPointY(event.getY() - mTop);
    }

    // Because of this reset, each stored position serves one isTouch call; a second call before
    // the next draw returns false.
    mpPointF.x = 0;
    mpPointF.y = 0;
    TLog.e(TAG, "touchInMarkerView:" + mLeft + "\t" + mTop + "\t" + mRight + "\t" + mBottom + "\t\t" + touchInMarkerView);
    return touchInMarkerView;
  }

  @Override
  public void markViewClick() {
    TLog.e(TAG, "onClick relativeTouchPointX = "+getRelativeTouchPointX()+", relativeTouchPointY = "+getRelativeTouchPointY());

    float x = getRelativeTouchPointX();
    float y = getRelativeTouchPointY();

    // The relative point saved by isTouch is tested against the panel's bounds, so taps on the
    // marker outside the panel fire nothing.
    RectF rectF = new RectF(mPanel.getLeft(), mPanel.getTop(), mPanel.getRight(), mPanel.getBottom());
    boolean findIt = rectF.contains(x,y);

    if (findIt) {
      if (mOnMarkerClickListener != null) {
        mOnMarkerClickListener.onClick(mCurrentIndex);
      }

      if (mOnMarker2ClickListener != null) {
        mOnMarker2ClickListener.onClick(mCurrentDay);
      }
    }
  }

  public interface OnMarkerClickListener {
    void onClick(int currentIndex);
  }

  public interface OnMarker2ClickListener {
    void onClick(String currentDay);
  }
}

/*
 * Chart marker for a LineChart highlight. refreshContent maps the entry's x to a day from
 * setAllDays and collects values from highlight-enabled data sets, which are tagged 1, 2 or 3 in
 * their entry data. It writes the formatted day and the joined values into the TextView.
 * getOffsetForDrawingAtPoint stores a clamped x in mpPointF, which isTouch reads to hit-test a
 * touch and then clears. A click on the text, an ACTION_UP on the view, or markViewClick inside
 * the text bounds reports mCurrentDay to the listener. Call setAllDays and setLineChart before
 * refreshContent.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.UI;
import com.drasatro.duck.util.UIKt;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class AccountTrendMarker extends MarkerView {

    private static final String TAG = AccountTrendMarker.class.getSimpleName();

    private final TextView mTv;
    private LineChart mLineChart;
    /**
     * Indexed by entry x, so it must have an element for every x the chart can highlight.
     */
    private String[] days;
    /**
     * Stays null until the first refreshContent, so a click before then reports null.
     */
    private String mCurrentDay;
    private OnMarkerClickListener mOnMarkerClickListener;
    private final int screenWidth;

    public AccountTrendMarker(Context context) {
        super(context, R.layout.widget_account_trend_marker);
        mTv = findViewById(R.id.tv);
        screenWidth = UI.getScreenWidth(getContext());
        mTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onClick(mCurrentDay);
                }
            }
        });
    }

    public void setAllDays(String[] days) {
        this.days = days;
    }

    public String getCurrentDay() {
        return mCurrentDay;
    }

    public void setLineChart(LineChart lineChart) {
        this.mLineChart = lineChart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);

        // x is truncated to an int index: an x of 3.0 reads days[3], and an x past the array end
        // throws.
        mCurrentDay = days[(int) e.getX()];

        // Slot order is fixed as 净, 欠, 总 whatever the order of the data sets.
        String[] result = new String[3];

        List<ILineDataSet> dataSets = mLineChart.getLineData().getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (dataSet != null && dataSet.isHighlightEnabled()) {
                Entry entryForXValue = dataSet.getEntryForXValue(highlight.getX(), highlight.getY());
                // Every highlight-enabled entry must carry an Integer in its data, or this
                // unboxing cast fails; tags other than 1 to 3 fill no slot.
                int needType = (Integer) entryForXValue.getData();
                switch (needType) {
                    case 1:
                        // Going through String.valueOf keeps the float's short decimal form, so
                        // 0.1f becomes 0.1 and not 0.10000000149.
                        result[2] = "总" + DoubleUtils.getDoubleString(Double.parseDouble(String.valueOf(entryForXValue.getY())));
                        break;
                    case 2:
                        result[1] = "欠" + DoubleUtils.getDoubleString(Double.parseDouble(String.valueOf(entryForXValue.getY())));
                        break;
                    case 3:
                        result[0] = "净" + DoubleUtils.getDoubleString(Double.parseDouble(String.valueOf(entryForXValue.getY())));
                        break;
                }
            }
        }
        // Empty slots are dropped, so with only tags 1 and 3 the text is "净a，总b" with no stray
        // separator.
        List<String> needShow = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            String s = result[i];
            if (!TextUtils.isEmpty(s)) {
                needShow.add(s);
            }
        }
        String join = TextUtils.join("，", needShow.toArray());

        String text = String.format("%s %s", TimeUtils.format(mCurrentDay, TimeUtils.getCHMonthFormat()), join);

        TLog.e(TAG, "text:" + text);
        mTv.setText(text);
    }

    public void clear() {
        mTv.setText("");
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // The y offset is always 0; the x value is also left in mpPointF for isTouch.
        return new MPPointF(getMpPointX(posX), 0);
    }

    /**
     * Written by getMpPointX and read then reset by isTouch; an x of 0 stands for "no position
     * recorded".
     */
    MPPointF mpPointF = new MPPointF();

    private float getMpPointX(float posX) {
        float leftMargin = UIKt.dpToPx(9f);
        float defPaddingLeft = UIKt.dpToPx(15f);

        float rightX = UI.getScreenWidth(App.getContext()) - UIKt.dpToPx(42f);
        int width = mTv.getWidth();

        // At density 1 with a text width of 100, defLeft is 65. A posX of 40 gives x = 15 - 9 = 6,
        // and a posX of 200 gives 150.
        float defLeft = width / 2.0f + defPaddingLeft;
        if (posX < defLeft) {
            mpPointF.x = defPaddingLeft - leftMargin;
        } else {
            mpPointF.x = posX - width / 2.0f;
        }

        TLog.e(TAG, "rightX:" + rightX + "\t" + width + "\tmpPoint.x:" + mpPointF.x + "\t" + posX);
        // Keeps the right edge at rightX. On a 360 px screen rightX is 318, so with a width of 100
        // any x above 218 becomes 218.
        if (mpPointF.x > rightX - width) {
            mpPointF.x = rightX - width;
        }
        return mpPointF.x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TLog.e(TAG, "onTouchEvent:" + mOnMarkerClickListener + "\t" + event.getAction());
        // The listener fires on ACTION_UP whether or not the touch is over the text, and the event
        // still goes to super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mOnMarkerClickListener != null) {
                mOnMarkerClickListener.onClick(mCurrentDay);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        mOnMarkerClickListener = onMarkerClickListener;
    }

    @Override
    public boolean isTouch(MotionEvent event) {
        // Returns false when no offset is stored. That includes a second call without a new draw
        // in between, because each check clears the offset.
        if (mpPointF.x == 0) {
            return false;
        }
        TLog.e(TAG, "测试 用户点击的坐标--> x " + event.getX() + "\ty " + event.getY());
        TLog.e(TAG, "测试 MakerViewf offset-->x " + mpPointF.x + "\ty " + mpPointF.y);
        TLog.e(TAG, "测试 MakerViewf范围-->l " + mTv.getLeft() + "\tr " + mTv.getRight() + "\t t " + mTv.getTop() + "\t b " + mTv.getBottom());
        float left = mpPointF.x;
        float top = 0;
        // mTv's right and bottom within the marker layout serve as the box size, measured from the
        // stored left edge.
        float right = left + mTv.getRight();
        float bottom = top + mTv.getBottom();
        RectF touchRectF = new RectF(left, top, right, bottom);
        boolean contains = touchRectF.contains(event.getX(), event.getY());
        if (contains) {
            // Saves the touch relative to the marker's left edge so markViewClick can test it
            // against mTv's own bounds.
            setRelativeTouchPointX(event.getX() - left);
            setRelativeTouchPointY(event.getY() - top);
        }

        // Clearing here makes each drawn position answer only one isTouch call.
        mpPointF.x = 0;
        mpPointF.y = 0;

        Log.e(TAG, "touchInMarkerView:" + left + "\t" + top + "\t" + right + "\t" + bottom + "\t\t" + contains);
        return contains;
    }

    @Override
    public void markViewClick() {
        Log.e("Demo", "onClick relativeTouchPointX = " + getRelativeTouchPointX() + ", relativeTouchPointY = " + getRelativeTouchPointY());
        float curX = getRelativeTouchPointX();
        float curY = getRelativeTouchPointY();

        RectF touchRectF = new RectF(mTv.getLeft(), mTv.getTop(), mTv.getRight(), mTv.getBottom());
        // Fires only when the saved relative point falls inside mTv's layout bounds.
        if (touchRectF.contains(curX, curY)) {
            if (mOnMarkerClickListener != null) {
                mOnMarkerClickListener.onClick(mCurrentDay);
            }
        }
    }

    /**
     * Receives the day string taken from the array passed to setAllDays.
     */
    public interface OnMarkerClickListener {
        void onClick(String day);
    }
}

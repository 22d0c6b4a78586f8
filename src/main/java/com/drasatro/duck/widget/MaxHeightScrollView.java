/*
 * Caps a ScrollView's height at the dimension read from the MaxHeightView styleable, so the view
 * grows with its content up to that height and scrolls beyond it.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.drasatro.duck.R;

public class MaxHeightScrollView extends ScrollView {

  private int mMaxHeight;

  public MaxHeightScrollView(Context context) {
    // Without attributes the cap is 0, and the parent's height spec is used unchanged.
    super(context);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
    mMaxHeight = a.getLayoutDimension(0, mMaxHeight);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // A positive cap overrides the parent's height spec, even an exact one.
    super.onMeasure(widthSpec, mMaxHeight > 0 ?
        MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec);
  }

}

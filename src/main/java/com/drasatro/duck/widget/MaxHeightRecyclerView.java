/*
 * A RecyclerView whose height can be capped by the first attribute of the MaxHeightView styleable;
 * without a positive cap it measures like a normal RecyclerView.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.duck.R;

public class MaxHeightRecyclerView extends RecyclerView {

  private int mMaxHeight;

  public MaxHeightRecyclerView(Context context) {
    // Built from code, no attributes are read and the cap stays 0, meaning no limit.
    super(context);
  }

  public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
    // The field's default of 0 is the fallback; match_parent and wrap_content come back as
    // negative values and, like 0, leave the height uncapped.
    mMaxHeight = a.getLayoutDimension(0, mMaxHeight);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // With a positive cap the parent's height spec is replaced by AT_MOST the cap: with a 300 px
    // cap, 500 px of rows measure 300 and 200 px of rows measure 200.
    super.onMeasure(widthSpec, mMaxHeight > 0 ?
        MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec);
  }


}
